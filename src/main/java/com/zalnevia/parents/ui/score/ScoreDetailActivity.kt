/*
 * Shows one exam's score breakdown for the current student. onInitView sets up the title bar and
 * the list. onInitData then reads the exam id from the launching intent and requests the score
 * through getScore. On success it fills the header texts and the per-subject list from the result,
 * and on failure it shows the error message in a toast.
 */
package com.zalnevia.parents.ui.score

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.parents.R
import com.zalnevia.parents.app.BaseActivity
import com.zalnevia.parents.model.SSDetail
import com.zalnevia.parents.model.SScore
import com.zalnevia.parents.network.KromiseCall
import com.zalnevia.parents.network.ParentsApi
import com.zalnevia.parents.network.manager.UserManager
import com.zalnevia.widget.refresh.DefaultRecyclerAdapter
import com.zalnevia.widget.toast.XToast

/**
 * 成绩详情 Activity
 */
class ScoreDetailActivity : BaseActivity() {

    /**
     * Each view lookup is deferred until first access, so these properties must be read only once
     * the content view holding these ids exists.
     */
    private val tvExamName by lazy { findViewById<View>(R.id.tv_exam_name) as TextView }
    private val tvTotalScore by lazy { findViewById<View>(R.id.tv_total_score) as TextView }
    private val tvAverageScore by lazy { findViewById<View>(R.id.tv_average_score) as TextView }
    private val tvClassRank by lazy { findViewById<View>(R.id.tv_class_rank) as TextView }
    private val tvGradeRank by lazy { findViewById<View>(R.id.tv_grade_rank) as TextView }
    private val rvScoreDetail by lazy { findViewById<View>(R.id.rv_score_detail) as RecyclerView }
    /**
     * Rows are inflated from item_score_detail and bound by ScoreDetailViewHolder, one SSDetail
     * per row.
     */
    private val adapter by lazy {
        DefaultRecyclerAdapter<SSDetail> { inflater, parent, _ ->
            val view = inflater.inflate(R.layout.item_score_detail, parent, false)
            ScoreDetailViewHolder(view)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_score_detail
    }

    override fun onInitView() {
        super.onInitView()
        // The !! throws if no title layout is available by the time this runs.
        titleLayout!!.apply {
            setTitle("成绩详情")
            setImageResId(R.mipmap.common_nav_icon_back)
            setOnBackClickListener { finish() }
        }
        rvScoreDetail.layoutManager = LinearLayoutManager(this)
        rvScoreDetail.adapter = adapter
    }

    override fun onInitData() {
        super.onInitData()
        // Callers must start this screen with EXTRA_EXAM_ID set, because getScore takes a non-null
        // exam id.
        val examId = intent.getStringExtra(EXTRA_EXAM_ID)
        getScore(examId).then {
            tvExamName.text = it.exam.name
            tvTotalScore.text = it.total.toString()
            tvAverageScore.text = it.average.toString()
            tvClassRank.text = it.cranking.toString()
            tvGradeRank.text = it.granking.toString()
            adapter.addAll(it.details)
        }.catch_ { _, msg ->
            XToast.danger(this, msg)
        }
    }


    /**
     * Pairs the exam id with the current student's user id as text and wraps the API call, so
     * onInitData can attach success and error handlers to it.
     */
    private fun getScore(examId: String): KromiseCall<SScore> {
        val call = RetrofitClient.getApi(ParentsApi::class.java)
            .scoreDetail(examId, UserManager.currentStudent().userId.toString())
        return KromiseCall(call)
    }


    companion object {
        const val EXTRA_EXAM_ID = "extra_exam_id"
    }

}
