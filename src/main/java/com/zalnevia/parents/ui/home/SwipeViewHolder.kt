/*
 * Fills one row of a home swipe list from a SwipeData record that may carry a message, score,
 * exam, attendance or task. bind checks those fields in a fixed order and hands the first non-null
 * one to its own fill method. Each fill method sets the header label and date, then shows the
 * child groups it uses and hides the rest, so a recycled row shows nothing left over from its
 * previous item. Clicks on three areas of the row go to the optional listener together with the
 * row's adapter position.
 */
package com.zalnevia.parents.ui.home

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalnevia.core.loader.GlideApp
import com.zalnevia.core.utils.dateFormat
import com.zalnevia.parents.R
import com.zalnevia.parents.model.Attendance
import com.zalnevia.parents.model.Exam
import com.zalnevia.parents.model.Message
import com.zalnevia.parents.model.SScore
import com.zalnevia.parents.model.STask
import com.zalnevia.widget.CircleImageView
import com.zalnevia.widget.refresh.DataViewHolder

/**
 * The listener is nullable; when it is null, clicks on the row do nothing.
 */
class SwipeViewHolder(itemView: View, private val listener: ((v: View?, position: Int) -> Unit)?)
            : DataViewHolder<SwipeData>(itemView), View.OnClickListener{
    /**
     * Each view is looked up on first access and cached after that, so later binds skip
     * findViewById.
     */
    private val tvMessageType: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_msg_type) }
    private val tvDate: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_date) }

    private val civAvatar: CircleImageView by lazy { itemView.findViewById<CircleImageView>(R.id.civ_avatar) }
    private val llReplyContent: LinearLayout by lazy { itemView.findViewById<LinearLayout>(R.id.ll_reply_content) }
    private val tvUserName: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_user_name) }
    private val tvMsgContent: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_msg_content) }
    private val llGradeInfo: LinearLayout by lazy { itemView.findViewById<LinearLayout>(R.id.ll_grade_info) }
    private val tvGradeName: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_grade_name) }
    private val tvTotalScore: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_total_score) }
    private val llNewExam: LinearLayout by lazy { itemView.findViewById<LinearLayout>(R.id.ll_new_exam) }
    private val tvExamName: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_exam_name) }
    private val tvExamInfo: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_exam_info) }
    private val tvAttendanceNormal: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_attendance_normal) }
    private val tvAttendanceAbnormal: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_attendance_abnormal) }
    private val ivSubjectIcon: ImageView by lazy { itemView.findViewById<ImageView>(R.id.iv_subject_icon) }

    /**
     * The unread marker is shared by every item kind; each fill method sets it last from that
     * item's read flag.
     */
    private val tvUnread: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_unread) }
    private val tvUnSubmit: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_task_un_submit) }

    /**
     * All three clickable areas share one handler, so the listener tells them apart by the View it
     * receives.
     */
    init {
        itemView.findViewById<View>(R.id.fl_view_more).setOnClickListener(this)
        itemView.findViewById<View>(R.id.cl_new_msg_title).setOnClickListener(this)
        itemView.findViewById<View>(R.id.cl_reply).setOnClickListener(this)
    }

    /**
     * The position is read at click time rather than stored in bind, so it follows the row if
     * items move.
     */
    override fun onClick(v: View?) {
        listener?.invoke(v, adapterPosition)
    }

    /**
     * Only one field is bound, with message first and task last: a record with both a score and an
     * exam shows only the score. If every field is null, no view is touched and the row keeps the
     * previous item's content.
     */
    override fun bind(data: SwipeData, position: Int) {
        if (data.message != null)
            bindNewMessage(data.message!!)
        else if (data.score != null)
            bindScore(data.score!!)
        else if (data.exam != null)
            bindExam(data.exam!!)
        else if (data.attendance != null)
            bindAttendance(data.attendance!!)
        else if (data.task != null)
            bindTask(data.task!!)
    }

    /**
     * The reply group is also used by bindTask, which fills the same name and content views with
     * task data.
     */
    private fun bindNewMessage(data: Message){
        tvMessageType.text = "新的回复"
        tvDate.text = data.createTime.dateFormat("MM/dd HH:mm", true)
        llReplyContent.visibility = View.VISIBLE
        civAvatar.visibility = View.VISIBLE
        // The same icon is used as placeholder and error image, so the avatar never stays empty
        // while loading or when the load fails.
        GlideApp.with(civAvatar.context).load(data.accepter.portrait).placeholder(R.mipmap.me_icon_camera02)
                .error(R.mipmap.me_icon_camera02).into(civAvatar)

        tvMsgContent.text = data.content
        tvUserName.text = data.accepter.name
        // INVISIBLE keeps the space of the hidden groups, so every item kind keeps the same row
        // height.
        llGradeInfo.visibility = View.INVISIBLE
        llNewExam.visibility = View.INVISIBLE
        tvAttendanceNormal.visibility = View.INVISIBLE
        tvAttendanceAbnormal.visibility = View.INVISIBLE
        ivSubjectIcon.visibility = View.INVISIBLE
        tvUnread.visibility = View.INVISIBLE
        tvUnSubmit.visibility = View.INVISIBLE
        if (data.isRead) tvUnread.visibility = View.GONE
        else tvUnread.visibility = View.VISIBLE
    }
    /**
     * Reuses the grade group to show the exam title and the total.
     */
    private fun bindScore(data: SScore){
        tvMessageType.text = "新的成绩"
        tvDate.text = data.updateTime.dateFormat("MM/dd HH:mm", true)
        llGradeInfo.visibility = View.VISIBLE
        // Period and name are joined with no separator, so period "A" and name "B" give "AB".
        tvGradeName.text = "${data.exam.period}${data.exam.name}"
        tvTotalScore.text = "总分: ${data.total}分"
        llReplyContent.visibility = View.INVISIBLE
        llNewExam.visibility = View.INVISIBLE
        tvAttendanceNormal.visibility = View.INVISIBLE
        tvAttendanceAbnormal.visibility = View.INVISIBLE
        civAvatar.visibility = View.INVISIBLE
        ivSubjectIcon.visibility = View.INVISIBLE
        tvUnread.visibility = View.INVISIBLE
        tvUnSubmit.visibility = View.INVISIBLE
        if (data.isRead) tvUnread.visibility = View.GONE
        else tvUnread.visibility = View.VISIBLE
    }
    /**
     * Reuses the new-exam group to show the date range and the subject list.
     */
    private fun bindExam(data: Exam){
        tvMessageType.text = "新的考试"
        tvDate.text = data.updateTime.dateFormat("MM/dd HH:mm", true)
        llNewExam.visibility = View.VISIBLE
        tvExamName.text = data.name

        val dateStart = data.beginTime.dateFormat("yyyy年MM月dd日")
        val dateEnd = data.endTime.dateFormat("yyyy年MM月dd日")
        // joinToString uses ", " by default, so subjects X and Y give "X, Y", and an empty list
        // gives an empty string.
        val subjectName = data.subjects.map { it.name }.joinToString { it }
        tvExamInfo.text = "$dateStart"+"至${dateEnd},考试科目为 ${subjectName}"
        llReplyContent.visibility = View.INVISIBLE
        llGradeInfo.visibility = View.INVISIBLE
        tvAttendanceNormal.visibility = View.INVISIBLE
        tvAttendanceAbnormal.visibility = View.INVISIBLE
        civAvatar.visibility = View.INVISIBLE
        ivSubjectIcon.visibility = View.INVISIBLE
        tvUnread.visibility = View.INVISIBLE
        tvUnSubmit.visibility = View.INVISIBLE
        if (data.isRead()) tvUnread.visibility = View.GONE
        else tvUnread.visibility = View.VISIBLE
    }
    /**
     * Attendance has no group of its own; it borrows the grade group or the exam group, depending
     * on the result.
     */
    private fun bindAttendance(data: Attendance){
        tvMessageType.text = "新的考勤"
        tvDate.text = data.date.dateFormat("MM/dd HH:mm", true)
        civAvatar.visibility = View.INVISIBLE
        llReplyContent.visibility = View.INVISIBLE
        ivSubjectIcon.visibility = View.INVISIBLE
        tvUnread.visibility = View.INVISIBLE
        tvUnSubmit.visibility = View.INVISIBLE
        // Only an exact match with the fixed label counts as normal; any other text, including an
        // empty one, takes the abnormal branch.
        if (data.attendanceText == "正常"){
            tvAttendanceNormal.visibility = View.VISIBLE
            tvAttendanceAbnormal.visibility = View.INVISIBLE
            tvAttendanceNormal.text = "正常"
            llGradeInfo.visibility = View.VISIBLE
            tvGradeName.text = data.periodName
            tvTotalScore.text = "打卡时间 ${data.punchTime.dateFormat("yyyy/MM/dd HH:mm:ss")}"
            llNewExam.visibility = View.INVISIBLE
        }else{
            tvAttendanceNormal.visibility = View.INVISIBLE
            tvAttendanceAbnormal.visibility = View.VISIBLE
            llGradeInfo.visibility = View.INVISIBLE
            llNewExam.visibility = View.VISIBLE
            tvExamName.text = data.periodName
            tvAttendanceAbnormal.text = data.attendanceText
            tvExamInfo.text = data.punchText
        }

        if (data.isRead) tvUnread.visibility = View.GONE
        else tvUnread.visibility = View.VISIBLE
    }
    /**
     * The task layout borrows the reply group, with the subject icon standing where the message
     * avatar goes.
     */
    private fun bindTask(data: STask){
        tvMessageType.text = "新的作业"
        tvDate.text = data.task.time.dateFormat("MM/dd HH:mm", true)
        llReplyContent.visibility = View.VISIBLE
        ivSubjectIcon.visibility = View.VISIBLE
        ivSubjectIcon.setImageResource(data.task.subjectIcon)
        // A null or blank task name falls back to the subject name followed by a fixed suffix.
        tvUserName.text = if (data.task.name.isNullOrBlank()) data.task.subject + "作业" else data.task.name
        tvMsgContent.text = "截止时间: ${data.task.deadline.dateFormat("yyyy/MM/dd HH:mm")}"
        // A finished task shows its score in the view that attendance uses for its normal label.
        // An unfinished task shows a status in the un-submit view instead.
        if(data.isComplete){
            tvAttendanceNormal.visibility = View.VISIBLE
            tvUnSubmit.visibility = View.INVISIBLE
            tvAttendanceNormal.text = "已完成 ${data.score}分"
        }else{
            tvAttendanceNormal.visibility = View.INVISIBLE
            tvUnSubmit.visibility = View.VISIBLE
            // The flags are checked in order: if isUnSubmit is false and isModify is true, the
            // second label is shown even when isRevise is also true. If none is set, the first
            // label is used.
            tvUnSubmit.text = if (data.isUnSubmit) "待提交" else if (data.isModify) "待批改" else if (data.isRevise) "待订正" else "待提交"
        }

        // These groups are hidden after the status branch because neither branch sets them.
        llGradeInfo.visibility = View.INVISIBLE
        llNewExam.visibility = View.INVISIBLE
        tvAttendanceAbnormal.visibility = View.INVISIBLE

        civAvatar.visibility = View.INVISIBLE
        if (data.isRead) tvUnread.visibility = View.GONE
        else tvUnread.visibility = View.VISIBLE
    }
}
