/*
 * Renders one task row in a list: the creation time, an optional status label, the subject icon,
 * the task title, the deadline and an unread badge. The bind method sets every view from an STask
 * each time the row is reused. A click on the whole row goes to onClick, which passes the view and
 * the row's current adapter position to the listener given by the owner.
 */
package com.zalnevia.parents.ui.task

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalnevia.core.utils.dateFormat
import com.zalnevia.parents.R
import com.zalnevia.parents.model.STask
import com.zalnevia.widget.refresh.DataViewHolder
import java.util.Date

/**
 * The listener receives the clicked view and the adapter position read at the moment of the click,
 * not the position given to bind.
 */
class TaskViewHolder(
        itemView: View,
        private val listener: (View?, Int) -> Unit
) : DataViewHolder<STask>(itemView) {

    /**
     * Each view is looked up on first access and then cached, so rebinding a recycled row does not
     * repeat the findViewById calls.
     */
    private val tvDate: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_date) }
    private val tvStatusUnCheck: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_status_un_check) }
    private val tvStatusUnFix: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_status_un_fix) }
    private val tvStatusComplete: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_status_complete) }
    private val ivSubjectIcon: ImageView by lazy { itemView.findViewById<ImageView>(R.id.iv_subject_icon) }
    private val tvTaskName: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_task_name) }
    private val tvDeadLine: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_dead_line) }
    private val vReadBadge: View by lazy { itemView.findViewById<View>(R.id.v_read_badge) }

    init {
        // The holder is the row's click listener, so a tap anywhere on the row ends in onClick.
        itemView.setOnClickListener(this)
    }

    override fun bind(data: STask, position: Int) {
        // The year is left out for tasks from the current year
        if (Date().year == Date(data.task.time).year) {
            tvDate.text = data.task.time.dateFormat("MM/dd HH:mm")
        } else {
            tvDate.text = data.task.time.dateFormat("yyyy/MM/dd HH:mm")
        }
        // Only online tasks show a status. For each of the four known status values, exactly one
        // of the three labels is made visible. "unsubmit" reuses the un-check label with its own
        // text.
        if (data.task.isOnline)
            when (data.status) {
                "modify" -> {
                    tvStatusUnCheck.visibility = View.VISIBLE
                    tvStatusUnFix.visibility = View.INVISIBLE
                    tvStatusComplete.visibility = View.INVISIBLE
                    tvStatusUnCheck.text = "待批改"
                }
                "revise" -> {
                    tvStatusUnCheck.visibility = View.INVISIBLE
                    tvStatusUnFix.visibility = View.VISIBLE
                    tvStatusComplete.visibility = View.INVISIBLE
                    tvStatusUnFix.text = "待订正"
                }
                "complete" -> {
                    tvStatusUnCheck.visibility = View.INVISIBLE
                    tvStatusUnFix.visibility = View.INVISIBLE
                    tvStatusComplete.visibility = View.VISIBLE
                    tvStatusComplete.text = "已完成"
                }
                "unsubmit" -> {
                    tvStatusUnCheck.visibility = View.VISIBLE
                    tvStatusUnCheck.text = "待提交"
                    tvStatusUnFix.visibility = View.INVISIBLE
                    tvStatusComplete.visibility = View.INVISIBLE
                }
            }
        else {
            // Offline tasks hide all three labels. INVISIBLE still keeps their layout space, so
            // the row height does not change.
            tvStatusUnCheck.visibility = View.INVISIBLE
            tvStatusUnFix.visibility = View.INVISIBLE
            tvStatusComplete.visibility = View.INVISIBLE
        }
        ivSubjectIcon.setImageResource(data.task.subjectIcon)
        // A task with a null or blank name is titled by its subject followed by a fixed suffix.
        tvTaskName.text = if (data.task.name != null && !data.task.name.isNullOrBlank())
            data.task.name
        else
            data.task.subject + "作业"
        tvDeadLine.text = "截止时间: ${data.task.deadline.dateFormat("yyyy/MM/dd HH:mm")}"

        // The badge shows only while the task is unread, and GONE removes its space once the task
        // has been read.
        if (data.isRead) {
            vReadBadge.visibility = View.GONE
        } else {
            vReadBadge.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        listener(v, adapterPosition)
    }

}
