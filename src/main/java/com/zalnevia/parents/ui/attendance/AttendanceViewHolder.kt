/*
 * Binds one Attendance record to a list row. It shows the update time and period name, and uses
 * the attendance text to choose between the normal and abnormal labels. It hides the top timeline
 * segment on the first row. Tapping the row passes the holder's adapter position to the listener
 * given to the constructor.
 */
package com.zalnevia.parents.ui.attendance

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.zalnevia.core.utils.dateFormat
import com.zalnevia.parents.R
import com.zalnevia.parents.model.Attendance
import com.zalnevia.widget.refresh.DataViewHolder

class AttendanceViewHolder(
    itemView: View,
    private val listener: (Int) -> Unit
) : DataViewHolder<Attendance>(itemView), View.OnClickListener {

    /**
     * Each view is looked up once per holder, on first use, and reused on later binds.
     */
    private val tvDate by lazy {
        itemView.findViewById<TextView>(R.id.tv_date)
    }
    private val tvPeriod by lazy {
        itemView.findViewById<TextView>(R.id.tv_attendance_type)
    }
    private val tvAttendanceNormal by lazy {
        itemView.findViewById<TextView>(R.id.tv_attendance_normal)
    }
    private val tvAttendanceAbnormal by lazy {
        itemView.findViewById<TextView>(R.id.tv_attendance_abnormal)
    }
    private val tvAttendanceTime by lazy {
        itemView.findViewById<TextView>(R.id.tv_attendance_time)
    }
    private val vTimeLineTop by lazy {
        itemView.findViewById<View>(R.id.v_time_line_top)
    }
    private val vTimeLineLast by lazy {
        itemView.findViewById<View>(R.id.v_time_line_last)
    }

    init {
        itemView.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The position is read at click time, so it matches the row's current place in the adapter
        // rather than the position from the last bind.
        listener(adapterPosition)
    }

    @SuppressLint("SetTextI18n")
    override fun bind(data: Attendance, position: Int) {
        tvDate.text = dateFormat(data.updateTime, "HH:mm:ss")
        tvPeriod.text = data.periodName
        // Only an exact match of "正常" shows the punch time. Any other non-empty text goes into the
        // abnormal label, and empty text hides both labels.
        when {
            data.attendanceText == "正常" -> {
                val time = dateFormat(data.punchTime, "HH:mm:ss")
                tvAttendanceTime.text = "打卡时间 $time"
                tvAttendanceNormal.visibility = View.VISIBLE
                // INVISIBLE rather than GONE keeps the label's space, so the row layout stays the
                // same in every state.
                tvAttendanceAbnormal.visibility = View.INVISIBLE
            }
            data.attendanceText != "" -> {
                tvAttendanceNormal.visibility = View.INVISIBLE
                tvAttendanceAbnormal.visibility = View.VISIBLE
                tvAttendanceAbnormal.text = data.attendanceText
                tvAttendanceTime.text = "未打卡"
            }
            else -> {
                tvAttendanceNormal.visibility = View.INVISIBLE
                tvAttendanceAbnormal.visibility = View.INVISIBLE
                tvAttendanceTime.text = "未打卡"
            }
        }
        // Both branches set the visibility because a recycled holder would otherwise keep the
        // value from its previous row.
        if(position == 0) {
            vTimeLineTop.visibility = View.INVISIBLE
        } else {
            vTimeLineTop.visibility = View.VISIBLE
        }
    }
}
