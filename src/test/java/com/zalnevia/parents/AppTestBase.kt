package com.zalnevia.parents

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.content.FileProvider
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.parents.network.manager.UserManager
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubserver.ParentsServer
import java.time.Duration

/**
 * Every test class gets its own stand-in server on 127.0.0.1, set as the app's server before the Application
 * starts; each test begins logged out with the permissions granted.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {

    companion object {
        const val PHONE = "13800000000"
        lateinit var server: ParentsServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = ParentsServer(0).apply { start() }
            System.setProperty("parents.server", server.url())
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun loggedOut() {
        // FileProvider keeps the folders of the first test's app; each test has its own.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        UserManager.user = null
        UserManager.currentStudentIndex = 0
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA)
    }

    /** The app's HTTP calls, to know when none is on its way. */
    private val calls by lazy {
        val field = RetrofitClient::class.java.getDeclaredField("client\$delegate").apply { isAccessible = true }
        ((field.get(null) as Lazy<*>).value as OkHttpClient).dispatcher()
    }

    /** Lets the answers still on their way arrive within this test, not in the next one (and before its activities close). */
    @After
    fun settle() {
        val end = System.currentTimeMillis() + 10_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        } while (calls.runningCallsCount() + calls.queuedCallsCount() > 0 && System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs [block] while the server is down, so that every call meets a network error; then the server is back. */
    fun offline(block: () -> Unit) {
        settle()
        server.stop()
        try { block() } finally { settle(); server.start() }
    }

    /** Runs the main looper, with the server's answers, until [done] holds (10 s at most). */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out waiting", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** Lets the main looper's clock run, e.g. through a countdown. */
    fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Logs the seed parent in the way LoginActivity does: a code from the server, then user/login. */
    fun login() {
        var sent = false
        UserManager.getCode(PHONE).then { sent = true }
        idleUntil { sent }
        UserManager.login(PHONE, server.lastCaptcha(PHONE)).then { UserManager.user = it }
        idleUntil { UserManager.isLogin() }
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(app, cls)): ActivityController<T> =
            Robolectric.buildActivity(cls, intent).setup()

    fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T = start(cls, intent).get()

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** The text of the last toast, a plain one or XToast's (an icon above a TextView). */
    fun lastToast(): String? {
        val toast = ShadowToast.getLatestToast() ?: return null
        val view = toast.view as? ViewGroup ?: return ShadowToast.getTextOfLatestToast()
        return (0 until view.childCount).map { view.getChildAt(it) }.filterIsInstance<TextView>().firstOrNull()?.text?.toString()
    }

    /** The activity that [activity] started last, by class name. */
    fun nextStarted(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className
}
