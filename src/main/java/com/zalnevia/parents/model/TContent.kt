/*
 * Holds a content string tagged by a type string; its duration and isPlaying state can be changed
 * after creation.
 */
package com.zalnevia.parents.model

data class TContent(val content: String, val type: String, var duration: Int = 0, var isPlaying: Boolean = false) {
    /**
     * Each flag is an exact, case-sensitive match on type, so a type outside the four literals
     * leaves every flag false.
     */
    val isText: Boolean get() {
        return type == "text"
    }

    val isImage: Boolean get() {
        return type == "image"
    }

    val isVoice: Boolean get() {
        return type == "voice"
    }

    val isWord: Boolean get() {
        return type == "word"
    }
}
