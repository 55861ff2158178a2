/*
 * Row that shows or hides print and preview actions. A tap on print reports 0 to the listener and
 * a tap on preview reports 1. bind() opens or collapses the row according to ToggleInfo.isOpen.
 */
package com.zalnevia.parents.ui.task

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalnevia.parents.R
import com.zalnevia.widget.refresh.DataViewHolder

class TaskOperationViewHolder(itemView: View, private val listener: (Int) -> Unit) :
    DataViewHolder<ToggleInfo>(itemView),
    View.OnClickListener {


    private val tvPrint by lazy { itemView.findViewById<TextView>(R.id.tv_print_task) }
    private val tvPreview by lazy { itemView.findViewById<TextView>(R.id.tv_preview_task) }

    init {
        tvPreview.setOnClickListener(this)
        tvPrint.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Clicks from any other view id do nothing.
        when(v!!.id){
            R.id.tv_print_task->listener(0)
            R.id.tv_preview_task->listener(1)
        }
    }


    override fun bind(data: ToggleInfo, position: Int) {
        if(data.isOpen){
            // The height must be set back explicitly because a recycled holder keeps the zero
            // height from an earlier collapse.
            itemView.layoutParams.height  = ViewGroup.LayoutParams.WRAP_CONTENT
            itemView.visibility = View.VISIBLE
        }else{
            // Setting the height to zero and the visibility to GONE collapses the row so it takes
            // up no space.
            itemView.layoutParams.height =0
            itemView.visibility = View.GONE
        }
    }
}
