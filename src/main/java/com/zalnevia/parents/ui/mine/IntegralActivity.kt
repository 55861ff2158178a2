/*
 * Shows the current student's points balance above a pull-to-refresh list of their points records.
 * The title bar's menu button opens either the VIP service screen or a web page of points rules.
 * The BaseActivity hooks run in order. onPreCreate turns off the base title and immersion setup,
 * and onInitView wires the title bar, the status bar and the balance header. onInitData then joins
 * IntegralManager, the swipe recycler and the adapter in a ListPresenter and loads the first page.
 * The views are lazily looked up on first use, which happens inside these hooks.
 */
package com.zalnevia.parents.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.widget.TextView

import com.zalnevia.parents.R
import com.zalnevia.parents.app.BaseActivity
import com.zalnevia.parents.app.components.ListPresenter
import com.zalnevia.parents.model.Integral
import com.zalnevia.parents.network.manager.IntegralManager
import com.zalnevia.parents.network.manager.UserManager
import com.zalnevia.parents.ui.web.WebViewActivity
import com.zalnevia.widget.TitleLayout
import com.zalnevia.widget.refresh.DefaultRecyclerAdapter
import com.zalnevia.widget.refresh.Divider
import com.zalnevia.widget.refresh.SwipeRecyclerView

class IntegralActivity : BaseActivity() {
    /**
     * The adapter is created on first access, and each row inflates item_integral_record and is
     * bound by an IntegralViewHolder.
     */
    private val adapter: DefaultRecyclerAdapter<Integral> by lazy {
        DefaultRecyclerAdapter<Integral> { inflater, parent, _ ->
            val view = inflater.inflate(R.layout.item_integral_record, parent, false)
            IntegralViewHolder(view)
        }
    }
    private val swipeRecycler: SwipeRecyclerView by lazy { findViewById<SwipeRecyclerView>(R.id.swipe_recycler_view) }
    private val tvIntegral: TextView by lazy { findViewById<TextView>(R.id.tv_integral) }

    override fun onPreCreate() {
        super.onPreCreate()
        // The layout supplies its own TitleLayout, and the immersion bar is configured by hand in
        // onInitView instead.
        setWithTitle(false)
        setShouldInitImmersionBar(false)
    }

    override fun getLayoutId() = R.layout.activity_integral_info

    override fun onInitView() {
        super.onInitView()
        val tlTitle = findViewById<TitleLayout>(R.id.tl_title)
        tlTitle.setTitle("我的K金")
        tlTitle.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
        tlTitle.setImageResId(R.mipmap.common_nav_icon_back)
        tlTitle.setMenuResId(R.mipmap.me_icon_integral_query)
        tlTitle.setOnMenuClickListener {
            val activity: Activity = this
            val pairs = arrayOf(
                    "EXTRA_URL" to "http://203.0.113.10/app/#/integral_rule",
                    "EXTRA_TITLE" to "积分说明")
            // Logged-in students whose membership has expired are sent to the VIP service page instead
            if (UserManager.isLogin()) {
                // The !! throws if a logged-in user has no student record.
                val student = UserManager.currentStudent().student!!
                // expire is compared with the current epoch milliseconds, so any earlier value
                // counts as expired.
                if (student.expire < System.currentTimeMillis()) {
                    activity.startActivity(Intent(activity, VipServiceActivity::class.java))
                    return@setOnMenuClickListener
                }
            }
            val intent = Intent(activity, WebViewActivity::class.java)
            if (pairs.isNotEmpty()) {
                val bundle = Bundle()
                // Each pair is copied onto the intent as a string extra.
                for ((key, value) in pairs) {
                    bundle.putString(key, value)
                }
                intent.putExtras(bundle)
            }
            activity.startActivity(intent)
        }
        tlTitle.setOnBackClickListener { finish() }
        // A transparent status bar with light icons shows over the header background.
        immersionBar!!.statusBarDarkFont(false).transparentStatusBar().init()
        swipeRecycler.recyclerView.addItemDecoration(Divider(this, 16, 0, 16, 0))
        // The balance is read once here and is not updated when the list refreshes.
        tvIntegral.text = UserManager.currentStudent().integral.toString()
    }

    override fun onInitData() {
        super.onInitData()
        // build() may return null, and the !! turns that into a crash.
        val listPresenter = ListPresenter.Builder<Integral>(this)
                .manager(IntegralManager { })
                .layout(swipeRecycler)
                .adapter(adapter)
                .build()!!
        // Loads the first page through the presenter, which fills the adapter.
        listPresenter.refresh()
    }
}
