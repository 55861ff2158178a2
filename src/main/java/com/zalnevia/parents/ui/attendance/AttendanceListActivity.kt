/*
 * Shows the attendance records for one chosen day and lets the user switch days and open a
 * record's detail page. The manager holds the selected date, and its callback fills and reveals
 * the notice bar. The presenter connects that manager to the swipe layout and the adapter and
 * loads the list through it. The date picker writes the new date into the manager before asking
 * the presenter to refresh. Tapping a row opens the row's url in a web view, unless a logged-in
 * student's service has expired, in which case the VIP page opens.
 */
package com.zalnevia.parents.ui.attendance

import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView

import com.bigkoo.pickerview.TimePickerView
import com.zalnevia.core.utils.dateFormat
import com.zalnevia.parents.R
import com.zalnevia.parents.app.BaseActivity
import com.zalnevia.parents.app.components.ListPresenter
import com.zalnevia.parents.model.Attendance
import com.zalnevia.parents.model.Student
import com.zalnevia.parents.network.manager.AttendanceManager
import com.zalnevia.parents.network.manager.UserManager
import com.zalnevia.parents.ui.mine.VipServiceActivity
import com.zalnevia.parents.ui.web.WebViewActivity
import com.zalnevia.widget.refresh.DefaultRecyclerAdapter
import com.zalnevia.widget.refresh.Divider
import com.zalnevia.widget.refresh.SwipeRecyclerView

import java.util.Calendar
import java.util.Date

/**
 * 考勤列表
 */
class AttendanceListActivity : BaseActivity() {

    val tvNotice: TextView by lazy { findViewById(R.id.tv_notice) as TextView }
    val clPublic: ConstraintLayout by lazy { findViewById(R.id.cl_public) as ConstraintLayout }

    private val tvSelectDate: TextView by lazy { findViewById(R.id.tv_select_date) as TextView }
    private val swipeRecycler: SwipeRecyclerView by lazy { findViewById(R.id.swipe_recycler) as SwipeRecyclerView }

    val adapter: DefaultRecyclerAdapter<Attendance> by lazy {
        // Each row holder gets a click callback that receives the row position. A row whose url is
        // null ignores the tap.
        DefaultRecyclerAdapter({ inflater, parent, _ ->
            AttendanceViewHolder(inflater.inflate(R.layout.item_attendance, parent, false), { position ->
                // A row being removed or rebound reports no position (-1).
                if (position >= 0 && adapter.data[position].url != null) startUrl(adapter.data[position].url!!, "考勤详情")
            })
        })
    }

    private val manager by lazy {
        // This callback is the only place in this class that makes the notice bar visible, and it
        // puts the text it is given into that bar.
        AttendanceManager({
            clPublic.visibility = View.VISIBLE
            tvNotice.text = it
        })
    }
    private val presenter: ListPresenter<Attendance> by lazy {
        // The builder's result is forced non-null with !!. The list is configured with an
        // empty-state hint, an error image and isLoadEnable(false).
        ListPresenter.Builder<Attendance>(this).manager(manager).layout(swipeRecycler)
                .adapter(adapter).emptyHint("暂时没有任何考勤哦!")
                .errorImageRes(R.mipmap.common_illustration_02).isLoadEnable(false).build()!!
    }

    override fun onInitView() {
        super.onInitView()
        titleLayout!!.apply {
            setTitle("考勤列表")
            setImageResId(R.mipmap.common_nav_icon_back)
            setOnBackClickListener { finish() }
        }

        // The notice bar starts hidden and appears only after the manager reports a notice.
        clPublic.visibility = View.GONE

        swipeRecycler.setAdapter(adapter)

        swipeRecycler.recyclerView.addItemDecoration(Divider(this, 13, 0, 0, 0))
        // A TextView must be selected for marquee scrolling to run if the layout uses it.
        tvNotice.isSelected = true
        // The label is built from the manager's date, so it matches whatever day the list loads
        // for.
        tvSelectDate.text = manager.date.dateFormat("yyyy/MM/dd")
        (findViewById(R.id.ll_select_data) as View).setOnClickListener {
            selectDate()
        }
    }

    override fun onInitData() {
        super.onInitData()
        // Runs the first load for the manager's initial date.
        presenter.refresh()
    }

    override fun getLayoutId(): Int = R.layout.activity_attendance_list

    private fun selectDate() {
        val color = ContextCompat.getColor(this, R.color.c1)
        val calendar = Calendar.getInstance()
        // Wrapping the manager's date in a Date opens the picker on the currently selected day.
        calendar.time = Date(manager.date)

        // The flag array shows only the year, month and day columns and hides the three time
        // columns.
        val timePicker = TimePickerView.Builder(this,
                TimePickerView.OnTimeSelectListener { date, _ ->
                    tvSelectDate.text = date.time.dateFormat("yyyy/MM/dd")
                    // The date is stored before refresh() so that the reload uses the new day.
                    manager.date = date.time
                    presenter.refresh()
                }).setType(booleanArrayOf(true, true, true, false, false, false))
                .setLabel("年", "月", "日", "时", "分", "").isCenterLabel(false)
                .setDate(calendar).setCancelColor(color)
                .setSubmitColor(color).setTitleColor(color).setDecorView(null).build()
        timePicker.show()
    }

    /**
     * Opens the url in the web view; a logged-in student whose service has expired is sent to the VIP page instead.
     */
    fun startUrl(url: String, title: String) {
        // The web view reads the url and the title as string extras under these two keys.
        val pairs = arrayOf("EXTRA_URL" to url, "EXTRA_TITLE" to title)
        if (UserManager.isLogin()) {
            val student: Student = UserManager.currentStudent().student!!
            // The expiry is compared with the current time in milliseconds. A value equal to now
            // still counts as valid. Logged-out users skip this check.
            if (student.expire < System.currentTimeMillis()) {
                startActivity(Intent(this, VipServiceActivity::class.java))
                return
            }
        }
        val intent = Intent(this, WebViewActivity::class.java)
        if (pairs.isNotEmpty()) {
            val bundle = Bundle()
            for (pair in pairs) {
                bundle.putString(pair.first, pair.second)
            }
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }
}
