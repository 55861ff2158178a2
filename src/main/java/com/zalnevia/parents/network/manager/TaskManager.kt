/*
 * Pages through the current student's task list from ParentsApi.taskList, using a page number
 * rather than a time cursor. refresh resets to page 1, and load asks for whatever page is stored.
 * getTaskCall advances the page only after a non-empty reply, so the next load retries the same
 * page after a failed or empty request.
 */
package com.zalnevia.parents.network.manager

import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.parents.model.STask
import com.zalnevia.parents.model.TaskList
import com.zalnevia.parents.network.IListManager
import com.zalnevia.parents.network.KromiseCall
import com.zalnevia.parents.network.ParentsApi

class TaskManager : IListManager<STask> {

    private var success : ((List<STask>) -> Unit)? = null
    private var failure : ((Int, String) -> Unit)? = null
    /**
     * Next page to request, counting from 1.
     */
    private var page = 1
    /**
     * Replaced by each reply whose analysis is non-empty; callers can also write it.
     */
    var analysis : String? = null

    override fun success(success: (list: List<STask>) -> Unit) {
        this.success = success
    }

    override fun failure(failure: (Int, String) -> Unit) {
        this.failure = failure
    }

    override fun refresh() {
        page = 1
        val user = UserManager.user!!
        val student = user.parents!!.students[0]
        val map = HashMap<String, String>(8)
        map["ascription"] = "student"
        map["studentId"] = UserManager.currentStudentId()
        map["page"] = page.toString()
        map["pageSize"] = "15"
        getTaskCall(map)
    }

    override fun load() {
        val map = HashMap<String, String>(8)
        map["ascription"] = "student"
        map["studentId"] = UserManager.currentStudentId()
        map["page"] = page.toString()
        map["pageSize"] = "15"
        getTaskCall(map)
    }

    private fun getTaskCall(params: HashMap<String, String>) {
        val call = RetrofitClient.getApi(ParentsApi::class.java).taskList(params)
        KromiseCall(call).then {
            if (!it.analysis.isNullOrEmpty()) analysis = it.analysis
            val stasks = it.stasks
            if (!stasks.isNullOrEmpty()) {
                // For example, refresh sends page 1, a reply with tasks sets page to 2, and the
                // next load asks for page 2.
                page += 1
                success?.invoke(stasks)
            } else {
                failure?.invoke(110110, "")
            }
        }.catch { i, msg ->
            failure?.invoke(i, msg)
        }
    }

}
