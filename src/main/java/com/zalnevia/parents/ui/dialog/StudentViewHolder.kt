/*
 * Binds one student row for the switch list. The name takes the highlight colour when its position
 * matches UserManager's current student index, and the divider hides on the last row. A tap
 * anywhere on the row reports the adapter position to the optional listener.
 */
package com.zalnevia.parents.ui.dialog

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView

import com.zalnevia.parents.R
import com.zalnevia.parents.model.User
import com.zalnevia.parents.network.manager.UserManager
import com.zalnevia.widget.refresh.DataViewHolder

class StudentViewHolder(itemView: View, private val listener: ((position: Int) -> Unit)?) : DataViewHolder<User>(itemView), View.OnClickListener {

    private val tvStudentName by lazy {
        itemView.findViewById<TextView>(R.id.tv_student_name)
    }
    private val vLine by lazy {
        itemView.findViewById<View>(R.id.v_line)
    }

    init {
        itemView.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        listener?.invoke(adapterPosition)
    }

    override fun bind(data: User, position: Int) {

        val currentStudentIndex = UserManager.currentStudentIndex
        // The last row is judged against UserManager's students list, so the adapter must hold
        // that same list in the same order; with 3 students, position 2 hides the line.
        val isLast = UserManager.user!!.parents!!.students.size - 1 == position
        tvStudentName.text = data.name
        tvStudentName.setTextColor(ContextCompat.getColor(itemView.context, if (currentStudentIndex == position) R.color.c1 else R.color.h2))
        if (isLast) {
            vLine.visibility = View.INVISIBLE
        } else {
            vLine.visibility = View.VISIBLE
        }
    }
}
