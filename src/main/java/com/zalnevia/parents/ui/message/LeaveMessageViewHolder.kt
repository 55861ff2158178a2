/*
 * Binds one Message into a list row showing who it is addressed to, a subject and head-teacher
 * label when that is a teacher, an unread marker, the content and the creation time. The
 * constructor registers the holder itself as the row's click listener, and onClick passes the
 * current adapter position to the listener lambda supplied by the caller.
 */
package com.zalnevia.parents.ui.message

import android.view.View
import android.widget.TextView
import com.zalnevia.core.utils.dateFormat
import com.zalnevia.parents.R
import com.zalnevia.parents.model.Message
import com.zalnevia.widget.refresh.DataViewHolder
import java.util.Date

class LeaveMessageViewHolder(itemView: View, private val listener: (Int) -> Unit) :
    DataViewHolder<Message>(itemView) {

    private val tvMessageTo: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_message_to) }
    private val tvTitle1: TextView by lazy { itemView.findViewById<TextView>(R.id._tv_title_1) }
    private val tvTitle2: TextView by lazy { itemView.findViewById<TextView>(R.id._tv_title_2) }
    private val tvUnreadCount: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_unread_count) }
    private val tvMessageContent: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_message_content) }
    private val tvDate: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_date) }

    init {
        itemView.setOnClickListener(this)
    }

    override fun bind(data: Message, position: Int) {

        val messageTo: String
        // Only the exact value "teacher" selects the teacher layout; any other object value is
        // shown as addressed to the fixed school label.
        val isTeacher = data.`object` == "teacher"
        messageTo = if (isTeacher) data.accepter.name else "学校"

        tvMessageTo.text = "@$messageTo"
        // Each branch sets both title views' visibility, so a recycled row never keeps labels from
        // the item it showed before; INVISIBLE keeps their layout space.
        if (isTeacher) {
            val user = data.accepter

            tvTitle1.visibility = View.VISIBLE
            // For teacher messages, accepter.teacher and its subjects must be non-null or the !!
            // throws; an empty subject list gives an empty title, otherwise only the first subject
            // is shown.
            tvTitle1.text = if (user.teacher?.subjects!!.isNotEmpty()) user.teacher?.subjects!![0].name else ""
            if (user.teacher!!.director) {
                tvTitle2.text = "班主任"
                tvTitle2.visibility = View.VISIBLE
            } else {
                tvTitle2.visibility = View.INVISIBLE
            }
        } else {
            tvTitle1.visibility = View.INVISIBLE
            tvTitle2.visibility = View.INVISIBLE
        }

        if (!data.isRead) {
            tvUnreadCount.visibility = View.VISIBLE
        } else {
            tvUnreadCount.visibility = View.INVISIBLE
        }


        tvMessageContent.text = data.content

        // createTime is read as epoch milliseconds; the year is left out of the date text only
        // when it matches the current year.
        val isCurrentYear = Date().year == Date(data.createTime).year
        if (isCurrentYear) {
            tvDate.text = data.createTime.dateFormat("MM/dd HH:mm")
        } else {
            tvDate.text = data.createTime.dateFormat("yyyy/MM/dd HH:mm")
        }
    }

    override fun onClick(v: View?) {
        listener.invoke(adapterPosition)
    }
}
