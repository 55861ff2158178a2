/*
 * Holds one exam record and maps its raw read, type and semester codes to a flag and display
 * labels.
 */
package com.zalnevia.parents.model

data class Exam(
        val examId: String,
        val beginTime: Long,
        val endTime: Long,
        val period: String,
        val semester: String? = "",
        val type: String? = "",
        val name: String,
        val subject: String,
        val updateTime: Long,
        val scoreTime: Long,
        val url: String,
        val subjects: List<Subject>,
        var read: String) {

    fun isRead(): Boolean {
        // Only the exact, case-sensitive "yes" counts as read, so "Yes" or "" returns false.
        return read == "yes"
    }

    fun getTypeName(): String {
        // A null type or any unlisted code falls to else and yields an empty label.
        return when (type) {
            "mock" -> "模拟考试"
            "unit" -> "单元考试"
            "final" -> "期末考试"
            "month" -> "月考"
            "midterm" -> "期中考试"
            else -> ""
        }
    }

    fun getSemesterName(): String {
        return when (semester) {
            "last" -> "上学期"
            "next" -> "下学期"
            else -> ""
        }
    }
}
