/*
 * Pairs a class id with its display name.
 */
package com.zalnevia.parents.model

data class Class(
    val classId: String,
    val name: String
)
