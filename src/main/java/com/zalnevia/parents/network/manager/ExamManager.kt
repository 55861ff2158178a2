/*
 * Pages through the current student's exam list fifteen at a time and reports each page through
 * the success and failure callbacks. refresh asks for the newest page. load asks for older entries
 * by setting operate to history and passing the beginTime cursor saved from the previous response,
 * so load only continues correctly after a refresh or load has succeeded.
 */
package com.zalnevia.parents.network.manager

import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.parents.model.Exam
import com.zalnevia.parents.network.IListManager
import com.zalnevia.parents.network.KromiseCall
import com.zalnevia.parents.network.ParentsApi

class ExamManager : IListManager<Exam> {

    private var success: ((List<Exam>) -> Unit)? = null
    private var failure: ((Int, String) -> Unit)? = null

    override fun success(success: (datas: List<Exam>) -> Unit) {
        this.success = success
    }

    override fun failure(failure: (errCode: Int, errMsg: String) -> Unit) {
        this.failure = failure
    }

    /**
     * Paging cursor that stays zero until a response arrives and is overwritten by each successful
     * response.
     */
    private var beginTime: Long = 0

    override fun refresh() {
        val params = HashMap<String, String>()
        params["studentId"] = UserManager.currentStudent().userId

        startCall(params)
    }

    override fun load() {
        val params = HashMap<String, String>()
        params["studentId"] = UserManager.currentStudent().userId
        params["operate"] = "history"
        params["time"] = beginTime.toString()

        startCall(params)
    }

    private fun startCall(params: HashMap<String, String>) {
        params["count"] = "15"

        val call = RetrofitClient.getApi(ParentsApi::class.java).exams(params)
        KromiseCall(call).then {
            beginTime = it.beginTime
            it.exams?.takeIf { it.isNotEmpty() }?.apply { success?.invoke(this) } ?: failure?.invoke(110110, "")
        }.catch_ { errCode, errMsg ->
            failure?.invoke(errCode, errMsg)
        }
    }
}
