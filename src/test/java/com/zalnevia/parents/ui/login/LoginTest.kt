/*
 * Drives the login screen. The get-code button follows the phone field, and a sent code starts a
 * countdown that ignores further taps. The login button needs both fields filled. The server's
 * last captcha logs in, stores the user and the phone in SPHelper, and opens main. A wrong code
 * leaves the user logged out on the same screen, with nothing started.
 */
package com.zalnevia.parents.ui.login

import android.widget.Button
import android.widget.EditText
import com.zalnevia.core.sp.SPHelper
import com.zalnevia.parents.AppTestBase
import com.zalnevia.parents.R
import com.zalnevia.parents.network.manager.UserManager
import com.zalnevia.parents.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginTest : AppTestBase() {

    @Test
    fun codeThenLoginOpensMain() {
        val activity = open(LoginActivity::class.java)
        val getCode = activity.findViewById<Button>(R.id.btn_get_code)
        val login = activity.findViewById<Button>(R.id.btn_login)
        assertFalse(getCode.isEnabled)
        activity.findViewById<EditText>(R.id.et_phone).setText(PHONE)
        // The get-code button enables once the phone field holds PHONE.
        assertTrue(getCode.isEnabled)
        getCode.performClick()
        idleUntil { lastToast() == "发送成功" }
        // One second into the countdown the button shows 59s.
        idleFor(1)
        assertEquals("59s", getCode.text.toString())
        getCode.performClick() // during the countdown: no other code, no second countdown
        assertEquals("59s", getCode.text.toString())
        assertFalse(login.isEnabled)
        // lastCaptcha reads the code the server stored for PHONE when the get-code call ran.
        activity.findViewById<EditText>(R.id.et_code).setText(server.lastCaptcha(PHONE))
        assertTrue(login.isEnabled)
        login.performClick()
        idleUntil { UserManager.isLogin() }
        // The login result starts MainActivity.
        assertEquals(MainActivity::class.java.name, nextStarted(activity))
        assertEquals("李娜", UserManager.user!!.name)
        assertEquals(PHONE, SPHelper.getString("last_login_phone"))
    }

    @Test
    fun wrongCodeShowsTheServersMessage() {
        val activity = open(LoginActivity::class.java)
        activity.findViewById<EditText>(R.id.et_phone).setText(PHONE)
        activity.findViewById<EditText>(R.id.et_code).setText("0000")
        activity.click(R.id.btn_login)
        idleUntil { lastToast() != null }
        assertEquals("验证码错误", lastToast())
        assertFalse(UserManager.isLogin())
        // nextStarted gives null when the activity started nothing.
        assertTrue(nextStarted(activity) == null)
    }
}
