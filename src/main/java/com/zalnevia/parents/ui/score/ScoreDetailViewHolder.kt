/*
 * Binds one subject's result into a row of the score list. It fills in the subject name and score,
 * and shows each rank label only when that rank is non-zero.
 */
package com.zalnevia.parents.ui.score

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zalnevia.parents.R
import com.zalnevia.parents.model.SSDetail
import com.zalnevia.widget.refresh.DataViewHolder

class ScoreDetailViewHolder(itemView: View): DataViewHolder<SSDetail>(itemView) {

    private val ivSubjectIcon by lazy { itemView.findViewById<ImageView>(R.id.iv_subject_icon) }
    private val tvSubjectName by lazy { itemView.findViewById<TextView>(R.id.tv_subject_name) }
    private val tvClassRank by lazy { itemView.findViewById<TextView>(R.id.tv_class_rank) }
    private val tvGradeRank by lazy { itemView.findViewById<TextView>(R.id.tv_grade_rank) }
    private val tvScore by lazy { itemView.findViewById<TextView>(R.id.tv_score) }

    override fun bind(data: SSDetail, position: Int) {
        tvSubjectName.text = data.subject
        tvScore.text = data.score.toString()
        // A rank of 0 hides the label, and INVISIBLE keeps its space so rows stay aligned; for
        // example, granking 5 shows "年级排名: 5".
        if (data.granking != 0) {
            tvGradeRank.visibility = View.VISIBLE
            tvGradeRank.text = "年级排名: ${data.granking}"
        } else {
            tvGradeRank.visibility = View.INVISIBLE
        }
        // Class rank follows the same rule but is checked on its own, so a row can show one rank
        // without the other.
        if (data.cranking !=0) {
            tvClassRank.visibility = View.VISIBLE
            tvClassRank.text = "班级排名: ${data.cranking}"
        } else {
            tvClassRank.visibility = View.INVISIBLE
        }
    }

    override fun onClick(v: View?) {

    }
}
