/*
 * Loads notices of one type for the current student in pages of 15 through ParentsApi.noticeList.
 * refresh asks for the latest page, and load asks for older ones by sending the beginTime cursor.
 * Both go through getCall, which saves the cursor from each response and passes the notices to the
 * success callback. Callbacks should be registered before refresh or load, because a missing
 * callback is skipped.
 */
package com.zalnevia.parents.network.manager

import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.parents.model.NoticeList
import com.zalnevia.parents.model.UNotice
import com.zalnevia.parents.network.IListManager
import com.zalnevia.parents.network.KromiseCall
import com.zalnevia.parents.network.ParentsApi

class NoticesManager(val type: String) : IListManager<UNotice> {
    private var success : ((List<UNotice>) -> Unit)? = null
    private var failure : ((Int, String) -> Unit)? = null

    /**
     * Paging cursor from the last response; it is 0 until the first reply arrives.
     */
    private var beginTime: Long = 0

    override fun success(success: (list: List<UNotice>) -> Unit) {
        this.success = success
    }

    override fun failure(failure: (Int, String) -> Unit) {
        this.failure = failure
    }

    override fun refresh() {
        val map = HashMap<String, String>()
        map["ascription"] = "student"
        map["studentId"] = UserManager.currentStudentId().toString()
        map["type"] = type
        map["operate"] = "update"
        getCall(map)
    }

    override fun load() {
        val map = HashMap<String, String>()
        map["ascription"] = "student"
        map["studentId"] = UserManager.currentStudentId().toString()
        map["type"] = type
        map["operate"] = "history"
        map["time"] = beginTime.toString()
        getCall(map)
    }

    private fun getCall(params: HashMap<String, String>) {
        params["count"] = "15"
        val call = RetrofitClient.getApi(ParentsApi::class.java).noticeList(params)
        KromiseCall(call).then {
            // The cursor is stored before the empty check, so even an empty page moves it.
            beginTime = it.beginTime
            val notices = it.notices
            if (!notices.isNullOrEmpty()) {
                success?.invoke(notices)
            } else {
                failure?.invoke(110110, "")
            }
        }.catch { i, msg ->
            failure?.invoke(i, msg)
        }
    }
}
