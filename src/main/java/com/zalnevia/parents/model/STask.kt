/*
 * Holds a student's submission for a task: its status, timestamps, a mutable read mark and an
 * optional contents list.
 */
package com.zalnevia.parents.model

data class STask(
        val taskId: String,
        val status: String,
        val score: String,
        val opinion: String,
        val submitTime: Long,
        val reviseTime: Long,
        val modifyTime: Long,
        var read: String,
        val task: Task,
        val student: User,
        val contents: MutableList<STContent>?
) {

    /**
     * Status checks compare exact strings, so any other status makes all four false.
     */
    val isUnSubmit get() = status == "unsubmit"

    val isComplete get() = status == "complete"

    val isRevise get() = status == "revise"

    val isModify get() = status == "modify"

    val isRead get() = read == "yes"


}
