package com.zalnevia.parents.model

/**
 * A parent, a student or a teacher, as the server sends it. Which of teacher, parents and student is
 * set depends on the kind of user; portrait and integral change in place.
 */
data class User(val userId: String,
                val name: String,
                var portrait: String?,
                val type: String,
                val token: String?,
                var integral: Int,
                val teacher: Teacher?,
                val parents: Parents?,
                val student: Student?,
                val set: USet)
