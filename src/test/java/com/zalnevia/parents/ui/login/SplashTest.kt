/*
 * Checks how the splash screen routes after its 3 s wait. It opens the guide when guide_version is
 * absent or differs from 1.0.0. It opens login when the guide was seen but the token is missing or
 * refused, and main when the server accepts the token. It also asks for four permissions. Denying
 * them shows an alert whose positive button opens the app's settings page, and a resume then
 * checks again. routed and deny hold the steps the tests share.
 */
package com.zalnevia.parents.ui.login

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.provider.Settings
import android.support.v4.app.DialogFragment
import android.widget.TextView
import com.zalnevia.core.sp.SPHelper
import com.zalnevia.parents.AppTestBase
import com.zalnevia.parents.R
import com.zalnevia.parents.network.manager.UserManager
import com.zalnevia.parents.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SplashTest : AppTestBase() {

    /**
     * deny compares this list with the request as ordered lists, so the order must match the
     * activity's request.
     */
    private val perms = arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE)

    /** Lets the 3 s pass, then waits for the screen the splash opens. */
    private fun routed(splash: Activity): String? {
        // A route that needs a server reply, such as a token check, may start after the 3 s, so a
        // second wait follows.
        idleFor(3)
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        assertTrue(splash.isFinishing)
        return nextStarted(splash)
    }

    // Job 1: a first start waits 3 s, then shows the guide.
    @Test
    fun firstStartWaitsThenOpensTheGuide() {
        val splash = open(SplashActivity::class.java)
        // After 2 s nothing may have started yet.
        idleFor(2)
        assertNull(nextStarted(splash))
        assertEquals(GuideActivity::class.java.name, routed(splash))

        // Backing out and destroying during the wait must drop the pending route: 3 s later
        // nothing has been started.
        val left = start(SplashActivity::class.java)
        left.get().onBackPressed()
        left.pause().stop().destroy()
        idleFor(3)
        assertNull(nextStarted(left.get()))
    }

    // Guide shown for another version, current version, a valid and a rejected token.
    @Test
    fun routesByGuideVersionAndToken() {
        SPHelper.putString("guide_version", "0.9.0")
        assertEquals(GuideActivity::class.java.name, routed(open(SplashActivity::class.java)))
        SPHelper.putString("guide_version", "1.0.0")
        assertEquals(LoginActivity::class.java.name, routed(open(SplashActivity::class.java)))
        login()
        // login stores a token the server accepts; replacing it with stale makes the server refuse
        // it, so routing falls back to login.
        assertEquals(MainActivity::class.java.name, routed(open(SplashActivity::class.java)))
        UserManager.user = UserManager.user!!.copy(token = "stale")
        assertEquals(LoginActivity::class.java.name, routed(open(SplashActivity::class.java)))
    }

    // Denied permissions: the dialog; 取消 closes, 授权 opens the app's settings and rechecks on return.
    @Test
    fun deniedShowsTheDialog() {
        // The app shadow reports these as denied, so the splash asks for them.
        shadowOf(app).denyPermissions(*perms)
        val cancelled = open(SplashActivity::class.java)
        deny(cancelled).click(R.id.alert_dialog_tv_negative)
        assertTrue(cancelled.isFinishing)

        val controller = start(SplashActivity::class.java)
        val splash = controller.get()
        val dialog = deny(splash)
        assertEquals("授权", dialog.text(R.id.alert_dialog_tv_positive))
        assertEquals("取消", dialog.text(R.id.alert_dialog_tv_negative))
        dialog.click(R.id.alert_dialog_tv_positive)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(splash).nextStartedActivity.action)
        shadowOf(app).grantPermissions(*perms)
        // Resuming after the grant is the return from settings. The recheck passes, and routing
        // goes to the guide because no guide_version is stored.
        controller.pause().resume()
        assertEquals(GuideActivity::class.java.name, routed(splash))
    }

    /** Answers the permission request with "denied" and returns the dialog's window. */
    private fun deny(splash: Activity): android.app.Dialog {
        // lastRequestedPermission records what the activity passed to its permission request.
        val request = shadowOf(splash).lastRequestedPermission
        assertEquals(perms.toList(), request.requestedPermissions.toList())
        // Calls the result callback directly with every entry denied, as a refusal by the user
        // would produce.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(perms.size) { PackageManager.PERMISSION_DENIED })
        // One idle pass runs the pending fragment transaction so the alert can be found by tag.
        idleFor(0)
        val fragment = (splash as SplashActivity).supportFragmentManager.findFragmentByTag("alert") as DialogFragment
        return fragment.dialog!!.also { assertTrue(it.isShowing) }
    }

    private fun android.app.Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun android.app.Dialog.click(id: Int) = findViewById<TextView>(id).performClick()
}
