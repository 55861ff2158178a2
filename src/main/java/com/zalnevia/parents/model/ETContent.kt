package com.zalnevia.parents.model

/**
 * Only the text is supplied here; the second Content argument is always null.
 */
data class ETContent(val c: String)
    : Content(c, null)
