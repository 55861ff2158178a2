/*
 * Lists the logged-in parent's students in a vertical RecyclerView so one can be picked. Each row
 * holder is handed the dialog's listener, and the cancel view only dismisses. setListener must be
 * called before rows are created, since each holder takes the listener value current at its
 * creation.
 */
package com.zalnevia.parents.ui.dialog

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.zalnevia.parents.R
import com.zalnevia.parents.model.User
import com.zalnevia.parents.network.manager.UserManager
import com.zalnevia.widget.refresh.DefaultRecyclerAdapter

/**
 * 学生切换
 */
class StudentsSwitchDialog : BaseCommonDialog() {
    override fun getLayoutId(): Int = R.layout.dialog_students_switch

    private lateinit var rvStudents: RecyclerView

    private var listener: ((position: Int) -> Unit)? = null

    override fun onBindView(root: View) {
        super.onBindView(root)
        root.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        rvStudents = root.findViewById(R.id.rv_students)


        val adapter = DefaultRecyclerAdapter<User>(itemCreater = { inflater, parent, _ ->
            val itemView = inflater.inflate(R.layout.item_student, parent, false)
            StudentViewHolder(itemView, listener)
        })
        // Rows follow the same list that StudentViewHolder checks for its last position, so the
        // row indexes match that list.
        adapter.addAll(UserManager.user!!.parents!!.students)
        rvStudents.adapter = adapter
        rvStudents.layoutManager = LinearLayoutManager(root.context)
    }

    /**
     * The index passed is the tapped row's adapter position; dismissing the dialog is left to the
     * callback.
     */
    fun setListener(l: (index: Int) -> Unit) {
        listener = l
    }

    companion object {
        fun newInstance(args: Bundle = Bundle()): StudentsSwitchDialog {
            val dialog = StudentsSwitchDialog()
            dialog.arguments = args
            return dialog
        }
    }
}
