/*
 * Maps the string switches to Boolean properties: only the exact string "yes" reads true, so "no",
 * "YES" or any other value reads false. Each setter writes back "yes" or "no".
 */
package com.zalnevia.parents.model

/**
 * Notification switches of a user, as "yes"/"no" strings.
 */
data class USet(var attendance: String,
                var task: String,
                var message: String) {

    var isAttendanceNotify: Boolean
        get() = attendance == "yes"
        set(value) {
            attendance = if (value) "yes" else "no"
        }

    var isTaskNotify: Boolean
        get() = task == "yes"
        set(value) {
            task = if (value) "yes" else "no"
        }
}
