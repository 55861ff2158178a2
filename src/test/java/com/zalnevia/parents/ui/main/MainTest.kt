/*
 * Checks what MainActivity does on start and on EventBus messages. On start it shows the daily
 * sign-in dialog, the upgrade dialog and the notification-setting prompt. Messages drive the tab
 * badges and the logout route. signs reads the server's recent sign-ins of s1, and when asked it
 * first clears them, so a test can start without one. Every MainActivity is recorded in
 * controllers so close can settle and destroy those still alive after the test.
 */
package com.zalnevia.parents.ui.main

import android.support.design.widget.TabLayout
import android.support.v4.app.DialogFragment
import android.view.View
import android.widget.TextView
import com.zalnevia.parents.AppTestBase
import com.zalnevia.parents.R
import com.zalnevia.parents.model.MsgWhat
import com.zalnevia.parents.network.manager.UserManager
import com.zalnevia.parents.ui.dialog.NewVersionDialog
import com.zalnevia.parents.ui.dialog.NotificationSettingDialog
import com.zalnevia.parents.ui.dialog.SignDialog
import com.zalnevia.parents.ui.login.LoginActivity
import com.zalnevia.parents.ui.mine.MineFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

class MainTest : AppTestBase() {

    private val controllers = ArrayList<ActivityController<MainActivity>>()

    @After
    fun close() { settle(); controllers.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() } }

    private fun main() = start(MainActivity::class.java).also { controllers.add(it) }.get()

    private fun <T : DialogFragment> MainActivity.shown(cls: Class<T>) =
            supportFragmentManager.fragments.filterIsInstance(cls).firstOrNull { it.dialog?.isShowing == true }

    private fun MainActivity.tab(i: Int) = findViewById<TabLayout>(R.id.tab_bottom).getTabAt(i)!!

    private fun <T : DialogFragment> MainActivity.view(cls: Class<T>, id: Int) = shown(cls)!!.dialog!!.findViewById<TextView>(id)

    /** The server's sign-ins of s1 within the last day; [clear] removes them first and sets the task switch. */
    private fun signs(clear: Boolean = false, task: String = "yes"): Int = synchronized(server) {
        // task is written into the parent's set object. With no, the start shows the
        // notification-setting prompt, as repeatedSignInIsSilent expects.
        if (clear) server.user("p1")!!.getAsJsonObject("set").addProperty("task", task)
        val all = server.state().getAsJsonArray("integrals")
        // A sign-in counts as recent when its createTime is within the last 86_400_000 ms, one
        // day.
        val recent = { i: Int -> all[i].asJsonObject.let { it["type"].asString == "sign" && it["studentId"].asString == "s1"
                && it["createTime"].asLong > System.currentTimeMillis() - 86_400_000L } }
        // Removes from the highest index down so the indices still to be removed stay valid;
        // ascending removal would shift later matches.
        if (clear) (all.size() - 1 downTo 0).filter(recent).forEach { all.remove(it) }
        (0 until all.size()).count(recent)
    }

    // Job 4: on start the daily sign-in (+5 K金) and the upgrade dialog; the tabs switch the screen.
    @Test
    fun startSignsInOffersTheUpdateAndSwitchesTabs() {
        signs(clear = true)
        login()
        // Read after login so before is the integral the client holds; the sign-in raises it by 5.
        val before = UserManager.currentStudent().integral
        val main = main()
        idleUntil { main.shown(SignDialog::class.java) != null && main.shown(NewVersionDialog::class.java) != null }
        assertEquals("签到成功 +5", main.view(SignDialog::class.java, R.id.tv_sign_info).text.toString())
        assertEquals(1, signs())
        // With task at yes the notification prompt stays away.
        assertNull(main.shown(NotificationSettingDialog::class.java))
        assertEquals(before + 5, UserManager.currentStudent().integral)
        assertEquals(server.state().getAsJsonObject("version")["content"].asString,
                main.view(NewVersionDialog::class.java, R.id.new_version_dialog_tv_content).text.toString())
        main.view(NewVersionDialog::class.java, R.id.new_version_dialog_tv_update).performClick()
        // The update button starts an activity whose data is the apk URL on the test server.
        assertEquals(server.url() + "files/parents-1.1.0.apk", shadowOf(main).nextStartedActivity.dataString)
        assertEquals(listOf("首页", "通知", "我的"), (0..2).map { main.tab(it).customView!!.findViewById<TextView>(R.id.tv_tab_text).text })
        settle()
        main.tab(2).select()
        idleFor(0)
        val mine = main.supportFragmentManager.findFragmentById(R.id.fl_content) as MineFragment
        // The Mine tab shows the same raised integral.
        assertEquals("${before + 5}", mine.view!!.findViewById<TextView>(R.id.tv_integral).text.toString())
    }

    // A second start the same day (9001) and message 3 stay silent; off switches ask to turn notices on.
    @Test
    fun repeatedSignInIsSilent() {
        signs(clear = true, task = "no")
        login()
        val first = main()
        idleUntil { first.shown(SignDialog::class.java) != null }
        assertTrue(first.shown(NotificationSettingDialog::class.java) != null)
        settle()
        // destroy returns the controller itself, so remove takes this destroyed one out of the
        // list before close runs.
        controllers.remove(controllers[0].pause().stop().destroy())
        val integral = UserManager.currentStudent().integral
        val again = main()
        idleUntil { again.shown(NewVersionDialog::class.java) != null }
        MsgWhat.post(3)
        // Waits a full second of wall-clock time so that a late sign-in dialog or toast would have
        // arrived before the checks.
        val end = System.currentTimeMillis() + 1000
        idleUntil { System.currentTimeMillis() > end }
        assertNull(again.shown(SignDialog::class.java))
        assertNull(lastToast())
        // Still only the sign-in from the first start.
        assertEquals(1, signs())
        assertEquals(integral, UserManager.currentStudent().integral)
    }

    // Message 5 sets a tab's badge (99 and more as ···, 0 hides it); message 1 after logout opens login.
    @Test
    fun badgesAndLogoutMessage() {
        login()
        val main = main()
        settle()
        val badge = main.tab(1).customView!!.findViewById<TextView>(R.id.tv_msg_count)
        // The assertion follows without idling, so the badge update must happen during post.
        MsgWhat.post(5, 1, 7)
        assertEquals(View.VISIBLE to "7", badge.visibility to badge.text.toString())
        MsgWhat.post(5, 1, 120)
        // 120 is over 99, so the badge shows the ellipsis.
        assertEquals("···", badge.text.toString())
        MsgWhat.post(5, 1, 0)
        assertEquals(View.GONE, badge.visibility)
        // With no user, message 1 sends the screen to login and finishes it.
        UserManager.user = null
        MsgWhat.post(1)
        assertEquals(LoginActivity::class.java.name, nextStarted(main))
        assertTrue(main.isFinishing)
    }
}
