/*
 * Binds one notice-category row: an icon chosen by category, the title, an unread badge, the
 * latest content and the publish time. Taps are reported by adapter position through the
 * constructor's listener.
 */
package com.zalnevia.parents.ui.notify

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zalnevia.core.utils.dateFormat
import com.zalnevia.parents.R
import com.zalnevia.parents.model.Notice
import com.zalnevia.widget.refresh.DataViewHolder

class NotifyTypeViewHolder(itemView: View, private val listener: (Int) -> Unit) : DataViewHolder<Notice>(itemView), View.OnClickListener {
    init {
        itemView.setOnClickListener(this)
    }

    private val ivNotifyIcon by lazy { itemView.findViewById<ImageView>(R.id.iv_notify_icon) }
    private val tvUnreadCount by lazy { itemView.findViewById<TextView>(R.id.tv_notify_count) }
    private val tvNotifyType by lazy { itemView.findViewById<TextView>(R.id.tv_notify_type) }
    private val tvNotifyContent by lazy { itemView.findViewById<TextView>(R.id.tv_notify_content) }
    private val tvPublishTime by lazy { itemView.findViewById<TextView>(R.id.tv_publish_time) }

    override fun onClick(v: View?) {
        // adapterPosition can be -1 (NO_POSITION) while a layout update is pending, and that value
        // is passed on unchanged.
        listener(adapterPosition)
    }

    override fun bind(data: Notice, position: Int) {
        val logoId = when (data.type) {
            "teacher" -> R.mipmap.message_icon_teacher
            "school" -> R.mipmap.message_icon_school
            else -> R.mipmap.message_icon_platform
        }
        ivNotifyIcon.setImageResource(logoId)
        tvNotifyType.text = data.notifyType
        // read holds the unread count: 1 to 99 shows the number (e.g. 7 shows "7"), 100 or more
        // shows "···", and zero or less hides the badge.
        if (data.read > 0) {
            tvUnreadCount.visibility = View.VISIBLE
            tvUnreadCount.text = if (data.read < 100) "${data.read}" else "···"
        } else {
            tvUnreadCount.visibility = View.INVISIBLE
        }

        tvNotifyContent.text = data.content

        if (data.noticeTime > 0) {
            tvPublishTime.visibility = View.VISIBLE
            tvPublishTime.text = data.noticeTime.dateFormat("yyyy/MM/dd HH:mm", true)
        } else {
            // INVISIBLE rather than GONE keeps the time's space in the row layout when noticeTime
            // is zero or negative.
            tvPublishTime.visibility = View.INVISIBLE
        }
    }

}
