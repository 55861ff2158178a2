/*
 * Tests the settings screens: the cache size and clearing it, the update dialog, logout, and the
 * two notice switches. main keeps a MainActivity under the settings page, so the logout can be
 * seen starting the login screen from it; destroyMain ends it after each test. dialog reads a
 * DialogFragment's dialog by its tag. set reads one of the user's notice settings from the server.
 */
package com.zalnevia.parents.ui.setting

import android.support.v4.app.DialogFragment
import android.view.ViewGroup
import android.widget.TextView
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.core.sp.SPHelper
import com.zalnevia.parents.AppTestBase
import com.zalnevia.parents.R
import com.zalnevia.parents.app.data.DirContext
import com.zalnevia.parents.network.KromiseCall
import com.zalnevia.parents.network.ParentsApi
import com.zalnevia.parents.network.manager.UserManager
import com.zalnevia.parents.ui.login.LoginActivity
import com.zalnevia.parents.ui.main.MainActivity
import com.zalnevia.widget.SlideSwitch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File

class SettingTest : AppTestBase() {

    private var main: ActivityController<MainActivity>? = null

    @After
    fun destroyMain() { settle(); main?.pause()?.stop()?.destroy() }

    private fun SettingActivity.dialog(tag: String) = (supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!

    private fun set(key: String) = server.user("p1")!!.getAsJsonObject("set")[key].asString

    @Test
    fun cacheUpdateAndLogoutToLogin() {
        login()
        // A 3 × 1024 byte image in the cache makes the size read "3K".
        val cached = File(DirContext.instance.getDir(DirContext.IMAGE_DIR), "a.jpg").apply { writeBytes(ByteArray(3 * 1024)) }
        main = start(MainActivity::class.java)
        val setting = open(SettingActivity::class.java)
        val cache = setting.findViewById<ViewGroup>(R.id.lml_clear_cache).getChildAt(1) as TextView
        assertEquals("3K", cache.text.toString())
        setting.click(R.id.lml_clear_cache)
        assertEquals("清除成功", lastToast())
        assertEquals("0K", cache.text.toString())
        // Clearing the cache deletes the file itself, not just the shown size.
        assertFalse(cached.exists())
        setting.click(R.id.lml_update)
        idleUntil { setting.supportFragmentManager.findFragmentByTag("update") != null }
        // The dialog shows the version text the server holds.
        assertEquals(server.state().getAsJsonObject("version")["content"].asString,
                setting.dialog("update").findViewById<TextView>(R.id.new_version_dialog_tv_content).text.toString())
        setting.click(R.id.tv_logout)
        idleUntil { setting.supportFragmentManager.findFragmentByTag("alert") != null }
        // The positive button of the alert confirms the logout.
        setting.dialog("alert").findViewById<TextView>(R.id.alert_dialog_tv_positive).performClick()
        idleUntil { setting.isFinishing }
        assertFalse(UserManager.isLogin())
        // The login screen is started from the main activity left under settings.
        assertEquals(LoginActivity::class.java.name, nextStarted(main!!.get()))
    }

    @Test
    fun notifySwitchesSaveWithUserSet() {
        login()
        val activity = open(NotifySettingActivity::class.java)
        val attendance = activity.findViewById<SlideSwitch>(R.id.ss_attendance)
        val homework = activity.findViewById<SlideSwitch>(R.id.ss_home_work)
        assertTrue(attendance.isOn && homework.isOn)
        attendance.performClick()
        // Each switch saves the user's settings into the "login_user" preference once the server
        // accepts them.
        idleUntil { SPHelper.getString("login_user").contains("\"attendance\":\"no\",") }
        homework.performClick()
        idleUntil { SPHelper.getString("login_user").contains("\"task\":\"no\"") }
        assertFalse(attendance.isOn || homework.isOn)
        // The server now holds "no" for both settings.
        assertEquals("no no", set("attendance") + " " + set("task"))
    }

    @Test
    fun switchFlipsBackWhenSavingFails() {
        login()
        val activity = open(NotifySettingActivity::class.java)
        var revoked = false
        // Logging out directly revokes the token on the server, so every later save fails.
        KromiseCall(RetrofitClient.getApi(ParentsApi::class.java).logout()).then { revoked = true }
        idleUntil { revoked }
        // Records the server values before the failing saves.
        val before = set("attendance") + set("task")
        for (id in listOf(R.id.ss_attendance, R.id.ss_home_work)) {
            val switch = activity.findViewById<SlideSwitch>(id)
            val was = switch.isOn
            val toasts = ShadowToast.shownToastCount()
            switch.performClick()
            // Waits for the toast of this click's failure only.
            idleUntil { ShadowToast.shownToastCount() > toasts }
            assertEquals("Token校验失败", lastToast())
            // After the failure, the switch returns to its earlier state.
            assertEquals(was, switch.isOn)
        }
        assertEquals(before, set("attendance") + set("task"))
        // Neither the server nor the local user kept the change.
        assertEquals(before, UserManager.user!!.set.attendance + UserManager.user!!.set.task)
    }
}
