/*
 * Settings screen that wires its menu rows to notification settings, phone rebinding, cache
 * clearing, an update check and logout. Notification settings and phone rebinding both send a
 * logged-in user whose current student has an expiry time in the past to the VIP service screen
 * instead. The update check records its outcome under the "has_new_version" preference, which
 * onInitView reads to show or hide the new-version marker. Logout posts a MSG_LOGOUT message on
 * the default EventBus and closes the screen, whether or not the server call succeeds.
 */
package com.zalnevia.parents.ui.setting

import android.content.Intent
import android.net.Uri
import android.os.Message
import android.view.View
import android.widget.TextView
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.core.sp.SPHelper
import com.zalnevia.core.utils.EncryptUtils
import com.zalnevia.parents.R
import com.zalnevia.parents.app.BaseActivity
import com.zalnevia.parents.app.data.DirContext
import com.zalnevia.parents.app.data.Disker
import com.zalnevia.parents.model.MsgWhat
import com.zalnevia.parents.network.KromiseCall
import com.zalnevia.parents.network.ParentsApi
import com.zalnevia.parents.network.manager.UserManager
import com.zalnevia.parents.ui.dialog.AlertDialog
import com.zalnevia.parents.ui.dialog.NewVersionDialog
import com.zalnevia.parents.ui.mine.VipServiceActivity
import com.zalnevia.widget.LandMenuLayout
import com.zalnevia.widget.toast.XToast
import org.greenrobot.eventbus.EventBus
import java.io.File

class SettingActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    /**
     * Resolved on first access, so it must not be read before the layout has been inflated.
     */
    private val tvNewVersion by lazy { findViewById<TextView>(R.id.tv_new_version) }

    override fun onInitView() {
        super.onInitView()
        titleLayout!!.setTitle("账号设置")
        titleLayout!!.setImageResId(R.mipmap.common_nav_icon_back)
        titleLayout!!.setOnBackClickListener { finish() }

        findViewById<LandMenuLayout>(R.id.lml_notify_setting).setOnClickListener {
            // expire is compared with currentTimeMillis, so it is treated as epoch milliseconds;
            // student!! throws if the current student has no student record. Users who are not
            // logged in always go straight to NotifySettingActivity.
            if (UserManager.isLogin() && UserManager.currentStudent().student!!.expire < System.currentTimeMillis())
                startActivity(Intent(this, VipServiceActivity::class.java))
            else
                startActivity(Intent(this, NotifySettingActivity::class.java))
        }
        findViewById<LandMenuLayout>(R.id.lml_bind_phone).setOnClickListener {
            val dialog = AlertDialog.newInstance()
            dialog.setAlertIcon(R.mipmap.me_icon_phone_big)
            dialog.setContent("是否更换绑定的手机号?")
            dialog.setPositiveButton("更换") { dialogInterface, _ ->
                dialogInterface.dismiss()
                if (UserManager.isLogin() && UserManager.currentStudent().student!!.expire < System.currentTimeMillis())
                    dialog.startActivity(Intent(dialog.activity!!, VipServiceActivity::class.java))
                else
                    dialog.startActivity(Intent(dialog.activity!!, BindPhoneActivity::class.java))
            }
            dialog.setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
            dialog.show(supportFragmentManager, "alert")
        }
        val lmlClearCache = findViewById<LandMenuLayout>(R.id.lml_clear_cache)
        // Integer division from bytes to K, then to M above 1000 K: 3,500,000 bytes gives 3417 K,
        // which exceeds 1000 and becomes 3 M.
        lmlClearCache.setSubTitle(Disker().size.let { bytes ->
            var unit = "K"
            var size = bytes / 1024
            if (size > 1000) {
                size /= 1024
                unit = "M"
            }
            "$size$unit"
        })
        lmlClearCache.setOnClickListener {
            Disker().clearCache()
            XToast.success(this, "清除成功", R.mipmap.common_hint_icon_tick)
            // The subtitle is set directly to "0K" rather than measured again after clearing.
            lmlClearCache.setSubTitle("0K")
        }
        findViewById<LandMenuLayout>(R.id.lml_update).setOnClickListener {
            update()
        }

        findViewById<TextView>(R.id.tv_logout).setOnClickListener {
            val dialog = AlertDialog.newInstance()
            dialog.setAlertIcon(R.mipmap.hone_icon_exclamationmark)
            dialog.setContent("是否退出登录")
            dialog.setPositiveButton("退出") { dialogInterface, _ ->
                dialogInterface.dismiss()
                logout()
            }
            dialog.setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
            dialog.show(supportFragmentManager, "alert")
        }

        // Reflects the result of the last update check stored by update(); INVISIBLE keeps the
        // marker's layout space.
        if (SPHelper.getBoolean("has_new_version"))
            tvNewVersion.visibility = View.VISIBLE
        else
            tvNewVersion.visibility = View.INVISIBLE
    }

    override fun onInitData() {
        super.onInitData()
    }

    private fun update() {
        val pi = packageManager.getPackageInfo(packageName, 0)
        // The installed versionCode is sent to the server as a string.
        val call = RetrofitClient.getApi(ParentsApi::class.java).upgrade(pi.versionCode.toString())
        KromiseCall(call).then { version ->
            if (version.isNewVersion) {
                // Posting to the UI thread lets the dialog be shown whichever thread delivers the
                // callback.
                runOnUiThread {
                    val dialog = NewVersionDialog.newInstance()
                    dialog.setPositiveButton("") { _, _ ->

                        val intent = Intent()
                        // Opens the server-provided URL with any app that handles VIEW for it.
                        intent.action = "android.intent.action.VIEW"
                        intent.data = Uri.parse(version.url)
                        dialog.startActivity(intent)
                        dialog.dismiss()
                    }
                    dialog.setContent(version.content)
                    // Back press and outside touches cannot dismiss it; whether it is mandatory
                    // comes from the server response.
                    dialog.isCancelable = false
                    dialog.isMandatory(version.isMandatory)
                    dialog.show(supportFragmentManager, "update")
                }
                // Set as soon as a newer version is reported, without waiting for the dialog.
                SPHelper.putBoolean("has_new_version", true)
            } else {
                XToast.success(this@SettingActivity, "已经是最新版本", R.mipmap.common_hint_icon_tick)
            }
        }.catch { _, _ ->
            SPHelper.putBoolean("has_new_version", false)
        }
    }

    /**
     * Returns the expected download path, named by the MD5 of the URL, only when the URL matches
     * the stored "update_url"; it does not check that the file exists.
     */
    private fun checkApkFile(url: String): File? {
        val last = SPHelper.getString("update_url")
        if (url == last) {
            return File(DirContext.instance.getDir("download"), "${EncryptUtils.encryptMD5ToString(url)}.apk")
        }
        return null
    }

    fun logout() {
        // Both branches clear the user, post MSG_LOGOUT and finish, so the app logs out locally
        // even when the server call fails.
        UserManager.logout().then {
            UserManager.user = null
            val msg = Message.obtain()
            msg.what = MsgWhat.MSG_LOGOUT
            EventBus.getDefault().post(msg)
            finish()
        }.catch { _, _ ->
            UserManager.user = null
            val msg = Message.obtain()
            msg.what = MsgWhat.MSG_LOGOUT
            EventBus.getDefault().post(msg)
            finish()
        }
    }

}
