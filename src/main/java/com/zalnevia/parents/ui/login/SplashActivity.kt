/*
 * Shows a launch screen that checks audio, storage, location and phone permissions, then routes
 * the user onward after a three-second countdown. Granting starts the countdown. A denial shows a
 * dialog that either opens app settings, setting a flag so onResume reruns the check, or closes
 * the screen. When the timer finishes, a logged-out user is sent toward the guide or login screen
 * based on a stored guide version, while a logged-in user's token is checked before choosing the
 * main or login screen.
 */
package com.zalnevia.parents.ui.login

import android.Manifest
import android.content.Intent
import android.os.CountDownTimer

import com.zalnevia.core.sp.SPHelper
import com.zalnevia.core.utils.PermissionHelper
import com.zalnevia.parents.R
import com.zalnevia.parents.app.BaseActivity
import com.zalnevia.parents.network.manager.UserManager
import com.zalnevia.parents.ui.dialog.AlertDialog
import com.zalnevia.parents.ui.main.MainActivity
import com.zalnevia.parents.ui.mine.VipServiceActivity

class SplashActivity : BaseActivity() {

    /**
     * Ticks are ignored; only onFinish matters, calling next once three seconds have elapsed after
     * start.
     */
    private val counter = object : CountDownTimer(3000, 1000) {

        override fun onTick(millisUntilFinished: Long) = Unit

        override fun onFinish() = next()
    }

    private lateinit var permission: PermissionHelper
    /**
     * Set when the user is sent to system settings, so returning here reruns the permission check
     * once.
     */
    private var shouldRecheck = false

    override fun onPreCreate() {
        super.onPreCreate()
        setShouldInitImmersionBar(false)
        setWithTitle(false)
    }

    override fun onInitData() {
        super.onInitData()
        immersionBar!!
            .statusBarColor(
                R.color.white,
                R.color.white
            )
            .statusBarDarkFont(true)
            .fitsSystemWindows(true)
            .init()
        permission = PermissionHelper.with(this)
            .check(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE
            )
            .onSuccess {
                // The countdown starts only after every listed permission passes the helper's
                // check.
                counter.start()
            }
            .onDenied {
                showDialog()
            }
            .onNeverAskAgain {
                showDialog()
            }
        permission.run()
    }

    /**
     * Compares the stored guide_version with the installed versionName; an empty stored value
     * returns false before package info is read.
     */
    private fun isGuideCurrentVersion(): Boolean {
        val versionName = SPHelper.getString("guide_version")
        if (versionName == "") {
            return false
        }
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        return version == versionName
    }

    private fun next() {
        if (!UserManager.isLogin()) {
            // Picks between the guide and login screens depending on whether the guide was last
            // recorded for this installed version.
            if (!isGuideCurrentVersion()) {
                (if (UserManager.isLogin() && UserManager.currentStudent().student!!.expire < System.currentTimeMillis()) {
                    startActivity(Intent(this, VipServiceActivity::class.java))
                } else {
                    startActivity(Intent(this, GuideActivity::class.java))
                })
            } else {
                (if (UserManager.isLogin() && UserManager.currentStudent().student!!.expire < System.currentTimeMillis()) {
                    startActivity(Intent(this, VipServiceActivity::class.java))
                } else {
                    startActivity(Intent(this, LoginActivity::class.java))
                })
            }
            // Finishing removes the splash from the back stack, so Back does not return to it.
            finish()
        } else {
            // The token check is asynchronous: success opens MainActivity, failure opens
            // LoginActivity, and finally_ closes the splash either way.
            UserManager.checkToken().then {
                UserManager.isLogin()
                startActivity(Intent(this, MainActivity::class.java))
            }.catch_ { _, _ ->
                UserManager.isLogin()
                startActivity(Intent(this, LoginActivity::class.java))
            }.finally_ {
                finish()
            }
        }
    }

    private fun showDialog() {
        val dialog = AlertDialog.newInstance()
        dialog.setAlertIcon(R.mipmap.hone_icon_exclamationmark)
        dialog.setContent("存储、录音、位置、电话权限是软件提供优质服务的基础权限, 不会涉及访问个人隐私及信息安全, 为保证使用体验, 请允许访问")
        dialog.setPositiveButton("授权") { dialog, _ ->
            permission.startApplicationSettingsActivity()
            dialog.dismiss()
            shouldRecheck = true
        }
        dialog.setNegativeButton("取消") { dialog, _ ->
            dialog.dismiss()
            finish()
        }
        // Not cancelable, so the user must either grant access in settings or close the screen.
        dialog.setCancelable(false)
        dialog.show(supportFragmentManager, "alert")
    }

    override fun onResume() {
        super.onResume()
        if (shouldRecheck) {
            permission.run()
            // Clearing the flag keeps later resumes from repeating the check.
            shouldRecheck = false
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Hands the system's result to the helper, which then calls the onSuccess, onDenied or
        // onNeverAskAgain callback.
        permission.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving during the wait routes nowhere.
        counter.cancel()
        permission.unsubscribe()
    }

    override fun getLayoutId() = R.layout.activity_splash
}
