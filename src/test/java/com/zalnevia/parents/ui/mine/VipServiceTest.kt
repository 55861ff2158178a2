/*
 * Tests the membership page and the gate in front of the feedback entry, using the test server's
 * user data. Each test first writes the first student's expiry on the server through expire and
 * then logs in, so the page and the gate see that state. Before logging in a second time, the test
 * clears UserManager.user so the changed expiry is loaded again. The tag helper reads whether the
 * expiry tag is shown.
 */
package com.zalnevia.parents.ui.mine

import android.support.design.widget.TabLayout
import android.view.View
import com.zalnevia.parents.AppTestBase
import com.zalnevia.parents.R
import com.zalnevia.parents.network.manager.UserManager
import com.zalnevia.parents.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Date

class VipServiceTest : AppTestBase() {

    /**
     * Sets "expire" on the student of user "s1"; with 0 the page shows the not-yet-opened message.
     */
    private fun expire(time: Long) = server.user("s1").getAsJsonObject("student").addProperty("expire", time)

    private fun VipServiceActivity.tag() = findViewById<View>(R.id.iv_expire_tag).visibility

    @Test
    fun neverOpenedExpiredAndActive() {
        expire(0)
        login()
        var vip = open(VipServiceActivity::class.java)
        assertEquals("张子涵", vip.text(R.id.tv_user_name))
        assertEquals("该学生还未开通会员服务，请联系学校进行开通，开通成功后即可使用该软件的全部功能", vip.text(R.id.tv_service_info))
        assertEquals(View.VISIBLE, vip.tag())
        // Index 1 is a second student whose expiry expire does not touch; the page shows it as
        // expired.
        UserManager.currentStudentIndex = 1
        vip = open(VipServiceActivity::class.java)
        assertEquals("张子轩", vip.text(R.id.tv_user_name))
        assertEquals("家校服务已到期, 请您联系学校进行续费", vip.text(R.id.tv_service_info))
        assertEquals(View.VISIBLE, vip.tag())

        // 60 days of 86,400,000 ms each, so the service is still running.
        val later = System.currentTimeMillis() + 60 * 86_400_000L
        expire(later)
        UserManager.currentStudentIndex = 0
        // Drops the cached user so the next login loads the new expiry.
        UserManager.user = null
        login()
        vip = open(VipServiceActivity::class.java)
        // The expected date is formatted in the default locale, the same day the page prints.
        assertEquals("该学生的家校服务将于${SimpleDateFormat("yyyy-MM-dd").format(Date(later))} 到期", vip.text(R.id.tv_service_info))
        assertEquals(View.GONE, vip.tag())
    }

    @Test
    fun gatedEntryLeadsHereUntilActive() {
        expire(0)
        login()
        val controller = start(MainActivity::class.java)
        val main = controller.get()
        settle()
        // Tab 2 holds the fragment with the feedback entry; its view is awaited before the lookup.
        main.findViewById<TabLayout>(R.id.tab_bottom).getTabAt(2)!!.select()
        idleUntil { main.fragments[2].view != null }
        val feedback = main.fragments[2].view!!.findViewById<View>(R.id.lml_feedback)
        feedback.performClick()
        // While the service is not open, the click starts the membership page, not feedback.
        assertEquals(VipServiceActivity::class.java.name, nextStarted(main))
        expire(System.currentTimeMillis() + 60 * 86_400_000L)
        UserManager.user = null
        login()
        // The same view is clicked after a fresh login; the gate reads the reloaded user and now
        // lets feedback open.
        feedback.performClick()
        assertEquals(FeedbackActivity::class.java.name, nextStarted(main))
        settle()
        // Takes the main activity through the rest of its lifecycle before the test ends.
        controller.pause().stop().destroy()
    }
}
