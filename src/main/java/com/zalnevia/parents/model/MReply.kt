/*
 * Holds one reply's text, its utype string and its creation time.
 */
package com.zalnevia.parents.model

data class MReply(val content: String,
                  val utype: String,
                  val createTime: Long)
