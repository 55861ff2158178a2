/*
 * Pages through integral records fifteen at a time without naming a student in the query. refresh
 * sends operate update, and load sends operate history with the cursor saved from the last
 * response. When a response carries an integral value, the whole response goes to the
 * constructor's initLoader first. After that the list goes to success, or a null or empty list
 * becomes failure code 110110.
 */
package com.zalnevia.parents.network.manager

import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.parents.model.Integral
import com.zalnevia.parents.model.IntegralDetail
import com.zalnevia.parents.network.IListManager
import com.zalnevia.parents.network.KromiseCall
import com.zalnevia.parents.network.ParentsApi

class IntegralManager(private val initLoader: (IntegralDetail) -> Unit) : IListManager<Integral> {

    private var success: ((List<Integral>) -> Unit)? = null
    private var failure: ((Int, String) -> Unit)? = null

    override fun success(success: (datas: List<Integral>) -> Unit) {
        this.success = success
    }

    override fun failure(failure: (errCode: Int, errMsg: String) -> Unit) {
        this.failure = failure
    }

    /**
     * Cursor for load, zero before the first response and replaced by each successful one.
     */
    private var beginTime: Long = 0

    override fun refresh() {
        val params = HashMap<String, String>()
        params["operate"] = "update"

        startCall(params)
    }

    override fun load() {
        val params = HashMap<String, String>()
        params["operate"] = "history"
        params["time"] = beginTime.toString()

        startCall(params)
    }

    private fun startCall(params: HashMap<String, String>) {
        params["count"] = "15"

        val call = RetrofitClient.getApi(ParentsApi::class.java).integralDetail(params)
        KromiseCall(call).then {
            if (it.integral != null) {
                initLoader(it)
            }
            beginTime = it.beginTime
            it.integrals?.takeIf { it.isNotEmpty() }?.apply { success?.invoke(this) } ?: failure?.invoke(110110, "")
        }.catch_ { errCode, errMsg ->
            failure?.invoke(errCode, errMsg)
        }
    }
}
