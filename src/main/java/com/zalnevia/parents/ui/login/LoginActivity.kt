/*
 * Signs a user in with a phone number and a texted verification code, then opens the main screen.
 * Two text watchers share the latest field lengths, so the get-code button is enabled only for an
 * 11-character phone and the login button only when the code also has at least 4 characters.
 * Requesting a code starts a countdown in which the Handler's callback and counter post one
 * message to each other every second, and isOnDelay blocks repeat requests until the count reaches
 * zero. A successful login saves the phone under last_login_phone, and onInitData reads it back to
 * prefill the field.
 */
package com.zalnevia.parents.ui.login

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.zalnevia.core.components.TextListener
import com.zalnevia.core.sp.SPHelper
import com.zalnevia.parents.R
import com.zalnevia.parents.app.BaseActivity
import com.zalnevia.parents.network.manager.UserManager
import com.zalnevia.parents.ui.main.MainActivity
import com.zalnevia.parents.ui.mine.VipServiceActivity
import com.zalnevia.parents.ui.web.WebViewActivity
import com.zalnevia.widget.toast.XToast

class LoginActivity : BaseActivity() {

    private val etCode: EditText by lazy { findViewById<EditText>(R.id.et_code) }
    private val btnGetCode: Button by lazy { findViewById<Button>(R.id.btn_get_code) }
    private val etPhone: EditText by lazy { findViewById<EditText>(R.id.et_phone) }
    private val ivReset: ImageView by lazy { findViewById<ImageView>(R.id.iv_reset) }
    private val btnLogin: Button by lazy { findViewById<Button>(R.id.btn_login) }
    /**
     * Set true by counter and cleared only when the handler receives a count of 0.
     */
    private var isOnDelay: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun onPreCreate() {
        super.onPreCreate()
        setWithTitle(false)
        setShouldInitImmersionBar(false)
    }

    override fun onInitView() {
        super.onInitView()
        // onPreCreate switched off the base class's own immersion-bar setup, so the status bar is
        // set here to white with dark icons.
        immersionBar!!.statusBarColor(R.color.white, R.color.white)
            .statusBarDarkFont(true)
            .fitsSystemWindows(true)
            .init()

        // Both watchers capture these locals, so each one recomputes login enablement from its own
        // new length and the other field's last length.
        var codeLength = 0
        var phoneLength = 0

        btnGetCode.isEnabled = false
        etCode.addTextChangedListener(TextListener({ editable ->
            codeLength = editable!!.length
            btnLogin.isEnabled = isBtnEnable(phoneLength, codeLength)
        }))

        etPhone.addTextChangedListener(TextListener({ editable ->
            ivReset.visibility = if (editable!!.isNotEmpty()) View.VISIBLE else View.INVISIBLE
            // Exactly 11 characters is required: 10 or 12 leaves the button disabled.
            btnGetCode.isEnabled = (editable.length == 11)
            phoneLength = editable.length
            btnLogin.isEnabled = isBtnEnable(phoneLength, codeLength)
        }))

        ivReset.setOnClickListener { etPhone.setText("") }

        btnLogin.setOnClickListener {
            val phone = etPhone.text.toString()
            val code = etCode.text.toString()
            // On success the phone is stored for prefilling, the user is set, and MainActivity
            // opens while this screen finishes. On failure the error message is shown as a toast
            // and the screen stays.
            UserManager.login(phone, code)
                .then { user ->
                    SPHelper.putString("last_login_phone", phone)
                    UserManager.user = user
                    UserManager.bundle()
                    UserManager.isLogin()
                    this.startActivity(Intent(this, MainActivity::class.java))
                    this.finish()
                }.`catch` { _, message -> XToast.danger(this, message, R.mipmap.common_hint_exclamation_mark) }
        }

        // 获取验证码按钮
        btnGetCode.setOnClickListener { _ ->
            // A running countdown keeps its code; the next one can be asked for when it ends.
            if (isOnDelay) return@setOnClickListener
            // Stays while the request is pending. On failure it becomes "重新获取", and on success the
            // first countdown tick replaces it one second later.
            btnGetCode.text = "发送中..."
            UserManager.getCode(etPhone.text.toString())
                .then { _ ->
                    XToast.success(this, "发送成功", R.mipmap.common_hint_icon_tick)
                    // With 59, ticks show "59s" down to "1s", then counter(0) posts a final tick
                    // that resets the button, for 60 seconds in all.
                    counter(59)
                }
                .`catch` { _, message ->
                    XToast.danger(this, message, R.mipmap.common_hint_exclamation_mark)
                    btnGetCode.text = "重新获取"
                }
        }

        findViewById<TextView>(R.id.tv_user_protocol).setOnClickListener {
            val pairs = arrayOf("EXTRA_URL" to "http://203.0.113.10/xtia/#/user_rule", "EXTRA_TITLE" to "用户协议")
            // Logged-in users whose membership has expired are sent to the VIP page instead
            if (UserManager.isLogin() && UserManager.currentStudent().student!!.expire < System.currentTimeMillis()) {
                this.startActivity(Intent(this, VipServiceActivity::class.java))
                return@setOnClickListener
            }
            // Each pair becomes a string extra keyed EXTRA_URL or EXTRA_TITLE for the web view.
            val intent = Intent(this, WebViewActivity::class.java)
            if (pairs.isNotEmpty()) {
                val bundle = Bundle()
                for (pair in pairs) {
                    bundle.putString(pair.first, pair.second)
                }
                intent.putExtras(bundle)
            }
            this.startActivity(intent)
        }
        // Works like the user-protocol link but with the value-added protocol's URL and title.
        findViewById<TextView>(R.id.tv_added_protocol).setOnClickListener {
            val pairs = arrayOf("EXTRA_URL" to "http://203.0.113.10/xtia/#/increment_rule", "EXTRA_TITLE" to "增值协议")
            // Logged-in users whose membership has expired are sent to the VIP page instead
            if (UserManager.isLogin() && UserManager.currentStudent().student!!.expire < System.currentTimeMillis()) {
                this.startActivity(Intent(this, VipServiceActivity::class.java))
                return@setOnClickListener
            }
            val intent = Intent(this, WebViewActivity::class.java)
            if (pairs.isNotEmpty()) {
                val bundle = Bundle()
                for (pair in pairs) {
                    bundle.putString(pair.first, pair.second)
                }
                intent.putExtras(bundle)
            }
            this.startActivity(intent)
        }
    }

    override fun onInitData() {
        super.onInitData()
        // The default is empty, so nothing is prefilled before the first successful login.
        val phone = SPHelper.getString("last_login_phone", "")
        if (phone.isNotEmpty()) {
            etPhone.setText(phone)
        }
    }

    /**
     * For example, an 11-digit phone with a 3-character code gives false, and the same phone with
     * a 4-character code gives true.
     */
    private fun isBtnEnable(phoneLength: Int, codeLength: Int) = phoneLength == 11 &&
            codeLength >= 4

    /**
     * Posts one MSG_CODE_DELAY message carrying the remaining seconds in arg1 after 1000 ms. The
     * handler calls this again with arg1 - 1, which forms the loop.
     */
    internal fun counter(delay: Int) {
        isOnDelay = true
        with(handler.obtainMessage()) {
            arg1 = delay
            what = MSG_CODE_DELAY
            handler.sendMessageDelayed(this, 1000)
        }
    }

    /**
     * Returning true marks every message as handled here.
     */
    private val handler: Handler by lazy {
        Handler(Handler.Callback {
            when (it.what) {
                MSG_CODE_DELAY -> {
                    when {
                        it.arg1 <= 0 -> {
                            isOnDelay = false
                            btnGetCode.text = "重新获取"
                        }
                        else -> {
                            btnGetCode.text = "${it.arg1}s"
                            counter(it.arg1 - 1)
                        }
                    }
                }
            }
            true
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending tick so the callback does not update the button after the activity is
        // destroyed.
        handler.removeMessages(MSG_CODE_DELAY)
    }

    companion object {
        /**
         * The what value that marks countdown ticks, used both when posting and when removing
         * them.
         */
        const val MSG_CODE_DELAY = 10
    }
}
