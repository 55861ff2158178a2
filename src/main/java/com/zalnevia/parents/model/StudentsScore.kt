/*
 * Holds a nullable SScore list, the Long begin and end of its span, and an optional analysis
 * string.
 */
package com.zalnevia.parents.model

data class StudentsScore(val sscores: List<SScore>?, val beginTime: Long, val endTime: Long, val analysis: String?)
