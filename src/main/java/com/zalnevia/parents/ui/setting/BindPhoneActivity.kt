/*
 * Changes the account's phone in two rounds on one screen. In the first round the phone and code
 * fields prove the bound phone through checkMobile; in the second they carry the new phone to
 * changeMobile. oldPhone tells the confirm button which round it is in. A successful code request
 * starts a countdown of handler messages, and isOnDelay keeps the phone listener from enabling the
 * code button while it runs. The field is prefilled from the saved "last_login_phone", which a
 * successful change overwrites with the new phone.
 */
package com.zalnevia.parents.ui.setting

import android.os.Handler
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.zalnevia.core.components.TextListener
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.core.sp.SPHelper
import com.zalnevia.parents.R
import com.zalnevia.parents.app.BaseActivity
import com.zalnevia.parents.network.KromiseCall
import com.zalnevia.parents.network.ParentsApi
import com.zalnevia.parents.network.manager.UserManager
import com.zalnevia.widget.toast.XToast

/**
 * 更换手机号: first the bound phone is checked with a code sent to it, then the new phone is bound
 * with a code sent to the new one.
 */
class BindPhoneActivity : BaseActivity() {

    private val tvStep: TextView by lazy { findViewById<TextView>(R.id.bind_phone_tv_step) }
    private val etPhone: EditText by lazy { findViewById<EditText>(R.id.bind_phone_et_phone) }
    private val etCode: EditText by lazy { findViewById<EditText>(R.id.bind_phone_et_code) }
    private val btnGetCode: Button by lazy { findViewById<Button>(R.id.bind_phone_btn_get_code) }
    private val btnConfirm: Button by lazy { findViewById<Button>(R.id.bind_phone_btn_confirm) }

    /**
     * The bound phone once the server accepted its code; null while it is still to be checked.
     */
    private var oldPhone: String? = null

    override fun getLayoutId(): Int = R.layout.activity_bind_phone

    override fun onInitView() {
        super.onInitView()
        titleLayout?.apply {
            setTitle("更换手机号")
            setImageResId(R.mipmap.common_nav_icon_back)
            setOnBackClickListener { finish() }
        }

        // Both buttons start disabled, and only the text listeners below enable them as the fields
        // change.
        btnGetCode.isEnabled = false
        btnConfirm.isEnabled = false
        etPhone.addTextChangedListener(TextListener({
            // A code can only be requested for an 11-digit phone, and not during the countdown.
            btnGetCode.isEnabled = it!!.length == 11 && !isOnDelay
            btnConfirm.isEnabled = isBtnEnable()
        }))
        etCode.addTextChangedListener(TextListener({
            btnConfirm.isEnabled = isBtnEnable()
        }))

        btnGetCode.setOnClickListener {
            // The button stays disabled while the request is out, so one tap sends one request.
            btnGetCode.text = "发送中..."
            btnGetCode.isEnabled = false
            UserManager.getCode(etPhone.text.toString())
                    .then {
                        XToast.success(this, "发送成功", R.mipmap.common_hint_icon_tick)
                        isOnDelay = true
                        // The button comes back 60 seconds after success: messages show "59s" down
                        // to "1s", and the 60th frees it.
                        counter(59)
                    }
                    .catch { _, message ->
                        XToast.danger(this, message, R.mipmap.common_hint_exclamation_mark)
                        btnGetCode.text = "重新获取"
                        // A failed request starts no countdown, so the button returns at once if
                        // the phone still has 11 digits.
                        btnGetCode.isEnabled = etPhone.text.length == 11
                    }
        }

        btnConfirm.setOnClickListener {
            val phone = etPhone.text.toString()
            val code = etCode.text.toString()
            // A null oldPhone means the first round, where the entered phone is the bound one
            // being checked.
            if (oldPhone == null) {
                checkMobile(phone, code)
            } else {
                // oldPhone is set only after checkMobile succeeded, so it is non-null in this
                // branch.
                changeMobile(oldPhone!!, phone, code)
            }
        }
    }

    override fun onInitData() {
        super.onInitData()
        // Fills in the phone last saved under this key; an empty result leaves the field as it is.
        val phone = SPHelper.getString("last_login_phone", "")
        if (phone.isNotEmpty()) {
            etPhone.setText(phone)
        }
    }

    private fun checkMobile(phone: String, code: String) {
        loading.show("验证中...")
        val call = RetrofitClient.getApi(ParentsApi::class.java).checkMobile(phone, code)
        KromiseCall(call).then {
            // The second step starts with empty fields and a code button free of the old countdown.
            oldPhone = phone
            // Removing the pending countdown message ends the chain at once, and clearing
            // isOnDelay lets the code button enable for the new phone.
            handler.removeMessages(MSG_CODE_DELAY)
            isOnDelay = false
            btnGetCode.text = "获取验证码"
            tvStep.text = "请输入新的手机号"
            btnConfirm.text = "确定"
            // Clearing the fields fires their listeners, which disable both buttons until a new
            // phone and code are typed.
            etPhone.setText("")
            etCode.setText("")
        }.catch { _, message ->
            XToast.danger(this, message, R.mipmap.common_hint_exclamation_mark)
        }.finally { loading.dismiss() }
    }

    private fun changeMobile(oldPhone: String, phone: String, code: String) {
        loading.show("提交中...")
        val call = RetrofitClient.getApi(ParentsApi::class.java).changeMobile(oldPhone, phone, code)
        KromiseCall(call).then {
            // Saving the new phone makes onInitData prefill it the next time this screen opens.
            SPHelper.putString("last_login_phone", phone)
            XToast.success(this, "更换成功", R.mipmap.common_hint_icon_tick)
            finish()
        }.catch { _, message ->
            XToast.danger(this, message, R.mipmap.common_hint_exclamation_mark)
        }.finally { loading.dismiss() }
    }

    /**
     * Confirming needs an 11-digit phone and a code of at least 4 characters.
     */
    private fun isBtnEnable() = etPhone.text.length == 11 && etCode.text.length >= 4

    private var isOnDelay = false

    /**
     * counter(59) shows "59s" after one second, counts down to "1s", then offers "重新获取".
     */
    private fun counter(delay: Int) {
        // Each call posts one message with the seconds left in arg1, delayed one second. The
        // handler shows that value and calls counter with one less, so the countdown needs no
        // loop.
        with(handler.obtainMessage()) {
            arg1 = delay
            what = MSG_CODE_DELAY
            handler.sendMessageDelayed(this, 1000)
        }
    }

    private val handler: Handler by lazy {
        Handler(Handler.Callback {
            if (it.what == MSG_CODE_DELAY) {
                // When arg1 reaches 0 no further message is posted, which ends the chain.
                if (it.arg1 <= 0) {
                    isOnDelay = false
                    btnGetCode.text = "重新获取"
                    btnGetCode.isEnabled = etPhone.text.length == 11
                } else {
                    btnGetCode.text = "${it.arg1}s"
                    counter(it.arg1 - 1)
                }
            }
            // Returning true marks every message as handled, including one with another what.
            true
        })
    }

    override fun onDestroy() {
        // Dropping the pending message keeps the chain from touching the views after the activity
        // is gone.
        handler.removeMessages(MSG_CODE_DELAY)
        super.onDestroy()
    }

    companion object {
        /**
         * Tags the countdown messages, so removeMessages drops only these.
         */
        const val MSG_CODE_DELAY = 10
    }
}
