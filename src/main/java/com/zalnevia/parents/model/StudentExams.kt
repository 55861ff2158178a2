/*
 * Pairs a nullable list of exams with the Long begin and end times of their span.
 */
package com.zalnevia.parents.model

data class StudentExams(val exams: List<Exam>?, val beginTime: Long, val endTime: Long)
