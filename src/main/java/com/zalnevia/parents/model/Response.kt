/*
 * Generic wrapper pairing a code and msg string with typed data.
 */
package com.zalnevia.parents.model

class Response<T>(
        val code: String,
        val msg: String,
        val data: T)
