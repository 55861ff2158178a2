/*
 * Wraps a single Long currentTime value in a data class, so two instances are equal when their
 * times match.
 */
package com.zalnevia.parents.model

data class SystemClock(val currentTime: Long)
