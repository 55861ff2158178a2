/*
 * Fills one list row with a task's summary: the teacher's portrait and name, a title, the subject
 * icon and name, and the publish and deadline times. The views are looked up lazily on first use,
 * and bind sets every one of them on each call, so a recycled row keeps nothing from the task it
 * showed before.
 */
package com.zalnevia.parents.ui.task

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zalnevia.core.loader.GlideApp
import com.zalnevia.core.utils.dateFormat
import com.zalnevia.parents.R
import com.zalnevia.parents.model.STask
import com.zalnevia.widget.CircleImageView
import com.zalnevia.widget.refresh.DataViewHolder

class TaskInfoViewHolder(itemView: View) : DataViewHolder<STask>(itemView) {

    private val civTeacherAvatar by lazy { itemView.findViewById<CircleImageView>(R.id.civ_avatar) }
    private val tvUserName by lazy { itemView.findViewById<TextView>(R.id.tv_teacher_name) }
    private val tvTaskName by lazy { itemView.findViewById<TextView>(R.id.tv_task_name) }
    private val ivSubjectIcon by lazy { itemView.findViewById<ImageView>(R.id.iv_subject_icon) }
    private val tvPublishDate by lazy { itemView.findViewById<TextView>(R.id.tv_publish_date) }
    private val tvSubject by lazy { itemView.findViewById<TextView>(R.id.tv_subject) }

    /**
     * Taps on this row do nothing.
     */
    override fun onClick(v: View?) {
    }

    @SuppressLint("SetTextI18n")
    override fun bind(data: STask, position: Int) {
        // The same drawable is shown while the portrait loads and if loading fails.
        GlideApp.with(civTeacherAvatar.context)
                .load(data.task.teacher.portrait)
                .placeholder(R.mipmap.me_icon_camera02)
                .error(R.mipmap.me_icon_camera02)
                .into(civTeacherAvatar)

        tvUserName.text = data.task.teacher.name

        // A null or blank name falls back to the subject plus 作业, so a task with subject 数学 and no
        // name is titled 数学作业.
        val taskName = if(data.task.name==null || data.task.name.isBlank()) "${data.task.subject}作业" else data.task.name

        tvTaskName.text = taskName

        ivSubjectIcon.setImageResource(data.task.subjectIcon)

        // The publish time and the deadline use the same MM/dd HH:mm pattern and are joined into
        // one label.
        val publishDate = data.task.time.dateFormat("MM/dd HH:mm")

        val taskClosingDate = data.task.deadline.dateFormat("MM/dd HH:mm")

        tvPublishDate.text = "发布时间: $publishDate  截止时间: $taskClosingDate"

        tvSubject.text = data.task.subject
    }
}
