/*
 * Tests the two-step phone change: prove the bound phone with a code, then bind a new phone with a
 * second code. step drives one screen of the flow, and the server keeps each code it sent so
 * lastCaptcha can read it back. After each test the seed phone is bound again, so later tests find
 * PHONE.
 */
package com.zalnevia.parents.ui.setting

import android.widget.Button
import android.widget.EditText
import com.zalnevia.core.sp.SPHelper
import com.zalnevia.parents.AppTestBase
import com.zalnevia.parents.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class BindPhoneTest : AppTestBase() {

    private val newPhone = "13900000001"

    /**
     * Restores the seed phone on the server after every test, passed or failed.
     */
    @After
    fun bindSeedPhoneAgain() = server.user("p1")!!.addProperty("tel", PHONE)

    private fun tel() = server.user("p1")!!["tel"].asString

    /** Types [phone], asks for a code, types [code] (the one sent when null) and confirms. */
    private fun BindPhoneActivity.step(phone: String, code: String? = null) {
        findViewById<EditText>(R.id.bind_phone_et_phone).setText(phone)
        val getCode = findViewById<Button>(R.id.bind_phone_btn_get_code)
        // If the button is still disabled from an earlier send, idleFor(61) waits until it is
        // enabled again.
        if (!getCode.isEnabled) idleFor(61)
        assertTrue(getCode.isEnabled)
        // Counts the toasts first, so the wait only ends on a new toast.
        val toasts = ShadowToast.shownToastCount()
        getCode.performClick()
        idleUntil { ShadowToast.shownToastCount() > toasts }
        assertEquals("发送成功", lastToast())
        findViewById<EditText>(R.id.bind_phone_et_code).setText(code ?: server.lastCaptcha(phone))
        click(R.id.bind_phone_btn_confirm)
    }

    @Test
    fun checksTheBoundPhoneThenBindsTheNewOne() {
        login()
        val activity = open(BindPhoneActivity::class.java)
        activity.step(PHONE)
        idleUntil { activity.text(R.id.bind_phone_tv_step) == "请输入新的手机号" }
        // Step two starts with an empty phone field.
        assertEquals("", activity.text(R.id.bind_phone_et_phone))
        activity.step(newPhone)
        idleUntil { activity.isFinishing }
        assertEquals("更换成功", lastToast())
        assertEquals(newPhone, tel())
        // The new phone also replaces the saved last login phone.
        assertEquals(newPhone, SPHelper.getString("last_login_phone"))
    }

    @Test
    fun wrongCodeOrAnotherPhoneIsRefused() {
        login()
        val activity = open(BindPhoneActivity::class.java)
        // A wrong code keeps the page on step one.
        activity.step(PHONE, "0000")
        idleUntil { lastToast() == "验证码错误" }
        // Still on step one, any phone other than the bound one is refused.
        activity.step(newPhone)
        idleUntil { lastToast() == "该手机号不是当前绑定的手机号" }
        assertEquals("请验证当前绑定的手机号", activity.text(R.id.bind_phone_tv_step))
        // The server still holds the seed phone.
        assertEquals(PHONE, tel())
    }
}
