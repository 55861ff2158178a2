/*
 * Shows the details of one student's task. onInitView sets up the title bar with a back action
 * that closes the screen, then reads the student task id from the launch intent and requests that
 * task's detail. On success the returned STask goes to the TaskDetailLayout; on failure the
 * message is shown as a toast.
 */
package com.zalnevia.parents.ui.task

import android.view.View

import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.parents.R
import com.zalnevia.parents.app.BaseActivity
import com.zalnevia.parents.model.STask
import com.zalnevia.parents.network.KromiseCall
import com.zalnevia.parents.network.ParentsApi
import com.zalnevia.parents.widget.TaskDetailLayout

import org.jetbrains.anko.toast

class TaskDetailActivity : BaseActivity() {

    companion object {
        const val EXTRA_TASK_ID = "EXTRA_TASK_ID"
        const val EXTRA_S_TASK_ID = "EXTRA_S_TASK_ID"
    }

    private val tdlInfo: TaskDetailLayout by lazy { findViewById<View>(R.id.tdl_info) as TaskDetailLayout }

    override fun onInitView() {
        super.onInitView()
        // The !! operator throws if the layout provides no titleLayout view.
        titleLayout!!.run {
            setTitle("作业详情")
            setImageResId(R.mipmap.common_nav_icon_back)
            setOnBackClickListener { finish() }
        }

        val staskId = intent.extras.getString(EXTRA_S_TASK_ID)

        getSTaskDetail(staskId).then { tdlInfo.setTask(it) }
                .catch { _, msg -> toast(msg) }
    }

    /**
     * Wraps the Retrofit call in KromiseCall, which supplies the then and catch chain used in
     * onInitView.
     */
    private fun getSTaskDetail(staskId: String): KromiseCall<STask> {
        val call = RetrofitClient.getApi(ParentsApi::class.java).taskDetailForStudent(staskId)
        return KromiseCall(call)
    }

    override fun getLayoutId() = R.layout.activity_task_detail
}
