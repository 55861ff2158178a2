/*
 * Wraps an optional message with optional begin and end times.
 */
package com.zalnevia.parents.model

data class MessageDetail(val message: Message?,
                         val beginTime: Long?,
                         val endTime: Long?)
