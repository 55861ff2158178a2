/*
 * A list row keyed by id that can carry a task, attendance, exam, score or message. Every slot is
 * optional, and nothing stops more than one from being set.
 */
package com.zalnevia.parents.ui.home

import com.zalnevia.parents.model.Attendance
import com.zalnevia.parents.model.Exam
import com.zalnevia.parents.model.Message
import com.zalnevia.parents.model.SScore
import com.zalnevia.parents.model.STask

data class SwipeData(var id:String,
                     var task: STask? =null,
                     var attendance: Attendance?=null,
                     var exam: Exam? =null,
                     var score: SScore? =null,
                     var message: Message? =null
)
