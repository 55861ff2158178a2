/*
 * Hosts a three-tab bottom bar that swaps fragments into one content container, and on start runs
 * a sign-in request and a version check. onInitView builds the tabs and adds the first fragment by
 * hand. onInitData signs in, then queries the upgrade endpoint off the UI thread, shows any update
 * dialog on the UI thread and records the result in SPHelper. EventBus messages on the main thread
 * handle logout, signing in again after a child switch, and tab badge counts. A successful sign-in
 * can go on to check notification permission and the user's notify settings, with dialogs leading
 * to system or in-app settings.
 */
package com.zalnevia.parents.ui.main

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Message
import android.support.design.widget.TabLayout
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zalnevia.parents.R
import com.zalnevia.parents.app.BackThread
import com.zalnevia.parents.app.BaseActivity
import com.zalnevia.parents.app.BaseFragment
import com.zalnevia.parents.model.MsgWhat
import com.zalnevia.parents.network.KromiseCall
import com.zalnevia.parents.network.ParentsApi
import com.zalnevia.parents.network.manager.UserManager
import com.zalnevia.parents.ui.dialog.NewVersionDialog
import com.zalnevia.parents.ui.dialog.NotificationSettingDialog
import com.zalnevia.parents.ui.dialog.SignDialog
import com.zalnevia.parents.ui.home.HomeFragment
import com.zalnevia.parents.ui.login.LoginActivity
import com.zalnevia.parents.ui.mine.MineFragment
import com.zalnevia.parents.ui.mine.VipServiceActivity
import com.zalnevia.parents.ui.notify.NotifyFragment
import com.zalnevia.parents.ui.setting.NotifySettingActivity
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.core.sp.SPHelper
import com.zalnevia.widget.toast.XToast

import java.lang.reflect.InvocationTargetException

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_main

    /**
     * Order matches the order tabs are added (home, notify, mine), so a tab's position is its
     * index here; each instance is created once per activity and reused on every replace.
     */
    val fragments = arrayOf<BaseFragment>(HomeFragment.newInstance(),  NotifyFragment.newInstance() ,  MineFragment.newInstance())

    /**
     * Lazy so the view lookup runs on first use rather than at construction, when the activity has
     * no views yet.
     */
    private val tabBottom by lazy { findViewById<TabLayout>(R.id.tab_bottom) }

    override fun onPreCreate() {
        super.onPreCreate()
        setWithTitle(false)
        setShouldInitImmersionBar(false)
    }

    override fun onInitView() {
        super.onInitView()
        tabBottom.run {
            // Only the later tabs are cleared explicitly; TabLayout selects the first tab added to
            // an empty bar.
            val homeTab = newTab().apply { customView = createTab(R.drawable.tab_icon_home, "首页") }
            val msgTab = newTab().apply {
                customView = createTab(R.drawable.tab_icon_notify, "通知")
                customView!!.isSelected = false
            }
            val mineTab = newTab().apply {
                customView = createTab(R.drawable.tab_icon_mine, "我的")
                customView!!.isSelected = false
            }
            addTab(homeTab)
            addTab(msgTab)
            addTab(mineTab)
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {

                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // Replace swaps out whatever fragment fills fl_content; position 0..2 maps
                    // straight onto fragments, and reselecting does nothing, so the current
                    // fragment is not replaced by itself.
                    supportFragmentManager.beginTransaction().replace(R.id.fl_content, fragments[tab!!.position]).commit()
                }

            })
        }
        // The listener is attached after the tabs, so the automatic selection of the home tab
        // never reaches onTabSelected; the first fragment must be added here directly.
        supportFragmentManager.beginTransaction().add(R.id.fl_content, fragments[0]).commit()
    }

    private fun createTab(resId: Int, text: String): View {
        // Inflated with no parent, so no layout params from a root are applied; the badge starts
        // hidden until setMsgCount shows it.
        val view = LayoutInflater.from(this).inflate(R.layout.item_tab, null)
        view.findViewById<ImageView>(R.id.iv_tab_icon).setImageResource(resId)
        view.findViewById<TextView>(R.id.tv_tab_text).text = text
        view.findViewById<TextView>(R.id.tv_msg_count).visibility = View.GONE
        return view
    }

    override fun onInitData() {
        super.onInitData()
        //签到
        sign()

        // 升级
        BackThread.post {
            // The installed version code is sent as a string and the server decides whether a
            // newer version exists.
            val versionCode = packageManager.getPackageInfo(packageName, 0).run { versionCode }
            val call = RetrofitClient.getApi(ParentsApi::class.java).upgrade(versionCode.toString())
            KromiseCall(call).then {
                // has_new_version is set false when there is no update or the call fails, and true
                // only when the URL differs from the stored update_url; when the URL matches,
                // neither the dialog nor the flag is touched.
                if (!it.isNewVersion) {
                    SPHelper.putBoolean("has_new_version", false)
                } else {
                    if (it.url != SPHelper.getString("update_url")) {
                        // The block runs under BackThread, so dialog and fragment manager work is
                        // posted back to the UI thread.
                        runOnUiThread {
                            val dialog = NewVersionDialog.newInstance()
                            // The positive button opens the update URL with ACTION_VIEW, then
                            // closes the dialog.
                            dialog.setPositiveButton("") { dialogInterface, i ->
                                Intent().run {
                                    action = Intent.ACTION_VIEW
                                    data = Uri.parse(it.url)
                                    dialog.startActivity(this)
                                    dialog.dismiss()
                                }
                            }
                            dialog.setContent(it.content)
                            dialog.setCancelable(false)
                            dialog.isMandatory(it.isMandatory)
                            dialog.show(supportFragmentManager, "update")
                        }
                        SPHelper.putBoolean("has_new_version", true)
                    }
                }
            }.catch { code, msg ->
                SPHelper.putBoolean("has_new_version", false)
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(msg: Message) {
        // MSG_LOGOUT leaves the screen, MSG_SWITCH_CHILD signs in again without the notification
        // check, and MSG_BADGE sets a badge with arg1 as tab index and arg2 as count.
        when (msg.what) {
            MsgWhat.MSG_LOGOUT -> {
                // A logged-in user whose current student has expired (expire, in milliseconds, is
                // earlier than now) goes to VipServiceActivity; the return stops the login screen
                // from also being started.
                if (UserManager.isLogin()) {
                    UserManager.currentStudent().student!!.run {
                        if (expire < System.currentTimeMillis()) {
                            startActivity(Intent(this@MainActivity, VipServiceActivity::class.java))
                            finish()
                            return
                        }
                    }
                }
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
            MsgWhat.MSG_SWITCH_CHILD -> {
                sign(false)
            }
            MsgWhat.MSG_BADGE -> {
                setMsgCount(msg.arg1, msg.arg2)
            }
            else -> {
            }
        }
    }


    /**
     * On success this shows the sign dialog, adds 5 points to the local student (e.g. integral 20
     * becomes 25) and saves it with updateLocal before the optional notification check; on
     * failure, code 9001 is silent and any other code shows a toast.
     */
    private fun sign(checkNotify: Boolean = true) {
        UserManager.sign().then {
            // 签到
            SignDialog.newInstance().show(supportFragmentManager, "")
            // 增加积分
            UserManager.currentStudent().run {
                integral += 5
                UserManager.updateLocal()
            }
            if (checkNotify) {
                checkNotification()
            }
        }.catch { code, e ->
            if (code != 9001) {
                // 忽略9001
                XToast.danger(this@MainActivity, e)
            }
        }
    }

    fun setMsgCount(index: Int, count: Int) {
        // An index with no tab makes getTabAt return null, so nothing changes.
        tabBottom.getTabAt(index)?.run {
            customView!!.findViewById<TextView>(R.id.tv_msg_count).let {
                // Counts map as 5 → "5", 99 or more → "···", and 0 or negative → hidden.
                when (count) {
                    in 1..98 -> {
                        it.visibility = View.VISIBLE
                        it.text = count.toString()
                    }
                    in 99..Int.MAX_VALUE -> {
                        it.visibility = View.VISIBLE
                        it.text = "···"
                    }
                    else -> {
                        it.visibility = View.GONE
                    }
                }
            }
        }
    }

    private fun checkNotification() {
        // The system permission check and the user's notify settings check are independent, so
        // both dialogs can be shown one after the other under the same tag.
        if (!isNotificationEnable()) {
            val notificationDialog = NotificationSettingDialog.newInstance()
            notificationDialog.setPositiveButton("") { dialogInterface, i ->
                dialogInterface.dismiss()
                goToSet()
            }
            notificationDialog.show(supportFragmentManager, "notify")
        }
        // Requires a loaded user; if either attendance or task notifications are off, the dialog
        // offers the in-app settings.
        UserManager.user!!.set.let {
            if (!it.isAttendanceNotify || !it.isTaskNotify) {
                val notificationDialog = NotificationSettingDialog.newInstance()
                notificationDialog.setPositiveButton("") { dialogInterface, i ->
                    dialogInterface.dismiss()

                    if (UserManager.isLogin()) {
                        UserManager.currentStudent().student!!.run {
                            // An expired student is sent to the VIP screen instead; the labelled
                            // return skips the notify-settings launch below.
                            if (expire < System.currentTimeMillis()) {
                                notificationDialog.startActivity(Intent(notificationDialog.activity!!, VipServiceActivity::class.java))
                                return@setPositiveButton
                            }
                        }
                    }
                    notificationDialog.startActivity(Intent(notificationDialog.activity!!, NotifySettingActivity::class.java))
                }
                notificationDialog.show(supportFragmentManager, "notify")
            }
        }
    }

    /**
     * Calls AppOpsManager.checkOpNoThrow through reflection with OP_POST_NOTIFICATION, the app uid
     * and the package name, and returns true only for MODE_ALLOWED; any of the caught reflection
     * failures yields false.
     */
    private fun isNotificationEnable(): Boolean {
        val appOpsManager = getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val applicationInfo = applicationInfo
        val pkg = applicationContext.packageName
        val uid = applicationInfo.uid
        try {
            val clazz = Class.forName(AppOpsManager::class.java.name)
            val checkOpNoThrowMethod = clazz.getMethod("checkOpNoThrow", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java)
            val opPostNotificationValue = clazz.getDeclaredField("OP_POST_NOTIFICATION")
            // The field is static, so the argument to get is ignored and only the field's int
            // value is read.
            val value = opPostNotificationValue.get(Int::class.javaPrimitiveType) as Int
            return checkOpNoThrowMethod.invoke(appOpsManager, value, uid, pkg) as Int == AppOpsManager.MODE_ALLOWED

        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        return false
    }

    private fun goToSet() {
        Intent().run {
            // O is tested first because any SDK at O or above also passes the Lollipop test, and
            // the two branches use different extra keys.
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                    action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    putExtra("android.provider.extra.APP_PACKAGE", packageName)
                }
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                    action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    putExtra("app_package", packageName)
                    putExtra("app_uid", applicationInfo.uid)
                }
                else -> {
                    // Before Lollipop there is no per-app notification screen, so the app details
                    // page for this package opens instead.
                    action = "android.settings.APPLICATION_DETAILS_SETTINGS"

                    data = Uri.fromParts("package", packageName, null)
                }
            }

            // The settings screen is started with FLAG_ACTIVITY_NEW_TASK, so it opens in a new
            // task.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(this)
        }
    }
}
