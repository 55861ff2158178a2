/*
 * Draws the expand or collapse row of the task list from a ToggleInfo. bind switches the label
 * text, turns the arrow icon and shows or hides the top divider. A click on the row calls the
 * listener with no arguments, so the owner must flip the state itself.
 */
package com.zalnevia.parents.ui.task

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalnevia.parents.R
import com.zalnevia.widget.refresh.DataViewHolder

class ToggleViewHolder(
        itemView: View,
        private val listener: () -> Unit
) : DataViewHolder<ToggleInfo>(itemView) {

    private val tvToggleStatus: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_toggle_status) }
    private val ivToggle: ImageView by lazy { itemView.findViewById<ImageView>(R.id.iv_toggle_status) }
    private val vTopLine: View by lazy { itemView.findViewById<View>(R.id.v_line_top) }

    init {
        itemView.setOnClickListener(this)
    }

    override fun bind(data: ToggleInfo, position: Int) {
        if (data.isOpen) {
            tvToggleStatus.text = "收起内容"
            // The open state turns the arrow 180 degrees and shows the divider line. The closed
            // state resets the arrow to 0 degrees and hides the line.
            ivToggle.rotation = 180F
            vTopLine.visibility = View.VISIBLE
        } else {
            tvToggleStatus.text = "展开内容"
            ivToggle.rotation = 0F
            vTopLine.visibility = View.INVISIBLE
        }
    }

    override fun onClick(v: View?) {
        // Forwards the tap only, and leaves the ToggleInfo unchanged.
        listener()
    }

}
