/*
 * Fills the header row for a student's submission: the student's name with a fixed suffix, the
 * submission time as month/day hour:minute, and one of three status markers. A completed task
 * shows its score, a task marked for revision shows the fix marker, and a modified task shows the
 * check marker.
 */
package com.zalnevia.parents.ui.task

import android.view.View
import android.widget.TextView

import com.zalnevia.core.utils.dateFormat
import com.zalnevia.parents.R
import com.zalnevia.parents.model.STask
import com.zalnevia.widget.refresh.DataViewHolder

class StudentTaskInfoViewHolder(itemView: View) : DataViewHolder<STask>(itemView) {
    private val tvStudentInfo: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_student_name) }
    private val tvSubmitTime: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_submit_time) }
    private val tvScore: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_score) }
    private val tvStatusFix: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_task_status_fix) }
    private val tvStatusCheck: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_status_for_check) }

    override fun bind(data: STask, position: Int) {
        tvStudentInfo.text = data.student.name.plus("的作业")
        val formatDate = data.submitTime.dateFormat("MM/dd HH:mm")
        tvSubmitTime.text = "提交时间: $formatDate"
        if (data.isComplete) {
            tvScore.visibility = View.VISIBLE
            tvScore.text = data.score.toString()
            tvStatusFix
            tvStatusFix.visibility = View.INVISIBLE
            tvStatusCheck.visibility = View.INVISIBLE
        }

        // These checks are separate ifs with no else, so when several flags are true the last
        // matching block wins: isModify overrides isRevise, which overrides isComplete.
        if (data.isRevise) {
            tvStatusFix.visibility = View.VISIBLE
            tvScore.visibility = View.INVISIBLE
            tvStatusCheck.visibility = View.INVISIBLE
        }

        if (data.isModify) {
            tvStatusFix.visibility = View.INVISIBLE
            tvScore.visibility = View.INVISIBLE
            tvStatusCheck.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
    }
}
