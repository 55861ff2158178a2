package com.zalnevia.parents.model

/**
 * Only the text is supplied here.
 */
data class ETContent(val c: String)
    : Content(c)
