/*
 * Fetches a single summary list of notices for the current student from ParentsApi.noticeSummary,
 * with no paging. refresh sends the request. load never touches the network and reports failure
 * code 110110 with an empty message, so there is never a second page.
 */
package com.zalnevia.parents.network.manager

import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.parents.model.Notice
import com.zalnevia.parents.network.IListManager
import com.zalnevia.parents.network.KromiseCall
import com.zalnevia.parents.network.ParentsApi

class NotifySummaryManager : IListManager<Notice> {

    private var success : ((List<Notice>) -> Unit)? = null
    private var failure : ((Int, String) -> Unit)? = null

    override fun success(success: (list: List<Notice>) -> Unit) {
        this.success = success
    }

    override fun failure(failure: (Int, String) -> Unit) {
        this.failure = failure
    }

    override fun refresh() {
        getCall()
    }

    override fun load() {
        failure?.invoke(110110, "")
    }

    private fun getCall() {
        val call = RetrofitClient.getApi(ParentsApi::class.java).noticeSummary("student", UserManager.currentStudent().userId.toString())
        KromiseCall(call).then {
            // An empty reply is reported as failure 110110, not as an empty success.
            if (it.isNotEmpty()) {
                success?.invoke(it)
            } else {
                failure?.invoke(110110, "")
            }
        }.catch { i, msg ->
            failure?.invoke(i, msg)
        }
    }

}
