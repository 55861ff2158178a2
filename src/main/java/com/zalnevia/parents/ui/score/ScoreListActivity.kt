/*
 * Shows a swipeable list of scores. In onInitData a ListPresenter connects ScoreManager, the
 * SwipeRecyclerView and a DefaultRecyclerAdapter whose rows are ScoreViewHolder instances, then
 * calls refresh. Tapping a row marks an unread score as read through the adapter. It then opens
 * either the VIP service page or a web view of that score's url.
 */
package com.zalnevia.parents.ui.score

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.zalnevia.parents.R
import com.zalnevia.parents.app.BaseActivity
import com.zalnevia.parents.app.components.ListPresenter
import com.zalnevia.parents.model.SScore
import com.zalnevia.parents.network.manager.ScoreManager
import com.zalnevia.parents.network.manager.UserManager
import com.zalnevia.parents.ui.mine.VipServiceActivity
import com.zalnevia.parents.ui.web.WebViewActivity
import com.zalnevia.widget.refresh.DefaultRecyclerAdapter
import com.zalnevia.widget.refresh.Divider
import com.zalnevia.widget.refresh.SwipeRecyclerView

class ScoreListActivity : BaseActivity() {

    private val manager: ScoreManager by lazy { ScoreManager() }

    private val swipeRecycler by lazy { findViewById<View>(R.id.swipe_recycler) as SwipeRecyclerView }
    /**
     * The row click lambda reads adapter only when a tap happens, after this lazy value has been
     * initialized, so referring to adapter inside its own initializer works.
     */
    private val adapter: DefaultRecyclerAdapter<SScore> by lazy {
        DefaultRecyclerAdapter<SScore>({ layoutInflater, parent, _ ->
            val view = layoutInflater.inflate(R.layout.item_score, parent, false)
            ScoreViewHolder(view) {
                // it is the adapter position passed from ScoreViewHolder.onClick, used directly as
                // an index into adapter.data.
                val score = adapter.data[it]
                if (!score.isRead) {
                    // Only unread entries are changed; observeItem is given an update that sets
                    // read to "yes" on the item at that position.
                    adapter.observeItem(it) { item -> item.read = "yes" }
                }
                val activity = this@ScoreListActivity
                // Logged-in users whose VIP has expired are sent to the VIP service page instead
                if (UserManager.isLogin() &&
                    UserManager.currentStudent().student!!.expire < System.currentTimeMillis()
                ) {
                    activity.startActivity(Intent(activity, VipServiceActivity::class.java))
                } else {
                    // The score's url and a fixed title are passed to WebViewActivity as string
                    // extras under EXTRA_URL and EXTRA_TITLE.
                    val intent = Intent(activity, WebViewActivity::class.java)
                    intent.putExtras(Bundle().apply {
                        putString("EXTRA_URL", score.url)
                        putString("EXTRA_TITLE", "成绩详情")
                    })
                    activity.startActivity(intent)
                }
            }
        })
    }

    override fun getLayoutId() = R.layout.layout_common_swipe_list

    override fun onInitView() {
        super.onInitView()
        // titleLayout is asserted non-null here, so this throws if the base activity has not
        // provided one.
        titleLayout!!.run {
            setTitle("成绩列表")
            setImageResId(R.mipmap.common_nav_icon_back)
            setOnBackClickListener { finish() }
        }
        (findViewById<View>(R.id.fl_root) as FrameLayout).setBackgroundColor(resources.getColor(R.color.h5))

        swipeRecycler.adapter = adapter
        swipeRecycler.recyclerView.addItemDecoration(Divider(this, 16, 0, 16, 0))
    }

    override fun onInitData() {
        super.onInitData()
        // build() is asserted non-null and refresh() is called at once, so the first load starts
        // as soon as data initialization runs.
        ListPresenter.Builder<SScore>(this)
            .manager(manager)
            .layout(swipeRecycler)
            .adapter(adapter)
            .emptyHint("暂时没有任何成绩哦!")
            .errorImageRes(R.mipmap.common_illustration_05)
            .build()!!
            .run { refresh() }
    }
}
