/*
 * Shows one correction record from an STask in a list row: the modify time after a fixed label,
 * and the opinion text beneath it.
 */
package com.zalnevia.parents.ui.task

import android.view.View
import android.widget.TextView

import com.zalnevia.core.utils.dateFormat
import com.zalnevia.parents.R
import com.zalnevia.parents.model.STask
import com.zalnevia.widget.refresh.DataViewHolder

class OptionViewHolder(itemView: View) : DataViewHolder<STask>(itemView) {
    private val tvDate: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_options_time) }
    private val tvContent: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_options_content) }

    override fun bind(data: STask, position: Int) {
        // The pattern "MM/dd HH:mm" drops the year and seconds from the shown time.
        val formatDate = data.modifyTime.dateFormat("MM/dd HH:mm")
        tvDate.text = "批改时间: $formatDate"
        tvContent.text = data.opinion
    }

    override fun onClick(v: View?) {

    }
}
