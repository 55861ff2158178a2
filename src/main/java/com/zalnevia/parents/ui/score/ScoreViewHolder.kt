/*
 * Binds one SScore to a list row and reports taps. bind fills in the exam type, total, name and
 * formatted update time, and shows or hides the unread badge. The click listener registered in
 * init passes the row's adapter position to the callback supplied by the list.
 */
package com.zalnevia.parents.ui.score

import android.view.View
import android.widget.TextView
import com.zalnevia.core.utils.dateFormat
import com.zalnevia.parents.R
import com.zalnevia.parents.model.SScore
import com.zalnevia.widget.refresh.DataViewHolder

class ScoreViewHolder(itemView: View, private val listener: (Int) -> Unit) :
    DataViewHolder<SScore>(itemView),
    View.OnClickListener {

    /**
     * Each view is looked up in itemView on first use, which is the first bind.
     */
    private val tvExamType by lazy { itemView.findViewById<TextView>(R.id.tv_exam_type) }
    private val tvTotalScore by lazy { itemView.findViewById<TextView>(R.id.tv_total_score) }
    private val tvExamName by lazy { itemView.findViewById<TextView>(R.id.tv_exam_name) }
    private val tvDate by lazy { itemView.findViewById<TextView>(R.id.tv_exam_date) }
    private val vReadBadge by lazy { itemView.findViewById<View>(R.id.v_read_badge) }

    init {
        itemView.setOnClickListener(this)
    }

    override fun bind(data: SScore, position: Int) {
        tvExamType.text = data.exam.getTypeName()
        tvTotalScore.text = "总分 ${data.total}"
        tvExamName.text = data.exam.name
        tvDate.text = data.exam.updateTime.dateFormat("MM/dd HH:mm")
        // The badge shows only while isRead is false.
        if (data.isRead) {
            vReadBadge.visibility = View.GONE
        } else {
            vReadBadge.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) = listener(adapterPosition)
}
