/*
 * Fills one reply row from a reply paired with its User. The row is labelled "我" when utype is
 * "parents", and otherwise with the user's name followed by 回复. The time drops the year when it
 * falls in the current year, and the content is shown as is.
 */
package com.zalnevia.parents.ui.message

import android.view.View
import android.widget.TextView
import com.zalnevia.core.utils.dateFormat
import com.zalnevia.parents.R
import com.zalnevia.parents.model.MReply
import com.zalnevia.parents.model.User
import com.zalnevia.widget.refresh.DataViewHolder
import java.util.Date

class LeaveMessageReplyViewHolder(itemView: View) : DataViewHolder<Pair<MReply, User>>(itemView) {
    private val tvReplier: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_replier) }
    private val tvReplyDate: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_reply_date) }
    private val tvReplyContent: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_reply_content) }
    override fun bind(data: Pair<MReply, User>, position: Int) {
        tvReplier.text = if (data.first.utype == "parents") "我" else "${data.second.name}回复"
        // Date.year is offset from 1900 on both sides, so comparing them still matches calendar
        // years. The same year uses the "MM/dd HH:mm" pattern, and any other year adds "yyyy/".
        tvReplyDate.text = if (Date().year == Date(data.first.createTime).year) data.first.createTime.dateFormat("MM/dd HH:mm") else data.first.createTime.dateFormat("yyyy/MM/dd HH:mm")
        tvReplyContent.text = data.first.content
    }

    /**
     * Tapping a reply row does nothing.
     */
    override fun onClick(v: View?) {
    }
}
