/*
 * Shows the details of one exam. The exam id comes from the launching intent, and the request also
 * carries the current student's userId. The request goes through ParentsApi wrapped in a
 * KromiseCall. On success the exam name is written into the page, and on failure the returned
 * message is shown as a danger toast.
 */
package com.zalnevia.parents.ui.exam

import android.view.View
import android.widget.TextView

import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.parents.R
import com.zalnevia.parents.app.BaseActivity
import com.zalnevia.parents.model.Exam
import com.zalnevia.parents.network.KromiseCall
import com.zalnevia.parents.network.ParentsApi
import com.zalnevia.parents.network.manager.UserManager
import com.zalnevia.widget.toast.XToast

class ExamDetailActivity : BaseActivity() {
    companion object {
        /**
         * Intent extra key under which callers pass the id of the exam to display.
         */
        const val EXTRA_EXAM_ID = "extra_exam_id"
    }

    override fun onInitView() {
        super.onInitView()
        titleLayout!!.apply {
            setTitle("考试详情")
            setImageResId(R.mipmap.common_nav_icon_back)
            setOnBackClickListener { finish() }
        }
        val tvExamName = findViewById<View>(R.id.tv_exam_name) as TextView
        val tvExamInfo = findViewById<View>(R.id.tv_exam_info) as TextView
        // Callers are expected to put the id under EXTRA_EXAM_ID, since the value goes straight
        // into the request.
        val examId = intent.getStringExtra(EXTRA_EXAM_ID)
        getExamDetail(examId)
            .then() {
                tvExamName.setText(it.name)
            }
            .catch_() { _, msg ->
                XToast.danger(this@ExamDetailActivity, msg)
            }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_exam_detail
    }

    /**
     * Builds the detail request from the exam id plus UserManager.currentStudent().userId, so a
     * current student must be available when the page opens.
     */
    private fun getExamDetail(examId: String): KromiseCall<Exam> =
        RetrofitClient.getApi(ParentsApi::class.java).let { api ->
            KromiseCall(api.examDetail(examId, UserManager.currentStudent().userId))
        }
}
