/*
 * Pages through the current student's messages fifteen at a time and reports each page through the
 * success and failure callbacks. refresh requests the newest page. load adds operate history and
 * the saved beginTime so the server returns older messages.
 */
package com.zalnevia.parents.network.manager

import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.parents.model.Message
import com.zalnevia.parents.network.IListManager
import com.zalnevia.parents.network.KromiseCall
import com.zalnevia.parents.network.ParentsApi

class LeaveMessageManager : IListManager<Message> {

    private var success: ((List<Message>) -> Unit)? = null
    private var failure: ((Int, String) -> Unit)? = null

    override fun success(success: (datas: List<Message>) -> Unit) {
        this.success = success
    }

    override fun failure(failure: (errCode: Int, errMsg: String) -> Unit) {
        this.failure = failure
    }

    /**
     * Stays zero until a response supplies a time, so a load before any refresh sends time 0.
     */
    private var beginTime: Long = 0

    override fun refresh() {
        val params = HashMap<String, String>()
        params["ascription"] = "student"
        params["studentId"] = UserManager.currentStudent().userId.toString()

        startCall(params)
    }

    override fun load() {
        val params = HashMap<String, String>()
        params["ascription"] = "student"
        params["studentId"] = UserManager.currentStudent().userId.toString()
        params["operate"] = "history"
        params["time"] = beginTime.toString()

        startCall(params)
    }

    private fun startCall(params: HashMap<String, String>) {
        params["count"] = "15"

        val call = RetrofitClient.getApi(ParentsApi::class.java).messageList(params)
        KromiseCall(call).then {
            // Updated only when the response carries a time; otherwise the previous cursor is kept
            // for the next load.
            it.beginTime?.apply { beginTime = this }
            // A null or empty list is reported as failure code 110110 with an empty message.
            it.messages?.takeIf { it.isNotEmpty() }?.apply { success?.invoke(this) } ?: failure?.invoke(110110, "")
        }.catch_ { errCode, errMsg ->
            failure?.invoke(errCode, errMsg)
        }
    }
}
