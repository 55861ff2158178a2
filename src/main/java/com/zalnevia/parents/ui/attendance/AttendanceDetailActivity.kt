/*
 * Shows the details of one attendance record. onInitView sets up the title bar, whose back action
 * finishes the activity. onInitData reads the record id from the launching intent, requests the
 * record through the parents API wrapped in a KromiseCall, and fills the text views on success or
 * shows the error message as a toast on failure. Views are looked up lazily on first access, so no
 * view may be touched before the content view holds these ids.
 */
package com.zalnevia.parents.ui.attendance

import android.widget.LinearLayout
import android.widget.TextView
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.core.utils.dateFormat
import com.zalnevia.parents.R
import com.zalnevia.parents.app.BaseActivity
import com.zalnevia.parents.model.Attendance
import com.zalnevia.parents.network.KromiseCall
import com.zalnevia.parents.network.ParentsApi
import org.jetbrains.anko.toast

/**
 * 考勤详情
 */
class AttendanceDetailActivity : BaseActivity() {

    private val tvAttendancePeriod by lazy { findViewById(R.id.tv_attendance_period) as TextView }
    private val tvAttendanceInfo by lazy { findViewById(R.id.tv_attendance_info) as TextView }
    private val tvPunchInfo by lazy { findViewById(R.id.tv_punch_info) as TextView }
    private val tvPunchTime by lazy { findViewById(R.id.tv_punch_time) as TextView }
    private val llAttendanceAbnormalInfo by lazy { findViewById(R.id.ll_attendance_abnormal_info) as LinearLayout }
    private val tvAbnormalTime by lazy { findViewById(R.id.tv_abnormal_time) as TextView }
    private val tvLength by lazy { findViewById(R.id.tv_length) as TextView }
    private val tvRemark by lazy { findViewById(R.id.tv_remark) as TextView }


    companion object {
        /**
         * Intent extra key that callers set to the attendance id; onInitData reads it as a string.
         */
        const val EXTRA_ATTENDANCE_ID = "extra_attendance_id"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_attendance_detail
    }

    override fun onInitView() {
        super.onInitView()
        // The !! throws if titleLayout is still null when this runs.
        titleLayout!!.apply {
            setTitle("考勤详情")
            setImageResId(R.mipmap.common_nav_icon_back)
            setOnBackClickListener { finish() }
        }

    }

    override fun onInitData() {
        super.onInitData()
        val attendanceId = intent.getStringExtra(EXTRA_ATTENDANCE_ID)
        getAttendanceDetail(attendanceId)
                .then {
                    tvAttendancePeriod.text = it.periodName
                    // Wraps the status text in brackets, so "Late" shows as "[Late]".
                    tvAttendanceInfo.text = "[" + it.attendanceText + "]"
                    tvPunchInfo.text = it.punchText
                    tvPunchTime.text = it.punchTime.dateFormat("MM/dd HH:mm:ss")
                }
                .catch { _, msg ->
                    toast(msg)
                }

    }

    /**
     * Only builds the request; the then and catch chain in onInitData receives the result.
     */
    private fun getAttendanceDetail(attendanceId: String): KromiseCall<Attendance> {
        val call = RetrofitClient.getApi(ParentsApi::class.java)
                .attendanceDetail(attendanceId)
        return KromiseCall(call)
    }
}
