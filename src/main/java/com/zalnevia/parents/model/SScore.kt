/*
 * Holds an exam result for a student, with totals, rankings and per-subject details.
 */
package com.zalnevia.parents.model

data class SScore(
        val total: Double,
        val average: Double,
        val granking: Int,
        val cranking: Int,
        val updateTime: Long,
        val student: User,
        val exam: Exam,
        val url: String,
        var read: String = "",
        val details: MutableList<SSDetail>
) {

    /**
     * Only the exact, case-sensitive "yes" counts as read.
     */
    val isRead get() = read == "yes"
}
