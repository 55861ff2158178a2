/*
 * Holds one attendance tally: counts per attendance category, plus its date, class and grade.
 */
package com.zalnevia.parents.model

data class ACCount(
    val countId: String,
    val date: Long,
    val normal: Int,
    val late: Int,
    val early: Int,
    val sick: Int,
    val leave: Int,
    val absenteeism: Int,
    val other: Int,
    val punch: Int,
    val clazz: Class,
    val grade: Grade
)
