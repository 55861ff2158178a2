/*
 * Bundles optional and required task lists with a begin–end time range and optional analysis text.
 */
package com.zalnevia.parents.model

data class TaskList(val stasks:List<STask>?,
                    val tasks:List<Task>,
                    val beginTime:Long,
                    val endTime: Long,
                    val analysis: String?)
