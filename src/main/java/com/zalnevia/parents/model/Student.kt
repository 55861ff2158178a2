package com.zalnevia.parents.model

/**
 * 学生
 */
data class Student(val no: String,
                   val relationship: String,
                   val parentsId: String,
                   val expire: Long = 0L,
                   val attendances: List<Attendance>)
