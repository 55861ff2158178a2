/*
 * Fetches the current student's attendance for one day and reports it through the callbacks stored
 * by success and failure, which must be set before refresh for results to be seen. refresh builds
 * the query from the date field and sends it. When the response arrives, any non-empty prompt text
 * goes to the constructor's listener, the track value is stored and the attendance list goes to
 * success.
 */
package com.zalnevia.parents.network.manager

import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.parents.model.Attendance
import com.zalnevia.parents.network.IListManager
import com.zalnevia.parents.network.KromiseCall
import com.zalnevia.parents.network.ParentsApi

class AttendanceManager(private val listener: (String) -> Unit) : IListManager<Attendance> {

    private var success: ((List<Attendance>) -> Unit)? = null
    private var failure: ((Int, String) -> Unit)? = null

    override fun success(success: (datas: List<Attendance>) -> Unit) {
        this.success = success
    }

    override fun failure(failure: (errCode: Int, errMsg: String) -> Unit) {
        this.failure = failure
    }

    private var beginTime: Long = 0

    /**
     * Defaults to the time this manager was created; set it before refresh to ask for another day.
     */
    var date = System.currentTimeMillis()

    var track: String? = null
        private set

    override fun refresh() {
        val params = HashMap<String, String>()
        params["ascription"] = "student"
        params["studentId"] = UserManager.currentStudent().userId.toString()
        params["date"] = date.toString()

        getCall(params)
    }

    /**
     * Left empty, so only refresh ever issues a request.
     */
    override fun load() {
    }

    private fun getCall(params: HashMap<String, String>) {
        val call = RetrofitClient.getApi(ParentsApi::class.java).studentAttendance(params)
        KromiseCall(call).then {
            it.tprompt?.apply { if (isNotEmpty()) listener(this) }
            beginTime = it.beginTime
            // A null or empty list is reported as failure code 110110 with an empty message.
            it.attendances?.takeIf { it.isNotEmpty() }?.apply { success?.invoke(this) } ?: failure?.invoke(110110, "")
            it.track?.apply { track = this }
        }.catch_ { errCode, errMsg ->
            failure?.invoke(errCode, errMsg)
        }
    }
}
