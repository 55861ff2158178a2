/*
 * Groups a nullable attendance list with its Long dates, its begin and end times, and three
 * optional text fields.
 */
package com.zalnevia.parents.model

data class StudentAttendance(
        val attendances: List<Attendance>?,
        val dates: List<Long>,
        val beginTime: Long,
        val endTime: Long,
        val analysis: String?,
        val track: String?,
        val tprompt: String?)
