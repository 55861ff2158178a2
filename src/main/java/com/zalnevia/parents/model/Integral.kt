/*
 * One entry with amount, type and operate as strings, plus a Long creation time.
 */
package com.zalnevia.parents.model

data class Integral(
        val amount: String,
        val type: String,
        val operate: String,
        val createTime: Long)
