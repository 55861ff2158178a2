/*
 * Pairs a nullable list of integral entries with begin and end times, a url and an optional
 * integral value.
 */
package com.zalnevia.parents.model

data class IntegralDetail(
        val integrals: List<Integral>?,
        val beginTime: Long,
        val endTime: Long,
        val url: String,
        val integral: Int?)
