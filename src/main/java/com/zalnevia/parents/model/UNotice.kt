package com.zalnevia.parents.model

/**
 * A notice as one user received it; read is "yes" once opened.
 */
data class UNotice(val notice: Notice, var read: String) {

    val isRead: Boolean
        get() = read == "yes"
}
