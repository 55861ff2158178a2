/*
 * Pairs a type string with an integer count.
 */
package com.zalnevia.parents.model

data class Count(
    val type: String,
    val count: Int
)
