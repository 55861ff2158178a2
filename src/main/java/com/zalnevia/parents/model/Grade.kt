/*
 * Pairs a grade identifier with its display name.
 */
package com.zalnevia.parents.model

data class Grade(val gradeId: String, val name: String)
