/*
 * Defines the integer what codes for app events and builds Android Message objects carrying them,
 * which post then sends on the default EventBus so subscribers can branch on what, arg1 and arg2.
 */
package com.zalnevia.parents.model

import android.os.Message
import org.greenrobot.eventbus.EventBus

/**
 *功能：Handler Message What
 * 说明：使用Eventbus发送消息
 */

object MsgWhat {
    /** 退出登录  */
    const val MSG_LOGOUT = 1
    /** 发布留言信息  */
    const val MSG_PUBLISH_LEAVE_MESSAGE = 2
    /** 切换小孩  */
    const val MSG_SWITCH_CHILD = 3
    /** 作业提交  */
    const val MSG_TASK_SUBMIT = 4
    /** 角标  */
    const val MSG_BADGE = 5

    fun getMessage(what: Int): Message {
        return Message().apply {
            this.what = what
        }
    }

    /**
     * arg2 defaults to 1, not 0, so subscribers receive 1 unless the caller passes another value.
     */
    fun post(what: Int, arg1: Int = 0, arg2: Int = 1) {
        EventBus.getDefault().post(getMessage(what).apply {
            this.arg1 = arg1
            this.arg2 = arg2
        })
    }
}
