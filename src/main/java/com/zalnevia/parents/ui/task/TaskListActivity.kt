/*
 * Shows a refreshable list of tasks and opens the right page when one is tapped. In onInitData a
 * ListPresenter joins the TaskManager, the SwipeRecyclerView and the adapter, then refresh() loads
 * the data. A tap marks the task read on screen and then opens either the VIP service page or
 * TaskCompleteActivity with the task ids. A main-thread EventBus message with MSG_TASK_SUBMIT
 * reloads the list, which relies on onInitData having already assigned the presenter.
 */
package com.zalnevia.parents.ui.task

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zalnevia.parents.R
import com.zalnevia.parents.app.BaseActivity
import com.zalnevia.parents.app.components.ListPresenter
import com.zalnevia.parents.model.MsgWhat
import com.zalnevia.parents.model.STask
import com.zalnevia.parents.network.manager.TaskManager
import com.zalnevia.parents.network.manager.UserManager
import com.zalnevia.parents.ui.mine.VipServiceActivity
import com.zalnevia.widget.refresh.DefaultRecyclerAdapter
import com.zalnevia.widget.refresh.Divider
import com.zalnevia.widget.refresh.SwipeRecyclerView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TaskListActivity : BaseActivity() {

    private val manager by lazy { TaskManager() }


    /**
     * Assigned only in onInitData, so any use before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: ListPresenter<STask>

    private val swipeRecycler by lazy { findViewById<View>(R.id.swipe_recycler) as SwipeRecyclerView }


    private val adapter: DefaultRecyclerAdapter<STask> by lazy {

        // The lambda reads the adapter lazily when a row is clicked, and by then the adapter
        // already exists.
        val itemClick = { _: View?, position: Int ->
            val t = adapter.data[position]
            val bundle = Bundle()
            bundle.putString("EXTRA_TASK_ID", t.task.taskId)
            bundle.putString("EXTRA_S_TASK_ID", t.taskId)
            if (!t.isRead) {
                // Sets the flag on the item object in memory and redraws only this row, so the row
                // shows as read without reloading the list.
                t.read = "yes"
                adapter.notifyItemChanged(position)
            }

            // An expired membership leads to the VIP service page instead of the task
            val b = UserManager.isLogin() && UserManager.currentStudent().student!!.expire < System.currentTimeMillis()

            if (b) {
                startActivity(Intent(this, VipServiceActivity::class.java))
            } else {
                // Passes both ids: the parent task's id and this item's own task id.
                startActivity(Intent(this, TaskCompleteActivity::class.java).apply { putExtras(bundle) })
            }
        }

        DefaultRecyclerAdapter(
            { inflater: LayoutInflater, parent: ViewGroup, _: Int ->
                val itemView = inflater.inflate(R.layout.item_task, parent, false)
                TaskViewHolder(itemView,
                    itemClick
                )
            }
        )
    }

    override fun getLayoutId() = R.layout.layout_common_swipe_list

    override fun onInitView() {
        super.onInitView()
        titleLayout?.setTitle("作业列表")?.setImageResId(R.mipmap.common_nav_icon_back)?.setOnBackClickListener { finish() }
        (findViewById<View>(R.id.fl_root) as FrameLayout).apply {
            setBackgroundColor(resources.getColor(R.color.h5))
        }
        swipeRecycler.recyclerView.addItemDecoration(
      Divider(this, 14, 0, 14, 0))
    }

    override fun onInitData() {
        super.onInitData()
        // build() may return null, and the !! turns that case into a crash here.
        presenter = ListPresenter.Builder<STask>(this)
            .manager(manager)
            .layout(swipeRecycler)
            .adapter(adapter)
            .emptyHint("暂时没有任何作业哦!")
            .errorImageRes(R.mipmap.common_illustration_05)
            .build()!!
        presenter.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTaskSubmit(msg: Message) {
        // Any other message type arriving on the bus is ignored.
        if (msg.what == MsgWhat.MSG_TASK_SUBMIT) {
            presenter.refresh()
        }
    }
}
