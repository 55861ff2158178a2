package com.zalnevia.parents.model

/**
 * duration and isPlaying are mutable, yet changing them alters equals and hashCode.
 */
data class TContent(val content: String, val type: String, var duration: Int = 0, var isPlaying: Boolean = false) {
    fun isText(): Boolean {
        return type == "text"
    }

    fun isImage(): Boolean {
        return type == "image"
    }

    fun isVoice(): Boolean {
        return type == "voice"
    }

    fun isWord(): Boolean {
        return type == "word"
    }
}
