/*
 * Follows the push id through UserManager in three states: saved before login, saved while logged
 * in, and after logout from the settings screen. The result is read back from the server's record
 * of user p1. push formats that record as type:account, or null when nothing is bound.
 */
package com.zalnevia.parents.network.manager

import android.support.v4.app.DialogFragment
import android.widget.TextView
import com.zalnevia.parents.AppTestBase
import com.zalnevia.parents.R
import com.zalnevia.parents.ui.setting.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class UserManagerTest : AppTestBase() {

    /**
     * Locks on server so the read does not interleave with the server's own updates to the user
     * record.
     */
    private fun push() = synchronized(server) { server.user("p1")!!["push"]?.asJsonObject?.let { it["type"].asString + ":" + it["account"].asString } }

    // Job 20: a push id saved while logged out is only stored; logged in it is bound; logging out unbinds it.
    @Test
    fun pushIdBindsWhenLoggedInAndLogoutUnbinds() {
        UserManager.saveAliCloudId("push-0")
        assertEquals("push-0", UserManager.getAliCloudId())
        login()
        // Logging in alone does not bind the id saved earlier.
        assertEquals(null, push())
        UserManager.saveAliCloudId("push-1")
        // Binding is asynchronous after the save, so the test waits for the server record to
        // appear.
        idleUntil { push() != null }
        assertEquals("alipush:push-1", push())
        val setting = open(SettingActivity::class.java)
        setting.click(R.id.tv_logout)
        idleFor(0)
        // The logout confirmation is a DialogFragment tagged alert, so its positive button is
        // reached through the fragment's dialog.
        val dialog = (setting.supportFragmentManager.findFragmentByTag("alert") as DialogFragment).dialog!!
        dialog.findViewById<TextView>(R.id.alert_dialog_tv_positive).performClick()
        idleUntil { setting.isFinishing }
        assertFalse(UserManager.isLogin())
        assertEquals(null, push())
    }
}
