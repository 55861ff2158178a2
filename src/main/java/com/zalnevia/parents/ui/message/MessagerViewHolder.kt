/*
 * Binds one User into a contact row: it loads the portrait into a circular avatar, then shows
 * either teacher details or, for a user without a teacher record, only the name in a separate
 * manager view. The constructor registers the holder as the row's click listener, and each click
 * is reported to the listener lambda with the holder's adapter position.
 */
package com.zalnevia.parents.ui.message

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalnevia.core.loader.GlideApp
import com.zalnevia.parents.R
import com.zalnevia.parents.model.User
import com.zalnevia.widget.CircleImageView
import com.zalnevia.widget.refresh.DataViewHolder

class MessagerViewHolder(itemView: View, val listener: (Int) -> Unit) :
    DataViewHolder<User>(itemView) {

    private val civAvatar: CircleImageView by lazy { itemView.findViewById<CircleImageView>(R.id.civ_avatar) }
    private val tvUserName: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_user_name) }
    private val tvSubject: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_subject) }
    private val tvUserTitle: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_user_title) }
    private val tvManager: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_manager) }
    private val vSplit: View by lazy { itemView.findViewById<View>(R.id.v_split) }

    init {
        itemView.setOnClickListener(this)
    }

    override fun bind(data: User, position: Int) {
        val avatar: ImageView = civAvatar
        // The same drawable serves as placeholder while loading and as fallback when loading
        // fails, so a missing or broken portrait still shows an image.
        GlideApp.with(avatar.context).load(data.portrait).placeholder(R.mipmap.me_icon_camera02)
            .error(R.mipmap.me_icon_camera02).into(avatar)
        val teacher = data.teacher
        // A non-null teacher picks the layout: the name goes to tvUserName and tvManager is
        // hidden; otherwise the name goes to tvManager and every teacher field is hidden, so a
        // recycled row keeps no stale labels.
        if (teacher != null) {
            tvUserName.visibility = View.VISIBLE
            tvUserName.text = data.name

            tvManager.visibility = View.INVISIBLE
            // Null and empty subject lists both hide the subject view.
            if (teacher.subjects != null && teacher.subjects.isNotEmpty()) {
                tvSubject.visibility = View.VISIBLE
                tvSubject.text = teacher.subjects[0].name
            } else {
                tvSubject.visibility = View.INVISIBLE
            }
            if (teacher.director) {
                tvUserTitle.text = "班主任"
                tvUserTitle.visibility = View.VISIBLE
            } else {
                tvUserTitle.visibility = View.INVISIBLE
            }
        } else {
            tvManager.visibility = View.VISIBLE
            tvManager.text = data.name
            tvUserName.visibility = View.INVISIBLE
            tvSubject.visibility = View.INVISIBLE
            tvUserTitle.visibility = View.INVISIBLE
        }
        // Uses adapterPosition rather than the position argument, and shows the separator only on
        // the row at index 1.
        if (adapterPosition == 1) {
            vSplit.visibility = View.VISIBLE
        } else {
            vSplit.visibility = View.INVISIBLE
        }
    }

    /**
     * Reports the position at click time, which can differ from the one given to bind if items
     * have moved since.
     */
    override fun onClick(v: View?) {
        listener(adapterPosition)
    }
}
