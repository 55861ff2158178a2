/*
 * Shows one leave message with its reply thread and lets the user post a reply. onInitData reads
 * the message id from the intent and calls getMessageDetail, which fills the header views and
 * replaces the reply list. reply() posts the typed text and, on success, calls getMessageDetail
 * again to show the new reply. Both network calls read msgId, so onInitData must set it before
 * either call runs.
 */
package com.zalnevia.parents.ui.message

import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zalnevia.core.components.TextListener
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.core.utils.dateFormat
import com.zalnevia.parents.R
import com.zalnevia.parents.app.BaseActivity
import com.zalnevia.parents.model.MReply
import com.zalnevia.parents.model.User
import com.zalnevia.parents.network.KromiseCall
import com.zalnevia.parents.network.ParentsApi
import com.zalnevia.widget.hideSoftInputFromWindow
import com.zalnevia.widget.refresh.DefaultRecyclerAdapter
import com.zalnevia.widget.refresh.SwipeRecyclerView
import com.zalnevia.widget.toast.XToast
import java.util.Date

class LeaveMessageDetailActivity : BaseActivity() {
    companion object {
        /**
         * This is the intent extra key for the message id, which onInitData reads as a String.
         */
        const val EXTRA_MSG_ID = "EXTRA_MSG_ID"
    }

    private lateinit var msgId: String
    private val tvMessageFrom by lazy { findViewById<View>(R.id.tv_message_from) as TextView }
    private val tvMessageDate by lazy { findViewById<View>(R.id.tv_message_date) as TextView }
    private val tvMessageContent by lazy { findViewById<View>(R.id.tv_message_content) as TextView }
    private val etReply by lazy { findViewById<View>(R.id.et_reply_content) as EditText }
    private val tvSend by lazy { findViewById<View>(R.id.tv_send) as TextView }
    private val swipeRecycler by lazy { findViewById<View>(R.id.swipe_recycler_view) as SwipeRecyclerView }
    /**
     * Each row pairs a reply with the message's accepter, so every row carries the same User.
     */
    private val adapter by lazy {
        DefaultRecyclerAdapter<Pair<MReply, User>> { inflater, parent, _ ->
            LeaveMessageReplyViewHolder(
                inflater.inflate(
                    R.layout.item_leave_message_reply, parent, false
                )
            )
        }
    }

    override fun onPreCreate() {
        super.onPreCreate()
        // Passes false before creation because onInitView configures and initialises immersionBar
        // itself.
        setShouldInitImmersionBar(false)
    }

    override fun onInitView() {
        super.onInitView()
        immersionBar!!.statusBarColor(R.color.colorPrimary, R.color.colorPrimary)
            .fitsSystemWindows(true).keyboardEnable(true).init()
        titleLayout!!.apply {
            setTitle("留言详情")
            setImageResId(R.mipmap.common_nav_icon_back)
            setOnBackClickListener { finish() }
        }
        // The send button starts invisible because the reply box is empty. The listener below
        // toggles it on every text change, so the button can only be tapped while the box holds at
        // least one character.
        tvSend.visibility = View.INVISIBLE
        etReply.addTextChangedListener(TextListener({
            if (it!!.length > 0) {
                tvSend.visibility = View.VISIBLE
            } else {
                tvSend.visibility = View.INVISIBLE
            }
        }))
        tvSend.setOnClickListener { reply() }

        swipeRecycler.setAdapter(adapter)
        // Pull-to-refresh is off, so the list reloads only through getMessageDetail, which also
        // runs after a reply is sent.
        swipeRecycler.refreshLayout.isEnabled = false
    }

    override fun onInitData() {
        super.onInitData()
        msgId = intent.getStringExtra(EXTRA_MSG_ID)
        getMessageDetail()
    }

    private fun getMessageDetail() {
        val param = hashMapOf<String, String>()
        param["msgId"] = msgId
        param["operate"] = "update"
        KromiseCall(RetrofitClient.getApi(ParentsApi::class.java).messageDetail(param)).then {
            // The rows are replaced only when replys is non-null. A null list keeps the current
            // rows, and an empty list clears them.
            if (it.message!!.replys != null) {
                adapter.clear()
                adapter.addAll(it.message.replys!!.map { reply -> Pair(reply, it.message.accepter) })
                (swipeRecycler.recyclerView.layoutManager as GridLayoutManager).scrollToPosition(0)
            }
            tvMessageFrom.text = it.message.parents.name
            // A message from the current year shows only month, day and time. An older message
            // adds the year in front.
            tvMessageDate.text = if (Date().getYear() == Date(it.message.createTime).getYear()) {
                it.message.createTime.dateFormat("MM/dd HH:mm")
            } else {
                it.message.createTime.dateFormat("yyyy/MM/dd HH:mm")
            }
            // For an accepter name of 4 characters the tag is 5 characters long, so the span
            // colours indices 0 to 5 and leaves the space and the content uncoloured.
            val tag = "@" + it.message.accepter.name
            val string = SpannableString(tag + " " + it.message.content)
            string.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.c1)), 0, tag.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            tvMessageContent.text = string
        }.catch_ { code, msg ->
            XToast.danger(this, msg)
        }
    }

    /**
     * 回复留言
     */
    private fun reply() {
        // The loading dialog is dismissed in finally_, so it closes whether the call succeeds or
        // fails.
        loading.show("发送中...")
        KromiseCall(
            RetrofitClient.getApi(ParentsApi::class.java).replyMessage(msgId, etReply.text.toString())
        ).then {
            // Clearing the text also hides the send button through the listener, which stops the
            // same reply from being sent again.
            etReply.setText("")
            etReply.hideSoftInputFromWindow()
            getMessageDetail()
        }.catch_ { code, msg ->
            XToast.danger(this, msg, R.mipmap.common_hint_exclamation_mark)
        }.finally_ { loading.dismiss() }
    }

    /**
     * This layout must contain every view id that the lazy fields above look up.
     */
    override fun getLayoutId() = R.layout.activity_leave_message_detail
}
