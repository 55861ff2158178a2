/*
 * Binds one Exam to a list row, filling in its type, update time, name and date range and toggling
 * the unread badge. The whole row is the click target, and each click is passed to the listener
 * given at construction along with the row's current adapter position.
 */
package com.zalnevia.parents.ui.exam

import android.view.View
import android.widget.TextView

import com.zalnevia.core.utils.dateFormat
import com.zalnevia.parents.R
import com.zalnevia.parents.model.Exam
import com.zalnevia.widget.refresh.DataViewHolder

class ExamViewHolder(itemView: View, private var listener: (View, Int) -> Unit) :
    DataViewHolder<Exam>(itemView), View.OnClickListener {

    /**
     * View lookups are lazy, so each happens once, on first bind.
     */
    private val tvExamType by lazy { itemView.findViewById<TextView>(R.id.tv_exam_type) }
    private val tvDate by lazy { itemView.findViewById<TextView>(R.id.tv_date) }
    private val tvExamName by lazy { itemView.findViewById<TextView>(R.id.tv_exam_name) }
    private val tvExamDate by lazy { itemView.findViewById<TextView>(R.id.tv_exam_date) }
    private val vReadBadge by lazy { itemView.findViewById<View>(R.id.v_read_badge) }

    init {
        itemView.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // adapterPosition can be -1 while the row is being removed or rebound, so the listener
        // must check it before indexing.
        listener(view!!, adapterPosition)
    }

    override fun bind(data: Exam, position: Int) {
        tvExamType.text = data.getTypeName()
        tvDate.text = data.updateTime.dateFormat("MM/dd HH:mm")
        tvExamName.text = data.name
        val begin = data.beginTime.dateFormat("MM/dd")
        val end = data.endTime.dateFormat("MM/dd")
        // For example, a beginTime in March 1 and an endTime on March 5 produce "考试时间:
        // 03/01-03/05".
        tvExamDate.text = "考试时间: $begin-$end"
        if (false == data.isRead()) {
            vReadBadge.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
            // between read and unread.
            vReadBadge.visibility = View.INVISIBLE
        }
    }
}
