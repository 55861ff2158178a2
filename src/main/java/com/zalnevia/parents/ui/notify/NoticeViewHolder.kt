/*
 * Binds one notice item in a list; a click on the card reports this holder's adapter position to
 * the listener passed in. bind picks the avatar and sender name from the notice type, and for
 * teacher notices only also the subject and title. It then sets the reply-needed label and the
 * unread badge. Every visibility is set on both branches, so a recycled holder does not keep state
 * from its previous item.
 */
package com.zalnevia.parents.ui.notify

import android.view.View
import android.widget.TextView

import com.zalnevia.core.loader.GlideApp
import com.zalnevia.core.utils.dateFormat
import com.zalnevia.parents.R
import com.zalnevia.parents.model.UNotice
import com.zalnevia.widget.CircleImageView
import com.zalnevia.widget.refresh.DataViewHolder

class NoticeViewHolder(itemView: View, private val listener: (Int) -> Unit) : DataViewHolder<UNotice>(itemView) {
    private val tvDate by lazy { itemView.findViewById<TextView>(R.id.tv_notify_time) }
    private val civAvatar by lazy { itemView.findViewById<CircleImageView>(R.id.civ_avatar) }
    private val tvUserName by lazy { itemView.findViewById<TextView>(R.id.tv_user_name) }
    private val tvSubject by lazy { itemView.findViewById<TextView>(R.id.tv_subject) }
    private val tvTeacherTitle by lazy { itemView.findViewById<TextView>(R.id.tv_teacher_title) }
    private val tvReplyStatus by lazy { itemView.findViewById<TextView>(R.id.tv_reply_status) }
    private val tvNotifyContent by lazy { itemView.findViewById<TextView>(R.id.tv_notify_content) }
    private val vReadBadge by lazy { itemView.findViewById<View>(R.id.v_read_badge) }

    init {
        // Clicks are taken from the card view only, not from the whole item view, and routed to
        // onClick on this holder.
        itemView.findViewById<View>(R.id.cv_notice).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // adapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being removed,
        // and that value is passed through unchanged.
        listener(adapterPosition)
    }

    override fun bind(data: UNotice, position: Int) {
        tvDate.text = data.notice.noticeTime.dateFormat("MM/dd HH:mm")

        // Subject and title are shown only for "teacher"; the teacher branch below may hide the
        // title again.
        if (data.notice.type != "teacher") {
            tvSubject.visibility = View.INVISIBLE
            tvTeacherTitle.visibility = View.INVISIBLE
        } else {
            tvSubject.visibility = View.VISIBLE
            tvTeacherTitle.visibility = View.VISIBLE
        }

        when (data.notice.type) {
            "school" -> {
                civAvatar.setImageResource(R.mipmap.message_icon_school)
                tvUserName.text = "学校"
            }
            "teacher" -> {
                GlideApp.with(civAvatar.context).load(data.notice.teacher!!.portrait)
                        .placeholder(R.mipmap.me_icon_camera02)
                        .error(R.mipmap.me_icon_camera02)
                        .into(civAvatar)
                tvUserName.text = data.notice.teacher!!.name
                // Takes the first subject only; an empty subjects list throws here.
                tvSubject.text = data.notice.teacher!!.teacher!!.subjects[0].name
                // director is checked first, so a teacher flagged as both director and registrar
                // gets the director title.
                if (data.notice.teacher!!.teacher!!.director) {
                    tvTeacherTitle.text = "班主任"
                } else if (data.notice.teacher!!.teacher!!.registrar) {
                    tvTeacherTitle.text = "年段长"
                } else {
                    tvTeacherTitle.visibility = View.INVISIBLE
                }
            }
            else -> {
                civAvatar.setImageResource(R.mipmap.message_icon_platform)
                tvUserName.text = "平台通知"
            }
        }
        // The reply label needs both shouldReply() and a notice read value other than 1.
        if (data.notice.shouldReply() && data.notice.read != 1) {
            tvReplyStatus.visibility = View.VISIBLE
        } else {
            tvReplyStatus.visibility = View.INVISIBLE
        }
        // The badge follows the item's isRead, not the notice.read value checked above.
        if (data.isRead) {
            vReadBadge.visibility = View.INVISIBLE
        } else {
            vReadBadge.visibility = View.VISIBLE
        }
        tvNotifyContent.text = data.notice.content
    }
}
