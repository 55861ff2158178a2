/*
 * Holds one content entry with a type tag and a mutable playing flag.
 */
package com.zalnevia.parents.model

data class STContent(
        val content: String,
        val duration: Int = 0,
        val type: String,
        var isPlaying: Boolean = false
) {

    /**
     * Each check matches one exact type string, so any other type answers false to all four.
     */
    val isText get() = type == "text"

    val isImage get() = type == "image"

    val isVoice get() = type == "voice"

    val isWord get() = type =="word"
}
