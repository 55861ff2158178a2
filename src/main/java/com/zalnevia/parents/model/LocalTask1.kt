/*
 * Ties a task id to a nullable list of local content items.
 */
package com.zalnevia.parents.model

data class LocalTask1(
        var taskId: String,
        var contents: List<LocalContent>?) {
    /**
     * The no-argument constructor sets taskId to "0" and contents to null.
     */
    constructor() : this("0", null)
}
