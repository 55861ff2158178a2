/*
 * Sealed base that keeps its constructor string as the read-only content.
 */
package com.zalnevia.parents.model

sealed class Content(c: String) {
    val content = c

}
