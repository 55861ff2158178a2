/*
 * Shows a refreshable list of notices of one category, chosen by the EXTRA_NOTICE_TYPE string
 * extra. onInitView reads that extra to set the title and to build a ListPresenter around a
 * NoticesManager for the same type, which feeds the lazily built adapter. Tapping a row marks it
 * read in the adapter. A logged-in user whose student record has expired is then sent to the VIP
 * service screen; otherwise the detail screen opens with the notice URL, category title and reply
 * flag as string extras.
 */
package com.zalnevia.parents.ui.notify

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout

import com.zalnevia.parents.R
import com.zalnevia.parents.app.BaseActivity
import com.zalnevia.parents.app.components.ListPresenter
import com.zalnevia.parents.model.UNotice
import com.zalnevia.parents.network.manager.NoticesManager
import com.zalnevia.parents.network.manager.UserManager
import com.zalnevia.parents.ui.mine.VipServiceActivity
import com.zalnevia.parents.ui.web.NotifyDetailActivity
import com.zalnevia.widget.refresh.DefaultRecyclerAdapter
import com.zalnevia.widget.refresh.SwipeRecyclerView

class NotifyListActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key holding the category string ("teacher", "school" or "platform"); any
         * other value falls back to the platform title.
         */
        const val EXTRA_NOTICE_TYPE = "EXTRA_NOTICE_TYPE"
    }

    private val swipeRecyclerView by lazy { findViewById(R.id.swipe_recycler) as SwipeRecyclerView }

    /**
     * Built lazily so the click lambda can reach adapter.data and adapter.observeItem on this same
     * instance once rows exist.
     */
    private val adapter: DefaultRecyclerAdapter<UNotice> by lazy {
        DefaultRecyclerAdapter<UNotice>({ inflater, parent, _ ->
            val view = inflater.inflate(R.layout.item_notify, parent, false)
            NoticeViewHolder(view, { position ->
                val notice = adapter.data[position]
                // The row is marked read before the expiry check, so it stays marked even when the
                // user is redirected to the VIP screen instead of the detail.
                adapter.observeItem(position) { item ->
                    item.notice.read = 0
                    item.read = "yes"
                }

                //打开H5详情页
                val type = intent.getStringExtra(EXTRA_NOTICE_TYPE)
                val params = arrayOf(
                        "EXTRA_URL" to notice.notice.url,
                        "EXTRA_TYPE" to getNoticeType(type),
                        "EXTRA_REPLY" to notice.notice.mustReply
                )

                if (UserManager.isLogin()){
                    // expire is compared with epoch milliseconds, and only for logged-in users, so
                    // a logged-out user goes straight to the detail screen.
                    if (UserManager.currentStudent().student!!.expire < System.currentTimeMillis()){
                        startActivity(Intent(this, VipServiceActivity::class.java))
                        return@NoticeViewHolder
                    }
                }

                val detailIntent = Intent(this, NotifyDetailActivity::class.java)
                if (params.isNotEmpty()) {
                    val bundle = Bundle()
                    for ((key, value) in params) {
                        bundle.putString(key, value)
                    }
                    detailIntent.putExtras(bundle)
                }
                startActivity(detailIntent)
            })
        })
    }

    override fun onInitView() {
        super.onInitView()
        val type = intent.getStringExtra(EXTRA_NOTICE_TYPE)
        titleLayout!!.apply {
            setTitle(getNoticeType(type))
            setImageResId(R.mipmap.common_nav_icon_back)
            setOnBackClickListener { finish() }
        }
        (findViewById(R.id.fl_root) as FrameLayout).setBackgroundColor(resources.getColor(R.color.h5))
        //type  老师:teacher、校园:school、平台:platform
        ListPresenter.Builder<UNotice>(this)
                .manager(NoticesManager(type))
                .layout(swipeRecyclerView)
                .adapter(adapter)
                .emptyHint("暂时没有任何通知哦!")
                .errorImageRes(R.mipmap.common_illustration_07)
                .build()!!
                .refresh()
    }

    /**
     * Maps the category to its displayed title, e.g. "teacher" gives 老师通知; unknown values give the
     * platform title.
     */
    private fun getNoticeType(t : String): String{
        return when(t){
            "platform" -> "平台通知"
            "teacher" -> "老师通知"
            "school" -> "学校通知"
            else -> "平台通知"
        }
    }

    override fun getLayoutId(): Int = R.layout.layout_common_swipe_list


}
