/*
 * Binds one Func to an icon, a name and a count badge. It also forwards clicks on the whole row to
 * the callback passed in. Clicks reach the callback with the holder's current adapter position.
 */
package com.zalnevia.parents.ui.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalnevia.parents.R
import com.zalnevia.widget.refresh.DataViewHolder

class FuncViewHolder(itemView:View,private val listener: ((View?, Int) -> Unit)?):
        DataViewHolder<Func>(itemView), View.OnClickListener {
    private val ivIcon: ImageView = itemView.findViewById(R.id.iv_func_icon)!!
    private val tvName: TextView = itemView.findViewById(R.id.tv_func_name)!!
    private val tvNum: TextView = itemView.findViewById(R.id.tv_msg_num)!!

    init {
        itemView.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The position is read when the click happens, not the one given to bind, so it follows
        // later moves of the item.
        listener?.invoke(v,adapterPosition)
    }

    override fun bind(data: Func, position: Int) {
        ivIcon.setImageResource(data.icon)
        tvName.text=data.name
        // Only a positive count shows the badge, e.g. 3 shows "3". Zero or a negative count hides
        // it.
        if(data.count>0){
            tvNum.visibility=View.VISIBLE
            tvNum.text=data.count.toString()
        }else{
            // INVISIBLE keeps the badge's space, so the row's layout does not shift when the count
            // drops to zero.
            tvNum.visibility=View.INVISIBLE
        }
    }
}
