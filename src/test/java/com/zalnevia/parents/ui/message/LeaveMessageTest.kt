/*
 * Runs the leave-message flow: the message list, composing to a picked teacher, the draft prompt
 * on back, and the detail page with replies. Each activity is opened through show so that
 * destroyAll can tear it down after settling. The compose screen keeps a local draft: answerDraft
 * backs out and answers the save_local prompt. The next compose screen opened shows what was kept,
 * including the picked teacher. messages reads the server's stored messages to check what was
 * sent.
 */
package com.zalnevia.parents.ui.message

import android.app.Activity
import android.content.Intent
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zalnevia.parents.AppTestBase
import com.zalnevia.parents.R
import com.zalnevia.widget.refresh.SwipeRecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.android.controller.ActivityController
import org.junit.Test

class LeaveMessageTest : AppTestBase() {

    /**
     * `out Activity` lets controllers of different activity classes share one list.
     */
    private val opened = mutableListOf<ActivityController<out Activity>>()

    @After
    fun destroyAll() { settle(); opened.forEach { it.pause().stop().destroy() } }

    private fun <T : Activity> show(cls: Class<T>, intent: Intent = Intent(app, cls)) = start(cls, intent).also { opened += it }.get()

    /**
     * Under the id, a screen holds either a plain RecyclerView or a SwipeRecyclerView wrapping
     * one; both yield the inner list.
     */
    private fun list(a: Activity, id: Int): RecyclerView = a.findViewById<View>(id).let { it as? RecyclerView ?: (it as SwipeRecyclerView).recyclerView }

    private fun Activity.rows(textId: Int, listId: Int = R.id.swipe_recycler_view) = list(this, listId).let { rv ->
        (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(textId)?.text?.toString() }
    }

    private fun messages() = server.state().getAsJsonArray("messages")

    /** Picks the first recipient (王芳) in UserSelectActivity. */
    private fun pickTeacher() {
        // Opened as its own activity; the tests then find the pick on the compose screen and in
        // its saved draft.
        val select = show(UserSelectActivity::class.java)
        idleUntil { select.rows(R.id.tv_user_name, R.id.recycler_view).isNotEmpty() }
        list(select, R.id.recycler_view).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // A pick finishes the select screen.
        assertTrue(select.isFinishing)
    }

    private fun FragmentActivity.answerDraft(save: Boolean) {
        // Backing out of a compose screen that has content asks whether to keep the draft.
        onBackPressed()
        idleUntil { supportFragmentManager.findFragmentByTag("save_local") != null }
        val dialog = (supportFragmentManager.findFragmentByTag("save_local") as DialogFragment).dialog!!
        dialog.findViewById<View>(if (save) R.id.alert_dialog_tv_positive else R.id.alert_dialog_tv_negative).performClick()
        assertTrue(isFinishing)
    }

    private fun Activity.tapMenu(text: String) = ArrayList<View>().also {
        // findViewsWithText matches case-insensitive substrings, so single with an exact text
        // check picks the one matching view.
        window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT)
    }.single { (it as TextView).text == text }.performClick()

    @Test
    fun publishToPickedTeacherReloadsList() {
        login()
        val list = show(LeaveMessageListActivity::class.java)
        // The list screen uses the swipe_recycler id, not the default taken by rows.
        idleUntil { list.rows(R.id.tv_message_content, R.id.swipe_recycler).size == 2 }
        assertEquals("@王芳", list.rows(R.id.tv_message_to, R.id.swipe_recycler)[0])
        val draft = show(LeaveMessageActivity::class.java)
        pickTeacher()
        draft.findViewById<EditText>(R.id.et_msg_content).setText("明天孩子请假一天")
        draft.answerDraft(save = true)
        // A new compose screen is filled from the saved draft, including the teacher's name,
        // subject and title.
        val compose = show(LeaveMessageActivity::class.java)
        assertEquals("王芳 语文 班主任", listOf(R.id.tv_user_name, R.id.tv_subject, R.id.tv_user_title).joinToString(" ") { compose.text(it) })
        compose.tapMenu("发布")
        // Publishing reloads the open list, and the new message comes first.
        idleUntil { list.rows(R.id.tv_message_content, R.id.swipe_recycler).firstOrNull() == "明天孩子请假一天" }
        assertTrue(compose.isFinishing)
        val sent = messages().last().asJsonObject
        // The server stored it as a teacher message to t1 for student s1.
        assertEquals("teacher t1 s1", listOf("object", "accepterId", "studentId").joinToString(" ") { sent[it].asString })
        // Sending drops the draft, so a fresh compose screen starts empty.
        assertEquals("", show(LeaveMessageActivity::class.java).text(R.id.et_msg_content)) // the sent draft is gone
    }

    @Test
    fun detailShowsRepliesAndSendsOne() {
        login()
        val detail = show(LeaveMessageDetailActivity::class.java,
                Intent(app, LeaveMessageDetailActivity::class.java).putExtra(LeaveMessageDetailActivity.EXTRA_MSG_ID, "m1"))
        idleUntil { detail.rows(R.id.tv_reply_content).isNotEmpty() }
        assertEquals("李娜", detail.text(R.id.tv_message_from))
        // The content starts with the @ recipient, then the message text.
        assertTrue(detail.text(R.id.tv_message_content).startsWith("@王芳 王老师您好"))
        assertEquals(listOf("王芳回复"), detail.rows(R.id.tv_replier))
        detail.findViewById<EditText>(R.id.et_reply_content).setText("谢谢王老师")
        detail.click(R.id.tv_send)
        idleUntil { detail.rows(R.id.tv_reply_content).size == 2 }
        assertEquals(listOf("王芳回复", "我"), detail.rows(R.id.tv_replier))
        // The new reply is stored as the second entry of replys on the first stored message.
        assertEquals("谢谢王老师", messages()[0].asJsonObject.getAsJsonArray("replys")[1].asJsonObject["content"].asString)
    }

    @Test
    fun noRecipientIsRefusedAndDraftIsKeptOrDropped() {
        login()
        val before = messages().size()
        val compose = show(LeaveMessageActivity::class.java)
        compose.findViewById<EditText>(R.id.et_msg_content).setText("草稿内容")
        compose.tapMenu("发布")
        // Publishing without a recipient shows the toast, colours the recipient field c3 and sends
        // nothing to the server.
        assertEquals("您还有信息项未填写", lastToast())
        assertEquals(ContextCompat.getColor(app, R.color.c3), compose.findViewById<TextView>(R.id.tv_select_user).currentTextColor)
        assertEquals(before, messages().size())
        pickTeacher()
        compose.answerDraft(save = true)
        val again = show(LeaveMessageActivity::class.java)
        assertEquals("草稿内容", again.text(R.id.et_msg_content))
        assertEquals("王芳", again.text(R.id.tv_user_name))
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.ll_user_info).visibility)
        // Dropping the draft clears both the text and the recipient, so the next compose screen
        // hides the user info.
        again.answerDraft(save = false)
        val third = show(LeaveMessageActivity::class.java)
        assertEquals("", third.text(R.id.et_msg_content))
        assertEquals(View.INVISIBLE, third.findViewById<View>(R.id.ll_user_info).visibility)
    }
}
