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
     * Exact, case-sensitive status matches; any other status makes all four checks false.
     */
    fun isUnSubmit() = status == "unsubmit"

    fun isComplete() = status == "complete"

    fun isRevise() = status == "revise"

    fun isModify() = status == "modify"

    /**
     * Only "yes" counts as read.
     */
    fun isRead() = read == "yes"


}
