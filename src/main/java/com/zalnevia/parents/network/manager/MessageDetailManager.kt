/*
 * Requests the messages of the conversation named by msgId, page by page, through
 * ParentsApi.messageDetail. Callers register callbacks with success and failure, then call refresh
 * (operate update) or load (operate history, with a time value). Both methods hand their map to
 * startCall, which adds the page size and sends the request.
 */
package com.zalnevia.parents.network.manager

import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.parents.model.Message
import com.zalnevia.parents.model.MessageDetail
import com.zalnevia.parents.network.IListManager
import com.zalnevia.parents.network.KromiseCall
import com.zalnevia.parents.network.ParentsApi

class MessageDetailManager(private val msgId: String) : IListManager<Message> {
    private var success : ((List<Message>) -> Unit)? = null
    private var failure : ((Int, String) -> Unit)? = null
    /**
     * Sent as the time value of each history request; starts at 0.
     */
    private var beginTime: Long = 0

    override fun success(success: (list: List<Message>) -> Unit) {
        this.success = success
    }

    override fun failure(failure: (Int, String) -> Unit) {
        this.failure = failure
    }

    override fun refresh() {
        val map = HashMap<String, String>()
        map["msgId"] = msgId
        map["operate"] = "update"
        startCall(map)
    }

    override fun load() {
        val map = HashMap<String, String>()
        map["msgId"] = msgId
        map["operate"] = "history"
        map["time"] = beginTime.toString()
        startCall(map)
    }

    private fun startCall(params: HashMap<String, String>) {
        params["count"] = "15"
        val call = RetrofitClient.getApi(ParentsApi::class.java).messageDetail(params)
        // Errors from KromiseCall's catch branch are passed unchanged to the failure callback, if
        // one is registered.
        KromiseCall(call).then {

        }.catch { i, msg ->
            failure?.invoke(i, msg)
        }
    }

}
