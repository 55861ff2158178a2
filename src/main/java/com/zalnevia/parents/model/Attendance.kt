/*
 * Holds one attendance record and turns its raw code strings into Chinese display labels through
 * computed getters.
 */
package com.zalnevia.parents.model

// 考勤
data class Attendance(
    val attendanceId: String,
    val date: Long, // 日期
    val period: String, // 时段
    val classId: String, // 班级id
    val punchTime: Long, // 打卡时间
    val punch: String, // 打卡状态 punch：未打卡 punched：已打卡
    val attendance: String?, // 考勤类型
    val url: String?,
    var read: String, // 阅读状态
    val updateTime: Long, // 更新时间
    val absence: Absence?, // 请假
    val student: User?, // 学生
    val ccounts: ACCount?
) {
    /**
     * This is recomputed on each access, and any period code outside the six listed gives an empty
     * string.
     */
    val periodName: String get() {
        return when (period) {
            "morningGo" -> "上午上学"
            "morningAfter" -> "上午放学"
            "afternoonGo" -> "下午上学"
            "afternoonAfter" -> "下午放学"
            "nightGo" -> "晚上上学"
            "nightAfter" -> "晚上放学"
            else -> ""
        }
    }

    /**
     * Only "punch" and "punched" map to labels; any other value gives an empty string.
     */
    val punchText: String get() {
        return when(punch) {
            "punch" -> "未打卡"
            "punched" -> "已打卡"
            else -> ""
        }
    }

    /**
     * A null attendance falls through to else and gives an empty string.
     */
    val attendanceText: String get() {
        return when(attendance) {
            "normal" -> "正常"
            "late" -> "迟到"
            "sick" -> "病假"
            "early" -> "早退"
            "leave" -> "事假"
            "other" -> "其他"
            "absenteeism" -> "旷课"
            else -> ""
        }
    }

    /**
     * True only for exactly "yes", and because read is a var, it follows later changes.
     */
    val isRead: Boolean get() {
        return when(read) {
            "yes" -> return true
            else -> false
        }
    }
}
