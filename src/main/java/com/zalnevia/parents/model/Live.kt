/*
 * Carries a single live url, which may be null.
 */
package com.zalnevia.parents.model

data class Live(val liveUrl: String?)
