/*
 * Holds a nullable list of UNotice entries with begin and end times.
 */
package com.zalnevia.parents.model

data class NoticeList(
    val notices: List<UNotice>?,
    val beginTime: Long,
    val endTime: Long
)
