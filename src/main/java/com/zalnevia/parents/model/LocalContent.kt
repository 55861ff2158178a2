/*
 * Describes one content item by text, type, a duration and an optional mutable id.
 */
package com.zalnevia.parents.model

data class LocalContent(
        var id: String? = null,
        val content: String,
        val duration: Int = 0,
        val type: String) {
    /**
     * The no-argument constructor gives a null id, empty content and type, and zero duration.
     */
    constructor() : this(null, "", 0, "")
}
