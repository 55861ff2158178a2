/*
 * Carries a students list of User entries as its only field.
 */
package com.zalnevia.parents.model

data class Parents(
    val students: List<User>
)
