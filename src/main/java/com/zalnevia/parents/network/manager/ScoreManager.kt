/*
 * Pages through the current student's scores via ParentsApi.studentsScore, 15 per request. refresh
 * sends operate update, and load sends operate history with the beginTime cursor saved from the
 * previous reply. Each reply updates the cursor and the analysis text before the score list goes
 * to the success callback. An empty list instead goes to failure as 110110.
 */
package com.zalnevia.parents.network.manager

import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.parents.model.SScore
import com.zalnevia.parents.model.StudentsScore
import com.zalnevia.parents.network.IListManager
import com.zalnevia.parents.network.KromiseCall
import com.zalnevia.parents.network.ParentsApi

class ScoreManager : IListManager<SScore> {

    private var success : ((List<SScore>) -> Unit)? = null
    private var failure : ((Int, String) -> Unit)? = null
    private var beginTime: Long = 0
    /**
     * Holds the analysis text from the latest reply that carried one; callers can read it, but
     * only this class sets it.
     */
    var analysis : String? = null
        private set

    override fun success(success: (list: List<SScore>) -> Unit) {
        this.success = success
    }

    override fun failure(failure: (Int, String) -> Unit) {
        this.failure = failure
    }

    override fun refresh() {
        val map = HashMap<String, String>()
        map["studentId"] = UserManager.currentStudentId().toString()
        map["operate"] = "update"
        getCall(map)
    }

    override fun load() {
        val map = HashMap<String, String>()
        map["studentId"] = UserManager.currentStudent().userId.toString()
        map["operate"] = "history"
        map["time"] = beginTime.toString()
        getCall(map)
    }

    private fun getCall(params: HashMap<String, String>) {
        params["count"] = "15"
        val call = RetrofitClient.getApi(ParentsApi::class.java).studentsScore(params)
        KromiseCall(call).then {
            // A reply with empty analysis keeps the earlier text instead of clearing it.
            if (!it.analysis.isNullOrEmpty()) analysis = it.analysis
            beginTime = it.beginTime
            val sscores = it.sscores
            if (!sscores.isNullOrEmpty()) {
                success?.invoke(sscores)
            } else {
                failure?.invoke(110110, "")
            }
        }.catch { i, msg ->
            failure?.invoke(i, msg)
        }
    }

}
