/*
 * Models a notice read through Gson, with the JSON key object mapped to obj because object is a
 * Kotlin keyword. Flags such as mustReply and timing are yes/no strings rather than booleans.
 * assign overwrites every field from another Notice in place, notifyType turns type into a Chinese
 * display label, and shouldReply reads the reply flag.
 */
package com.zalnevia.parents.model

import com.google.gson.annotations.SerializedName

/**
 * @ClassName:   Notice
 * @PackageName: com.zalnevia.parents.model
 */
data class Notice constructor(
    var noticeId: String = "",
    var content: String = "",
    @SerializedName("object")
    var obj: String = "",
    var send: String? = "",
    var mode: String? = "",
    var mustReply: String = "no",
    var replyContent: String? = "",
    var signature: String = "",
    var timing: String = "no",
    var sendTime: Long = 0,
    var noticeTime: Long = 0,

    var type: String?,
    var read: Int = 0,
    var teacher: User? = null,
    var page: Boolean = false,
    var url: String = ""
) {
    /**
     * Mutates this instance, so all holders of this reference see the new values; teacher ends up
     * as the same User reference as the source's.
     */
    fun assign(notice: Notice) {
        this.noticeId = notice.noticeId
        this.content = notice.content
        this.obj = notice.obj
        this.send = notice.send
        this.mode = notice.mode
        this.mustReply = notice.mustReply
        this.replyContent = notice.replyContent
        this.signature = notice.signature
        this.timing = notice.timing
        this.sendTime = notice.sendTime
        this.noticeTime = notice.noticeTime
        this.type = notice.type
        this.read = notice.read
        this.teacher = notice.teacher
        this.page = notice.page
        this.url = notice.url
    }

    /**
     * Any other type, including null, falls to the last label.
     */
    val notifyType: String get() {
        return when (type) {
            "school" -> "学校通知"
            "platform" -> "平台通知"
            "teacher" -> "教师通知"
            else -> "我发布的通知"
        }
    }

    /**
     * Only the exact lowercase string yes gives true; the default no gives false.
     */
    fun shouldReply(): Boolean = mustReply == "yes"
}
