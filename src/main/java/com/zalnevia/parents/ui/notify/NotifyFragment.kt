/*
 * Shows one row for each of three notice types (school, teacher, platform) in a pull-to-refresh
 * list, and opens the notices of a type when its row is tapped. initData registers with EventBus,
 * wires the list, and seeds three placeholder rows at fixed positions. refresh then fetches a
 * summary for the current student and copies each entry into the row whose index matches its type.
 * refresh runs on every resume, on pull-to-refresh and on a child-switch message, and the EventBus
 * registration in initData is paired with unregistration in onDestroy.
 */
package com.zalnevia.parents.ui.notify

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.View

import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.parents.R
import com.zalnevia.parents.app.BaseBarFragment
import com.zalnevia.parents.model.MsgWhat
import com.zalnevia.parents.model.Notice
import com.zalnevia.parents.network.KromiseCall
import com.zalnevia.parents.network.ParentsApi
import com.zalnevia.parents.network.manager.UserManager
import com.zalnevia.parents.ui.mine.VipServiceActivity
import com.zalnevia.widget.TitleLayout
import com.zalnevia.widget.refresh.DefaultRecyclerAdapter
import com.zalnevia.widget.refresh.SwipeRecyclerView
import com.zalnevia.widget.toast.XToast

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NotifyFragment : BaseBarFragment() {

    companion object {

        /**
         * A null bundle leaves the fragment's arguments unset rather than assigning an empty
         * bundle.
         */
        fun newInstance(args: Bundle? = null): NotifyFragment {
            val fragment = NotifyFragment()
            args?.let {
                fragment.arguments = it
            }
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_notify

    /**
     * The first access must happen while the view exists, because view!! throws otherwise; the
     * found widget is then cached by lazy.
     */
    private val title: TitleLayout by lazy {
        view!!.findViewById<TitleLayout>(R.id.tl_notify_title)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title.setTitle("通知")
    }

    private val rvNotify: SwipeRecyclerView by lazy {
        view!!.findViewById<SwipeRecyclerView>(R.id.swipe_recycler_notify)
    }

    private val adapter: DefaultRecyclerAdapter<Notice> by lazy {
        DefaultRecyclerAdapter<Notice>({ inflater, parent, viewType ->
            NotifyTypeViewHolder(inflater.inflate(R.layout.item_notify_type, parent, false), { position ->

                val data = adapter.data.get(position)

                val bundle = Bundle()
                bundle.putString("EXTRA_NOTICE_TYPE", data.type)

                // An expired membership opens the VIP service page instead of the notice list
                if (UserManager.isLogin() && UserManager.currentStudent().student!!.expire < System.currentTimeMillis()) {
                    // The early return skips opening NotifyListActivity entirely.
                    startActivity(Intent(activity!!, VipServiceActivity::class.java))
                    return@NotifyTypeViewHolder
                }

                val intent = Intent(activity!!, NotifyListActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            })
        })
    }

    override fun initData() {
        EventBus.getDefault().register(this)
        // Paging is turned off, so the list only reloads through pull-to-refresh.
        rvNotify.setLoadEnable(false)
        rvNotify.setOnRefreshingListener {
            refresh()
        }
        rvNotify.setAdapter(adapter)

        // One placeholder entry per notice type, updated in place by refresh()
        val list = arrayListOf<Notice>()
        // This order must stay school, teacher, platform, because refresh() writes each type into
        // index 0, 1 or 2 respectively.
        list.add(Notice("", "暂无通知", "", null, null, "", null, "", "", 0, 0, "school", 0, null, true, ""))
        list.add(Notice("", "暂无通知", "", null, null, "", null, "", "", 0, 0, "teacher", 0, null, true, ""))
        list.add(Notice("", "暂无通知", "", null, null, "", null, "", "", 0, 0, "platform", 0, null, true, ""))
        adapter.addAll(list)
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    private fun refresh() {
        KromiseCall(RetrofitClient.getApi(ParentsApi::class.java)
            .noticeSummary("student", UserManager.currentStudent().userId.toString()))
            .then {
                // The read values of every entry are summed, including entries whose type matches
                // no row. For example, school read 2 and teacher read 3 post a badge total of 5.
                if (it.isNotEmpty()) {
                    var total = 0
                    it.forEach {
                        total += it.read
                        when (it.type) {
                            "school" -> adapter.data.get(0).assign(it)
                            "teacher" -> adapter.data.get(1).assign(it)
                            "platform" -> adapter.data.get(2).assign(it)
                        }
                    }
                    // The rows are changed in place by assign, so the adapter must be told to
                    // redraw them.
                    adapter.notifyDataSetChanged()
                    MsgWhat.post(MsgWhat.MSG_BADGE, 1, total)
                } else {
                    // An empty summary posts the badge message without a count argument.
                    MsgWhat.post(MsgWhat.MSG_BADGE, 1)
                }
            }
            .`catch` { code, msg ->
                activity?.let { XToast.danger(it, msg, R.mipmap.common_hint_exclamation_mark) }
            }
            .`finally` { rvNotify.setRefreshing(false) }
    }

    /**
     * Delivered on the main thread; any message other than MSG_SWITCH_CHILD is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(msg: Message) {
        when (msg.what) {
            MsgWhat.MSG_SWITCH_CHILD -> refresh()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This unregisters the subscription made in initData, so messages stop reaching a
        // destroyed fragment.
        EventBus.getDefault().unregister(this)
    }
}
