/*
 * Wraps an optional message list with optional begin and end times.
 */
package com.zalnevia.parents.model

data class MessageList(val messages: List<Message>?,
                       val beginTime: Long?,
                       val endTime: Long?)
