package com.zalnevia.parents.model

data class STContent(
        val content: String,
        val duration: Int = 0,
        val type: String,
        var isPlaying: Boolean = false
) {

    /**
     * Type checks are exact, case-sensitive matches, so an unrecognised type fails all four.
     */
    fun isText() = type == "text"

    fun isImage() = type == "image"

    fun isVoice() = type == "voice"

    fun isWord() = type =="word"
}
