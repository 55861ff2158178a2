/*
 * Shows the list of leave messages and lets the user open one or write a new one. In onInitData a
 * ListPresenter is built from a LeaveMessageManager, the swipe layout and the adapter, and it
 * loads and refreshes the data. Tapping a row marks it read on the spot and opens the detail
 * screen. Tapping the write icon opens the compose screen. Both taps first send a logged-in user
 * whose student has expired to the VIP service screen, and an EventBus publish message reloads the
 * list.
 */
package com.zalnevia.parents.ui.message

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.zalnevia.parents.R
import com.zalnevia.parents.app.BaseActivity
import com.zalnevia.parents.app.components.ListPresenter
import com.zalnevia.parents.model.Message
import com.zalnevia.parents.model.MsgWhat
import com.zalnevia.parents.network.manager.LeaveMessageManager
import com.zalnevia.parents.network.manager.UserManager
import com.zalnevia.parents.ui.mine.VipServiceActivity
import com.zalnevia.widget.refresh.DefaultRecyclerAdapter
import com.zalnevia.widget.refresh.Divider
import com.zalnevia.widget.refresh.SwipeRecyclerView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 留言列表
 */
class LeaveMessageListActivity : BaseActivity() {
    private val ivLeaveMsg: ImageView by lazy { findViewById<ImageView>(R.id.iv_leave_msg) }
    private val swipeRecyclerView: SwipeRecyclerView by lazy { findViewById<SwipeRecyclerView>(R.id.swipe_recycler) }
    private lateinit var presenter: ListPresenter<Message>
    /**
     * The click callback reads adapter.data by position, so it depends on the adapter's data still
     * matching the rows on screen.
     */
    internal val adapter: DefaultRecyclerAdapter<Message> by lazy {
        DefaultRecyclerAdapter<Message>(itemCreater = { inflater, parent, viewType ->
            val view = inflater.inflate(R.layout.item_leave_message, parent, false)
            LeaveMessageViewHolder(view, { position ->
                val data = adapter.data[position]
                // Only the in-memory item changes: read and isread are both set, then just that
                // row is redrawn. Nothing is sent to the server from here.
                if (!data.isRead) {
                    data.read = 0
                    data.isread = "yes"
                    adapter.notifyItemChanged(position)
                }
                val bundle = Bundle()
                bundle.putString("EXTRA_MSG_ID", data.msgId)
                val context = this@LeaveMessageListActivity
                // A user who is not logged in skips the expiry check and goes straight to the
                // detail screen.
                if (UserManager.isLogin()) {
                    val expire = UserManager.currentStudent().student!!.expire
                    // expire is compared with System.currentTimeMillis(), so it is read as epoch
                    // milliseconds. Any value below now opens the VIP screen and returns, and no
                    // detail screen opens.
                    if (expire < System.currentTimeMillis()) {
                        context.startActivity(Intent(context, VipServiceActivity::class.java))
                        return@LeaveMessageViewHolder
                    }
                }
                val intent = Intent(this@LeaveMessageListActivity, LeaveMessageDetailActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            })
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_leave_message_list
    }

    override fun onInitView() {
        super.onInitView()
        titleLayout?.apply {
            setTitle("留言列表")
            setImageResId(R.mipmap.common_nav_icon_back)
            setOnBackClickListener { finish() }
        }
        ivLeaveMsg.setOnClickListener {
            val context = this@LeaveMessageListActivity
            if (UserManager.isLogin()) {
                val expire = UserManager.currentStudent().student!!.expire
                // This uses the same expiry gate as the row tap, so an expired student can neither
                // read nor write messages.
                if (expire < System.currentTimeMillis()) {
                    context.startActivity(Intent(context, VipServiceActivity::class.java))
                    return@setOnClickListener
                }
            }
            startActivity(Intent(this, LeaveMessageActivity::class.java))
        }
        swipeRecyclerView.recyclerView.addItemDecoration(Divider(this, 16, 16, 16, 0))
    }

    override fun onInitData() {
        super.onInitData()
        // presenter is lateinit and is assigned only here. Any refresh, including one from the
        // event handler, depends on this step having run.
        presenter = ListPresenter.Builder<Message>(this)
                .manager(LeaveMessageManager())
                .layout(swipeRecyclerView)
                .adapter(adapter)
                .emptyHint("暂时没有任何留言哦!")
                .errorImageRes(R.mipmap.common_illustration_04)
                .build()!!
        // This refresh does the first load.
        presenter.refresh()
    }

    /**
     * The handler runs on the main thread, so the presenter can update the list views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgNewPublish(msg: android.os.Message) {
        // Only MSG_PUBLISH_LEAVE_MESSAGE reloads the list; other message codes are ignored.
        when (msg.what) {
            MsgWhat.MSG_PUBLISH_LEAVE_MESSAGE -> {
                //Refresh
                presenter.refresh()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
