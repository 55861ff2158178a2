package com.zalnevia.parents.ui.mine

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.support.design.widget.TabLayout
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.zalnevia.parents.AppTestBase
import com.zalnevia.parents.R
import com.zalnevia.parents.network.manager.UserManager
import com.zalnevia.parents.ui.dialog.PhotoDialog
import com.zalnevia.parents.ui.dialog.StudentsSwitchDialog
import com.zalnevia.parents.ui.main.MainActivity
import com.zalnevia.parents.ui.setting.SettingActivity
import com.zalnevia.parents.ui.web.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.io.File

class MineTest : AppTestBase() {

    private val day = 86_400_000L
    private var main: ActivityController<MainActivity>? = null

    @After
    fun close() {
        settle()
        main?.pause()?.stop()?.destroy()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.shown(id: Int) = findViewById<View>(id).visibility

    /** MainActivity on the 我的 tab, opened once [ready] holds. */
    private fun mine(ready: () -> Boolean = { true }): MineFragment {
        val activity = start(MainActivity::class.java).also { main = it }.get()
        idleUntil(ready)
        settle()
        activity.findViewById<TabLayout>(R.id.tab_bottom).getTabAt(2)!!.select()
        idleUntil { activity.fragments[2].view != null }
        return activity.fragments[2] as MineFragment
    }

    private fun dialog(mine: MineFragment, cls: Class<*>): View {
        idleUntil { mine.fragmentManager!!.fragments.any { cls.isInstance(it) && (it as DialogFragment).view != null } }
        return mine.fragmentManager!!.fragments.last { cls.isInstance(it) }.view!!
    }

    private fun portrait() = server.user("p1")["portrait"].asString

    @Test
    fun nameKGoldAvatarEntriesAndSwitchingChild() {
        server.user("s1").getAsJsonObject("student").addProperty("expire", System.currentTimeMillis() + 60 * day)
        login()
        // The day's sign-in (+5, made by this test or an earlier one) is in before the tab opens.
        val mine = mine { UserManager.currentStudent().integral == 17 }
        val activity = mine.activity!!
        val v = mine.view!!
        assertEquals(listOf("张子涵的妈妈", "17", "会员中心"), listOf(R.id.tv_user_name, R.id.tv_integral, R.id.tv_vip_status).map { v.text(it) })

        v.findViewById<View>(R.id.civ_avatar).performClick()
        dialog(mine, PhotoDialog::class.java).findViewById<View>(R.id.photo_dialog_tv_camera).performClick()
        mine.fileUri!!.second.writeBytes(ByteArray(64) { it.toByte() })
        val camera = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null)
        idleUntil { portrait() == "/files/u1.jpg" && UserManager.user!!.portrait == server.url() + "files/u1.jpg" }

        v.findViewById<View>(R.id.civ_avatar).performClick()
        dialog(mine, PhotoDialog::class.java).findViewById<View>(R.id.photo_dialog_tv_album).performClick()
        val picked = File(app.cacheDir, "me.png").apply { writeBytes(ByteArray(64)) }
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().setData(Uri.fromFile(picked)))
        idleUntil { portrait() == "/files/u2.png" }

        v.findViewById<View>(R.id.lml_service_online).performClick()
        assertEquals(Uri.parse("tel:0000-0000000"), shadowOf(activity).nextStartedActivity.data)
        v.findViewById<View>(R.id.lml_feedback).performClick()
        assertEquals(FeedbackActivity::class.java.name, nextStarted(activity))
        v.findViewById<View>(R.id.lml_about_feige).performClick()
        assertEquals("关于我们", shadowOf(activity).nextStartedActivity.getStringExtra(WebViewActivity.EXTRA_TITLE))
        v.findViewById<View>(R.id.iv_setting).performClick()
        assertEquals(SettingActivity::class.java.name, nextStarted(activity))

        v.findViewById<View>(R.id.tv_switch_student).performClick()
        val rows = dialog(mine, StudentsSwitchDialog::class.java).findViewById<RecyclerView>(R.id.rv_students)
        idleUntil { rows.findViewHolderForAdapterPosition(1) != null }
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idleUntil { v.text(R.id.tv_user_name) == "张子轩的妈妈" }
        assertEquals(listOf("15", "已过期"), listOf(v.text(R.id.tv_integral), v.text(R.id.tv_vip_status)))
        idleUntil { UserManager.currentStudent().integral == 20 } // the new child's sign-in
    }

    @Test
    fun photoTakenWhileTheScreenIsRecreated() {
        login()
        val mine = mine()
        val before = portrait()
        mine.view!!.findViewById<View>(R.id.civ_avatar).performClick()
        dialog(mine, PhotoDialog::class.java).findViewById<View>(R.id.photo_dialog_tv_camera).performClick()
        mine.fileUri!!.second.writeBytes(ByteArray(64))
        val camera = shadowOf(mine.activity!!).nextStartedActivityForResult.intent
        shadowOf(main!!.recreate().get()).receiveResult(camera, Activity.RESULT_OK, null)
        idleUntil { portrait() != before }
    }

    @Test
    fun vipStatusByExpiry() {
        login()
        val mine = mine()
        val v = mine.view!!
        val now = System.currentTimeMillis()
        val state = { expire: Long ->
            mine.setVip(expire)
            listOf(v.shown(R.id.tv_vip_status), if (v.shown(R.id.tv_vip_status) == View.VISIBLE) v.text(R.id.tv_vip_status) else "", v.shown(R.id.iv_vip))
        }
        assertEquals(listOf(View.INVISIBLE, "", View.INVISIBLE), state(0))
        assertEquals(listOf(View.VISIBLE, "会员中心", View.VISIBLE), state(now + 40 * day))
        assertEquals(listOf(View.VISIBLE, "快到期了", View.VISIBLE), state(now + 10 * day))
        assertEquals(listOf(View.VISIBLE, "已过期", View.INVISIBLE), state(now - day))
        v.findViewById<View>(R.id.tv_vip_status).performClick()
        assertEquals(VipServiceActivity::class.java.name, nextStarted(mine.activity!!))
    }
}
