/*
 * Drives the parent home screen: a six-item shortcut grid, a swipeable stack of notice cards, a
 * banner carousel and a student switcher. initData registers with EventBus and wires the two
 * adapters, the overlay card layout and ItemTouchHelper, and the switch dialog. onResume calls
 * refresh, which fetches the current student's home data and passes it to setHomeData for cards
 * and banners and to setCount for grid badges. A successful switch updates UserManager and posts
 * MSG_SWITCH_CHILD; onSwitchChild then shows the loading dialog and refreshes, and refresh's
 * finally step dismisses it. Each navigation except the one to the membership page goes through
 * checkVip first.
 */
package com.zalnevia.parents.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalnevia.core.loader.GlideApp
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.parents.R
import com.zalnevia.parents.app.BaseBarFragment
import com.zalnevia.parents.model.Count
import com.zalnevia.parents.model.HomeData
import com.zalnevia.parents.model.MsgWhat
import com.zalnevia.parents.network.KromiseCall
import com.zalnevia.parents.network.ParentsApi
import com.zalnevia.parents.network.manager.UserManager
import com.zalnevia.parents.ui.attendance.AttendanceListActivity
import com.zalnevia.parents.ui.dialog.StudentsSwitchDialog
import com.zalnevia.parents.ui.exam.ExamListActivity
import com.zalnevia.parents.ui.message.LeaveMessageDetailActivity
import com.zalnevia.parents.ui.message.LeaveMessageListActivity
import com.zalnevia.parents.ui.mine.VipServiceActivity
import com.zalnevia.parents.ui.score.ScoreListActivity
import com.zalnevia.parents.ui.task.TaskCompleteActivity
import com.zalnevia.parents.ui.task.TaskListActivity
import com.zalnevia.parents.ui.web.WebViewActivity
import com.zalnevia.parents.widget.swipecard.CardConfig
import com.zalnevia.parents.widget.swipecard.OverLayCardLayoutManager
import com.zalnevia.parents.widget.swipecard.SwipeCallback
import com.zalnevia.widget.BannerLayout
import com.zalnevia.widget.dialog.LoadingDialog
import com.zalnevia.widget.toast.XToast
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

// 首页
class HomeFragment : BaseBarFragment() {

    /**
     * Built on first use from the host activity, so the fragment must be attached by then.
     * onSwitchChild shows it and refresh's finally step dismisses it.
     */
    private val dLoading by lazy {
        LoadingDialog.Builder(activity!!).create()
    }
    /**
     * Looked up on first access, so nothing may read it before the fragment's view exists. refresh
     * writes the student label into it.
     */
    private val tvUserName by lazy { view!!.findViewById<TextView>(R.id.tv_user_name) }
    /**
     * This lookup and the two below search under root on first access.
     */
    private val rvFunc by lazy { root!!.findViewById<View>(R.id.rv_func) as RecyclerView }
    private val rvNotify by lazy { root!!.findViewById<View>(R.id.rv_notify) as RecyclerView }
    private val blBanner by lazy { root!!.findViewById<View>(R.id.vp_ad) as BannerLayout }
    private val adapter: FuncAdapter by lazy { FuncAdapter() }
    /**
     * One click listener serves every card. It tells the fl_view_more button from the card body,
     * then takes the branch of the first non-null field, checked as exam, message, attendance,
     * task, score. View-more opens that kind's list screen; a body click marks the item read and
     * opens its detail.
     */
    private val swipeAdapter: SwipeAdapter by lazy {
        val swipeAdapter = SwipeAdapter()
        swipeAdapter.listener = { view, position ->
            val viewMore = view!!.id == R.id.fl_view_more
            val data = swipeAdapter.data[position]
            if (data.exam != null) {
                //考试
                if (viewMore) {
                    if (checkVip()){
                        startActivity(Intent(activity!!, ExamListActivity::class.java))
                    }
                } else {
                    // The read flag is set before checkVip runs, so an expired member's card is
                    // still marked read when the listener's closing notifyDataSetChanged redraws
                    // the stack.
                    data.exam!!.read = "yes"
                    if (checkVip()){
                        startActivity(Intent(activity!!, WebViewActivity::class.java).withExtras("EXTRA_URL" to data.exam!!.url, "EXTRA_TITLE" to "考试详情"))

                    }
                }
            } else if (data.message != null) {
                //留言
                if (viewMore) {
                    if (checkVip()){
                        startActivity(Intent(activity!!, LeaveMessageListActivity::class.java))
                    }
                } else {
                    data.message!!.isread = "yes"
                    if (checkVip()){
                        startActivity(Intent(activity!!, LeaveMessageDetailActivity::class.java).withExtras("EXTRA_MSG_ID" to data.message!!.msgId))
                    }

                }
            } else if (data.attendance != null) {
                //考勤
                if (viewMore) {
                    if (checkVip()){
                        startActivity(Intent(activity!!, AttendanceListActivity::class.java))
                    }

                } else {
                    // An attendance card without a url neither opens a page nor is marked read.
                    if (data.attendance!!.url != null) {
                        data.attendance!!.read = "yes"
                        if (checkVip()){
                            startActivity(Intent(activity!!, WebViewActivity::class.java).withExtras("EXTRA_URL" to data.attendance!!.url!!, "EXTRA_TITLE" to "考勤详情"))
                        }
                    }
                }
            } else if (data.task != null) {
                //作业任务
                if (viewMore) {
                    if (checkVip()){
                        startActivity(Intent(activity!!, TaskListActivity::class.java))
                    }

                } else {
                    data.task!!.read = "yes"
                    // With no braces, only the startActivity call below is conditional on
                    // checkVip.
                    if (checkVip())
                    // Two ids are passed: the nested task's taskId and the student task's own
                    // taskId.
                    startActivity(Intent(activity!!, TaskCompleteActivity::class.java).withExtras("EXTRA_TASK_ID" to data.task!!.task.taskId, "EXTRA_S_TASK_ID" to data.task!!.taskId))
                }
            } else if (data.score != null) {
                //成绩
                if (viewMore) {
                    if (checkVip()){
                        startActivity(Intent(activity!!, ScoreListActivity::class.java))
                    }

                } else {
                    data.score!!.read = "yes"
                    if (checkVip())
                    startActivity(Intent(activity!!, WebViewActivity::class.java).withExtras("EXTRA_URL" to data.score!!.url, "EXTRA_TITLE" to "成绩详情"))
                }
            }
            swipeAdapter.notifyDataSetChanged()
        }
        swipeAdapter
    }

    override fun getLayoutId(): Int = R.layout.fragment_home

    /**
     * The order in which the six shortcuts are added matters. The click handler and setCount
     * address them by index: 0 attendance, 1 task, 2 score, 3 exam, 4 message, 5 live.
     */
    override fun initData() {
        EventBus.getDefault().register(this)
        setShouldInitImmersionBar(false)
        val data = ArrayList<Func>()
        data.add(Func(R.mipmap.xt_home_icon_checking, "考勤"))
        data.add(Func(R.mipmap.xt_home_icon_operation, "作业"))
        data.add(Func(R.mipmap.xt_home_icon_performance, "成绩"))
        data.add(Func(R.mipmap.xt_home_icon_examination, "考试"))
        data.add(Func(R.mipmap.xt_home_icon_leave, "留言"))
        data.add(Func(R.mipmap.home_icon_live, "直播"))

        rvFunc.adapter = adapter
        adapter.addAll(data)
        // Four columns, so the six shortcuts wrap onto two rows of four and two.
        rvFunc.layoutManager = GridLayoutManager(activity, 4)
        // Positions follow the order added above. The live entry (5) is not gated here, because
        // getLiveUrl applies checkVip only once a url has arrived.
        adapter.listener = { _, position ->
            when (position) {
                0 ->
                    //考勤
                    if (checkVip()){
                        startActivity(Intent(activity!!, AttendanceListActivity::class.java))
                    }

                1 ->
                    //作业
                    if (checkVip()){
                        startActivity(Intent(activity!!, TaskListActivity::class.java))
                    }
                2 ->
                    //成绩
                    if (checkVip())
                    startActivity(Intent(activity!!, ScoreListActivity::class.java))
                3 ->
                    //考试
                    if (checkVip())
                    startActivity(Intent(activity!!, ExamListActivity::class.java))
                4 ->
                    //留言
                    if (checkVip())
                    startActivity(Intent(activity!!, LeaveMessageListActivity::class.java))
                5 -> {

                    getLiveUrl()
                }

            }

        }

        rvNotify.adapter = swipeAdapter

        //ItemTouchHelper
        CardConfig.initConfig(context!!)
        val mLayoutManager = OverLayCardLayoutManager(activity!!)
        rvNotify.layoutManager = mLayoutManager

        //初始化并绑定到RecyclerView
        val swipeCardCallback = SwipeCallback(rvNotify, swipeAdapter, swipeAdapter.data)
        // SwipeCallback is given the adapter together with its data list. ItemTouchHelper then
        // routes swipe gestures on rvNotify to that callback.
        val itemTouchHelper = ItemTouchHelper(swipeCardCallback)
        itemTouchHelper.attachToRecyclerView(rvNotify)
        val tvSwitchStudent = view!!.findViewById<TextView>(R.id.tv_switch_student)
        // The dialog reports a chosen index, and the switch request sends that student's userId.
        // Only on success are the current index and user replaced and MSG_SWITCH_CHILD posted. On
        // failure a toast shows and UserManager is left as it was. The dialog is dismissed as soon
        // as the request starts, without waiting for its result.
        tvSwitchStudent.setOnClickListener {
            //switchStudent
            val dialog = StudentsSwitchDialog.newInstance()
            dialog.isBottomDialog(true)
            dialog.setListener { index ->
                UserManager.switchChildren(UserManager.studentByIndex(index).userId).then {
                    UserManager.currentStudentIndex = index
                    UserManager.user = it
                    MsgWhat.post(MsgWhat.MSG_SWITCH_CHILD)

                }.catch { code, msg ->

                    activity?.let {
                        XToast.danger(it, "切换小孩失败", R.mipmap.common_hint_exclamation_mark)
                    }
                }
                dialog.dismiss()
            }
            dialog.show(fragmentManager, "switch")
        }

        // The switch link shows only for parents with more than one student. This is decided once,
        // inside initData, and not re-evaluated on refresh.
        if (UserManager.user!!.parents!!.students.size > 1) {
            view!!.findViewById<View>(R.id.tv_switch_student).visibility = View.VISIBLE
        } else {
            view!!.findViewById<View>(R.id.tv_switch_student).visibility = View.GONE
        }

    }

    override fun onStart() {
        super.onStart()
        // initData calls setShouldInitImmersionBar(false), and the bar is configured here instead
        // on every start: transparent, with light status-bar icons.
        immersionBar!!.statusBarDarkFont(false).transparentStatusBar().init()

    }

    override fun onResume() {
        super.onResume()
        // Passes true on every resume, so returning from a detail screen reloads cards, banners
        // and badges.
        refresh(true)
    }

    /**
     * Sets the label at once from UserManager, for example name followed by 的 and the
     * relationship, then fetches home data for the current student id. Cards and banners are
     * rebuilt only when visible is true, but badge counts are updated either way. Errors toast the
     * server message.
     */
    fun refresh(visible: Boolean) {
        Log.i("HomeFragment", "" + isVisible)
        tvUserName.text = "${UserManager.currentStudent().name}的${UserManager.currentStudent().student!!.relationship}"
        homeData(UserManager.currentStudentId()).then {
            if (visible) {
                setHomeData(it)
            }
            setCount(it.counts)
        }.catch { code, msg ->
            activity?.let { XToast.danger(it, msg, R.mipmap.common_hint_exclamation_mark) }
        }.finally {
            // The loading dialog is the one shown by a student switch.
            dLoading.dismiss()
        }
    }

    // 登录且会员已过期时跳转到会员服务页，返回 false
    private fun checkVip(): Boolean {
        // A logged-out user passes the check. expire is compared with System.currentTimeMillis, so
        // it is epoch milliseconds. An expire even 1 ms in the past opens VipServiceActivity and
        // returns false.
        if (UserManager.isLogin()) {
            if (UserManager.currentStudent().student!!.expire < System.currentTimeMillis()) {
                startActivity(Intent(activity!!, VipServiceActivity::class.java))
                return false
            }
        }
        return true
    }

    /**
     * Puts each pair into a single Bundle as a String extra; a null value is stored as null. With
     * no pairs the intent is left untouched. The same intent is returned, so it can go straight
     * into startActivity.
     */
    private fun Intent.withExtras(vararg pairs: Pair<String, String?>): Intent {
        if (pairs.isNotEmpty()) {
            val bundle = Bundle()
            for (pair in pairs) {
                bundle.putString(pair.first, pair.second)
            }
            putExtras(bundle)
        }
        return this
    }

    /**
     * Flattens the five notice lists into one card list in a fixed order: messages, scores, exams,
     * attendances, tasks. Each card is keyed by its item's id, and a score uses its exam's examId.
     * A null or empty list adds nothing.
     */
    private fun setHomeData(homeData: HomeData) {

        val data = ArrayList<SwipeData>()
        if (!homeData.messages.isNullOrEmpty()) {
            val list = homeData.messages.map { SwipeData(id = it.msgId, message = it) }
            data.addAll(list)
        }
        if (!homeData.scores.isNullOrEmpty()) {
            val list = homeData.scores.map { SwipeData(id = it.exam.examId, score = it) }
            data.addAll(list)
        }
        if (!homeData.exams.isNullOrEmpty()) {
            val list = homeData.exams.map { SwipeData(id = it.examId, exam = it) }
            data.addAll(list)
        }
        if (!homeData.attendances.isNullOrEmpty()) {
            val list = homeData.attendances.map { SwipeData(id = it.attendanceId, attendance = it) }
            data.addAll(list)
        }
        if (!homeData.stasks.isNullOrEmpty()) {
            val list = homeData.stasks.map { SwipeData(id = it.taskId, task = it) }
            data.addAll(list)
        }
        if (data.isNotEmpty()) {
            rvNotify.visibility = View.VISIBLE
            // isDataChanged decides between a full reload and a redraw in place.
            val change = isDataChanged(data)
            if (change) {
                swipeAdapter.clear()
                swipeAdapter.addAll(data)
                if (data.size > 1) {
                    // Removes the first card and puts it back at index 0, so the order ends
                    // unchanged. The notifyDataSetChanged that follows redraws the stack.
                    swipeAdapter.data.add(0, swipeAdapter.data.removeAt(0))
                    swipeAdapter.notifyDataSetChanged()
                }
            } else {
                // Here isDataChanged has already swapped each card for its same-id copy, so only a
                // redraw is needed.
                swipeAdapter.notifyDataSetChanged()
            }
        } else if (data.isEmpty()) {
            rvNotify.visibility = View.GONE
        }
        //banner
        blBanner.setImageLoader(object : BannerLayout.ImageLoader {
            // Loads each banner image with Glide, showing the same image while loading and on
            // error.
            override fun displayImage(context: Context, path: String, imageView: ImageView) {
                GlideApp
                        .with(imageView.context)
                        .load(path)
                        .placeholder(R.mipmap.common_me_icon_addphotos)
                        .error(R.mipmap.common_me_icon_addphotos)
                        .into(imageView)
            }

        })
        if (!homeData.banners.isNullOrEmpty()) {
            // URLs are set and autoplay starts only while the banner is empty. Later refreshes
            // therefore keep the first set of banners, and the click listener stays bound to that
            // first homeData.
            if (blBanner.banners.isEmpty()) {
                blBanner.setViewUrls(homeData.banners.map { it.cover })
                blBanner.startAutoPlay()
                blBanner.setOnBannerItemClickListener(object : BannerLayout.OnBannerItemClickListener {
                    override fun onItemClick(position: Int) {
                        // position indexes the banners of the homeData captured when the listener
                        // was set. A banner with a null or empty url does nothing.
                        val url = homeData.banners[position].url
                        if (!url.isNullOrEmpty()) {
                            if (checkVip())
                            startActivity(Intent(activity!!, WebViewActivity::class.java).withExtras("EXTRA_URL" to url))
                        }
                    }
                })
            }
        } else {
            // With no banners the carousel is hidden.
            blBanner.visibility = View.GONE
        }
    }

    /**
     * Writes each count into the grid item its type maps to: attandance 0, task 1, score 2, exam
     * 3, message 4, matched on those exact strings. Other types leave the grid alone but still add
     * to sum. For example, attandance 2, message 3 and an unknown type 1 give badges of 2 and 3
     * and a sum of 6.
     */
    private fun setCount(counts: List<Count>?) {
        if (counts != null) {
            var sum = 0
            for (count in counts) {
                sum += count.count
                when (count.type) {
                    "attandance" -> {
                        adapter.data[0].count = count.count
                    }
                    "exam" -> {
                        adapter.data[3].count = count.count
                    }
                    "task" -> {
                        adapter.data[1].count = count.count
                    }
                    "score" -> {
                        adapter.data[2].count = count.count
                    }
                    "message" -> {
                        adapter.data[4].count = count.count
                    }
                }

            }
            adapter.notifyDataSetChanged()
            // The total of every count goes out as the third argument. A null list posts MSG_BADGE
            // with no total.
            MsgWhat.post(MsgWhat.MSG_BADGE, 0, sum)
        } else {
            MsgWhat.post(MsgWhat.MSG_BADGE)
        }
    }


    /**
     * Reports a change when the sizes differ or any new id is missing from the old ids; old [a,b]
     * against new [b,c] is a change. Otherwise it replaces each old card in place with the new
     * card of the same id, keeping the old order, and returns false.
     */
    private fun isDataChanged(data: ArrayList<SwipeData>): Boolean {
        if (data.size != swipeAdapter.data.size) {
            return true
        }
        val oldIds = swipeAdapter.data.map { it.id }
        val newIds = data.map { it.id }
        if (newIds.any { !oldIds.contains(it) }) {
            return true
        }
        (0 until swipeAdapter.data.size).forEach {
            val swipeData = swipeAdapter.data[it]
            val firstOrNull = data.firstOrNull {
                it.id.equals(swipeData.id)
            }
            if (firstOrNull != null)
                swipeAdapter.replace(firstOrNull, it)
        }
        return false
    }

    /**
     * Wraps the Retrofit call in a KromiseCall so callers can chain then, catch and finally.
     */
    private fun homeData(studentId: String): KromiseCall<HomeData> {
        val call = RetrofitClient.getApi(ParentsApi::class.java).getHomeData(studentId)
        return KromiseCall(call)
    }

    /**
     * Asks for the live url of the current student. A null response or url shows a not-enabled
     * toast. Only a present url goes through checkVip before WebViewActivity opens. Request errors
     * toast the server message.
     */
    private fun getLiveUrl() {
        val call = RetrofitClient.getApi(ParentsApi::class.java).getLiveUrl(UserManager.currentStudentId())
        KromiseCall(call).then {
            if (it != null && it.liveUrl != null) {
                if (checkVip())
                startActivity(Intent(activity!!, WebViewActivity::class.java).withExtras("EXTRA_URL" to it.liveUrl, "EXTRA_TITLE" to "直播"))
            } else {
                activity?.let { act ->
                    XToast.danger(act, "该学校未开通直播功能", R.mipmap.common_hint_exclamation_mark)
                }
            }
        }.catch { code, msg ->
            activity?.let { act ->
                XToast.danger(act, msg, R.mipmap.common_hint_exclamation_mark)
            }
        }
    }

    /**
     * Depends on the EventBus registration made in initData and runs on the main thread. It passes
     * isVisible, so a hidden fragment updates the label and badges but not the cards or banners.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSwitchChild(msg: Message) {
        // MSG_SWITCH_CHILD is what the student-switch success path posts after updating
        // UserManager.
        if (msg.what == MsgWhat.MSG_SWITCH_CHILD) {
            dLoading.show("切换中...")
            refresh(isVisible)
        }
    }

    companion object {
        /**
         * Arguments are set only when a bundle is given; with null the fragment keeps its default
         * arguments.
         */
        fun newInstance(args: Bundle? = null): HomeFragment {
            val fragment = HomeFragment()
            args?.let { fragment.arguments = args }
            return fragment
        }
    }
}
