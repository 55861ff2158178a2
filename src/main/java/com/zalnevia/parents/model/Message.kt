/*
 * Models a message between two users, with its text, creation time, read markers and an optional
 * reply list.
 */
package com.zalnevia.parents.model

data class Message(val msgId: String,
                   val content: String,
                   val `object`: String,
                   val createTime: Long,
                   var read: Int,
                   var isread: String = "yes",
                   val parents: User,
                   val accepter: User,
                   val replys: List<MReply>?) {
    /**
     * isRead is true only when isread equals "yes" exactly, so the default counts a new message as
     * read. It ignores the separate read Int.
     */
    val isRead: Boolean get() {
        return isread == "yes"
    }
}
