/*
 * Lets the user write a message, choose who receives it and publish it, with one local draft kept
 * between visits. onInitData restores a stored draft into the form, reusing onUserSelected, which
 * is also an EventBus subscriber for User events. Whichever way it is set, the chosen recipient
 * lives in sendTo, which publish, onBackPressed and saveLocal all read. publish addresses the
 * message to a teacher or, when the recipient has no teacher data, to "admin"; on success it drops
 * the draft, posts an event and closes. Leaving with typed text or a chosen recipient asks whether
 * to save or discard a draft.
 */
package com.zalnevia.parents.ui.message

import android.content.Intent
import android.os.Message
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.zalnevia.core.components.TextListener
import com.zalnevia.core.loader.GlideApp
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.parents.R
import com.zalnevia.parents.app.BaseActivity
import com.zalnevia.parents.app.data.DaoHelper
import com.zalnevia.parents.db.entity.DBLeaveMessage
import com.zalnevia.parents.model.MsgWhat
import com.zalnevia.parents.model.User
import com.zalnevia.parents.network.KromiseCall
import com.zalnevia.parents.network.ParentsApi
import com.zalnevia.parents.network.manager.UserManager
import com.zalnevia.parents.ui.dialog.AlertDialog
import com.zalnevia.parents.ui.mine.VipServiceActivity
import com.zalnevia.widget.CircleImageView
import com.zalnevia.widget.hideSoftInputFromWindow
import com.zalnevia.widget.toast.XToast
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 发布留言
 */
class LeaveMessageActivity : BaseActivity() {

    private val tvSelectUser by lazy {
        findViewById<TextView>(R.id.tv_select_user)
    }

    private val civAvatar by lazy {
        findViewById<CircleImageView>(R.id.civ_avatar)
    }

    private val tvUserName by lazy {
        findViewById<TextView>(R.id.tv_user_name)
    }

    private val tvSubject by lazy {
        findViewById<TextView>(R.id.tv_subject)
    }

    private val tvUserTitle by lazy {
        findViewById<TextView>(R.id.tv_user_title)
    }

    private val etMsgContent by lazy {
        findViewById<EditText>(R.id.et_msg_content)
    }

    private val tvTextCount by lazy {
        findViewById<TextView>(R.id.tv_text_count)
    }

    private val llUserInfo by lazy {
        findViewById<LinearLayout>(R.id.ll_user_info)
    }

    /**
     * Null until a recipient is picked or restored; publish refuses to send while it is null and
     * uses its teacher field to choose the addressee.
     */
    private var sendTo: User? = null

    override fun onInitView() {
        super.onInitView()
        titleLayout?.apply {
            setTitle("发布留言")
            setImageResId(R.mipmap.common_nav_icon_close)
            setOnBackClickListener { onBackPressed() }
            setMenu("发布")
            setOnMenuClickListener { publish() }
        }
        // Only displays the length against 500, e.g. 12 characters show "12/500".
        etMsgContent.addTextChangedListener(TextListener({
            val length = it!!.length
            tvTextCount.text = "$length/500"
        }))
        // INVISIBLE keeps the block's space in the layout until onUserSelected shows it.
        llUserInfo.visibility = View.INVISIBLE
        findViewById<View>(R.id.cl_user_info).setOnClickListener {
            // A logged-in user whose current student's expire time, in milliseconds, is already
            // past is sent to VipServiceActivity instead of the picker; a user who is not logged
            // in goes straight to the picker.
            if (UserManager.isLogin()) {
                val student = UserManager.currentStudent().student
                if (student!!.expire < System.currentTimeMillis()) {
                    startActivity(Intent(this@LeaveMessageActivity, VipServiceActivity::class.java))
                    return@setOnClickListener
                }
            }
            startActivity(Intent(this@LeaveMessageActivity, UserSelectActivity::class.java))
        }
    }

    override fun onInitData() {
        super.onInitData()
        // Reads every stored draft but restores only the first; the recipient is restored before
        // the text.
        val list = DaoHelper.getSession().dbLeaveMessageDao.queryBuilder().build().list()
        if (list != null && !list.isEmpty()) {
            val userEntry = list[0].userEntry
            userEntry?.let {
                onUserSelected(it)
            }
            etMsgContent.setText(list[0].content)
        }
    }

    /**
     * Runs both from onInitData and on the main thread for posted User events, so each call
     * overwrites the display and sendTo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserSelected(user: User) {
        llUserInfo.visibility = View.VISIBLE
        tvSelectUser.visibility = View.INVISIBLE
        GlideApp.with(civAvatar.context).load(user.portrait).placeholder(R.mipmap.me_icon_camera02)
                .error(R.mipmap.me_icon_camera02).into(civAvatar)
        tvUserName.text = user.name
        val teacher = user.teacher
        if (teacher != null) {
            tvSubject.visibility = View.VISIBLE
            // Shows only the first subject, so a teacher is expected to have at least one.
            tvSubject.text = teacher.subjects[0].name
            if (teacher.director) {
                tvUserTitle.visibility = View.VISIBLE
                tvUserTitle.text = "班主任"
            } else {
                tvUserTitle.visibility = View.INVISIBLE
            }
        } else {
            tvSubject.visibility = View.INVISIBLE
            tvUserTitle.visibility = View.INVISIBLE
        }
        sendTo = user
    }

    private fun publish() {
        if (sendTo == null) {
            XToast.danger(this, "您还有信息项未填写", R.mipmap.common_hint_exclamation_mark)
            tvSelectUser.setTextColor(ContextCompat.getColor(this, R.color.c3))
            return
        }
        // studentId and content are always sent; userId only when the recipient is a teacher.
        val body = HashMap<String, String?>()
        body["studentId"] = UserManager.currentStudentId()
        // E.g. a user whose teacher is null is sent with object "admin" and no userId.
        if (sendTo?.teacher != null) {
            body["object"] = "teacher"
            body["userId"] = sendTo!!.userId
        } else {
            body["object"] = "admin"
        }
        body["content"] = etMsgContent.text.toString()
        val call = RetrofitClient.getApi(ParentsApi::class.java).publishMessage(body as HashMap<String, String>)
        KromiseCall(call).then {
            // After a successful publish, a MSG_PUBLISH_LEAVE_MESSAGE Message is posted before this
            // screen closes.
            val message = Message()
            message.what = MsgWhat.MSG_PUBLISH_LEAVE_MESSAGE
            etMsgContent.hideSoftInputFromWindow()
            // The sent message is no draft any more.
            deleteLocal()
            EventBus.getDefault().post(message)
            finish()
        }.catch_ { _, msg -> XToast.danger(this@LeaveMessageActivity, msg) }
    }

    override fun onBackPressed() {
        // A recipient alone is enough to ask; text of only whitespace with no recipient closes at
        // once.
        if (!etMsgContent.text.toString().isBlank() || sendTo != null) {
            val dialog = AlertDialog.newInstance()
            dialog.setAlertIcon(R.mipmap.hone_icon_exclamationmark)
            dialog.setContent("是否保存为草稿?")
            dialog.setPositiveButton("保存") { di, _ ->
                saveLocal()
                di.dismiss()
                finish()
            }
            dialog.setNegativeButton("放弃") { di, _ ->
                deleteLocal()
                di.dismiss()
                finish()
            }
            dialog.show(getSupportFragmentManager(), "save_local")
        } else {
            super.onBackPressed()
        }
    }

    private fun saveLocal() {
        // Clearing first leaves this as the only stored draft, the one onInitData reads back as
        // the first row.
        deleteLocal()
        val dbLeaveMessage = DBLeaveMessage()
        dbLeaveMessage.content = etMsgContent.text.toString()
        dbLeaveMessage.userEntry = sendTo
        DaoHelper.getSession().dbLeaveMessageDao.insertOrReplace(dbLeaveMessage)
    }

    private fun deleteLocal() {
        // Removes every row of the draft table, not just the one shown here.
        DaoHelper.getSession().dbLeaveMessageDao.deleteAll()
    }

    override fun getLayoutId() = R.layout.activity_publish_message

}
