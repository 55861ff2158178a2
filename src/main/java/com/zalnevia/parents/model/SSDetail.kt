/*
 * One subject's score and rankings, defaulting to zero, for an optional student.
 */
package com.zalnevia.parents.model

data class SSDetail(
        val subject: String,
        val score: Double = 0.0,
        val granking: Int = 0,
        val cranking: Int = 0,
        val student: User?
) {
}
