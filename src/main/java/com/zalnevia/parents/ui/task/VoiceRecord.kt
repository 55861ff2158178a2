/*
 * Holds a recording's file path and length, plus a mutable playing flag.
 */
package com.zalnevia.parents.ui.task

data class VoiceRecord(
        val path: String,
        val length: Int,
        var isPlaying: Boolean = false
)
