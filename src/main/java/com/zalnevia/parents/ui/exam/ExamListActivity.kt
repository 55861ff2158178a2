/*
 * Lists exams in a swipe-refresh recycler, with loading, paging, error and empty states handled by
 * ListPresenter fed from ExamManager. Each row is an ExamViewHolder whose click callback is
 * defined in the adapter. An unread exam is first marked read locally. If a logged-in student's
 * service has expired, the click opens VipServiceActivity. Otherwise it opens the exam url in
 * WebViewActivity. The adapter and swipeRecycler are lazy, so they are created on first use by
 * onInitView or onInitData.
 */
package com.zalnevia.parents.ui.exam

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import com.zalnevia.parents.R
import com.zalnevia.parents.app.BaseActivity
import com.zalnevia.parents.app.components.ListPresenter
import com.zalnevia.parents.model.Exam
import com.zalnevia.parents.network.manager.ExamManager
import com.zalnevia.parents.network.manager.UserManager
import com.zalnevia.parents.ui.mine.VipServiceActivity
import com.zalnevia.parents.ui.web.WebViewActivity
import com.zalnevia.widget.refresh.DefaultRecyclerAdapter
import com.zalnevia.widget.refresh.Divider
import com.zalnevia.widget.refresh.SwipeRecyclerView

class ExamListActivity : BaseActivity() {
    private val swipeRecycler by lazy { findViewById<View>(R.id.swipe_recycler) as SwipeRecyclerView }
    /**
     * The click lambda reads adapter itself; this only runs on a click, by which time the lazy
     * adapter already exists.
     */
    val adapter: DefaultRecyclerAdapter<Exam> by lazy {
        DefaultRecyclerAdapter<Exam>({ inflater, parent, _ ->
            ExamViewHolder(inflater.inflate(R.layout.item_exam, parent, false)) { _, position ->
                // A row being removed or rebound reports no position (-1).
                if (position < 0) return@ExamViewHolder
                val exam = adapter.data.get(position)
                // Marking read happens before any login or expiry check, so the row counts as read
                // even when the user is redirected to the VIP page.
                if (exam.isRead().not()) adapter.observeItem(position) {
                    it.read = "yes"
                }
                // Extras for WebViewActivity: the exam url and a fixed page title.
                val pairs = arrayOf("EXTRA_URL" to exam.url, "EXTRA_TITLE" to "考试详情")
                if (UserManager.isLogin()) {
                    val student = UserManager.currentStudent().student!!
                    // Members whose service has expired are sent to the VIP page instead
                    if (student.expire < System.currentTimeMillis()) {
                        startActivity(Intent(this@ExamListActivity, VipServiceActivity::class.java))
                        return@ExamViewHolder
                    }
                }
                val intent = Intent(this@ExamListActivity, WebViewActivity::class.java)
                // Every pair becomes a string extra in one Bundle attached to the intent.
                if (pairs.isNotEmpty()) {
                    val bundle = Bundle()
                    for (pair in pairs) {
                        bundle.putString(pair.first, pair.second)
                    }
                    intent.putExtras(bundle)
                }
                startActivity(intent)
            }
        })
    }

    override fun onInitView() {
        super.onInitView()
        titleLayout!!.apply {
            setTitle("考试列表")
            setImageResId(R.mipmap.common_nav_icon_back)
            setOnBackClickListener { finish() }
        }
        val flRoot = findViewById<View>(R.id.fl_root) as FrameLayout
        flRoot.setBackgroundColor(resources.getColor(R.color.h5))
        // The same adapter instance is handed to the presenter in onInitData, so the loaded pages
        // and the click lambda share one data list.
        swipeRecycler.setAdapter(adapter)
        swipeRecycler.recyclerView.addItemDecoration(Divider(this, 14, 0, 14, 0))
    }

    override fun onInitData() {
        super.onInitData()
        // The presenter ties ExamManager's data to swipeRecycler and adapter, with an error image
        // and an empty-list hint; refresh() starts the first load.
        ListPresenter.Builder<Exam>(this)
            .manager(ExamManager())
            .layout(swipeRecycler)
            .adapter(adapter)
            .errorImageRes(R.mipmap.common_illustration_01)
            .emptyHint("暂时没有任何考试哦!")
            .build()!!.refresh()
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_common_swipe_list
    }
}
