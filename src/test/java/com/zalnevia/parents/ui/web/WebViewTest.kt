/*
 * Opens WebViewActivity the way the app does and checks the title bar and the loaded URL. One test
 * follows the login screen's user-agreement link, restarts the captured intent through
 * Robolectric, checks the title and URL, and runs the lifecycle to destroy. The other opens the
 * screen without a title and expects no title bar at all.
 */
package com.zalnevia.parents.ui.web

import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import com.zalnevia.parents.AppTestBase
import com.zalnevia.parents.R
import com.zalnevia.parents.ui.login.LoginActivity
import com.zalnevia.widget.TitleLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class WebViewTest : AppTestBase() {

    @Test // job 19: the 用户协议 link opens the page under a title bar with that title; the screen closes cleanly
    fun titledPageFromTheLoginLink() {
        val login = open(LoginActivity::class.java)
        login.click(R.id.tv_user_protocol)
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        // setup runs create, start and resume on the captured intent, so extras arrive exactly as
        // LoginActivity put them.
        val screen = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup()
        val a = screen.get()
        // The title bar's second child is the title TextView.
        assertEquals("用户协议", (a.titleLayout!!.getChildAt(1) as TextView).text.toString())
        assertEquals(intent.getStringExtra("EXTRA_URL"), shadowOf(a.findViewById<WebView>(R.id.web_container)).lastLoadedUrl)
        // Pausing, stopping and destroying must throw nothing, which is how the test checks the
        // screen closes cleanly.
        screen.pause().stop().destroy()
    }

    @Test // job 19: without EXTRA_TITLE there is no title bar, and the page still loads
    fun noTitleNoBar() {
        val url = server.url() + "pages/banner/1"
        val a = open(WebViewActivity::class.java, Intent(app, WebViewActivity::class.java).putExtra("EXTRA_URL", url))
        assertNull(a.titleLayout)
        // Both the titleLayout property and any view with id base_title in the window must be
        // absent.
        assertNull(a.window.decorView.findViewById<TitleLayout>(R.id.base_title))
        assertEquals(url, shadowOf(a.findViewById<WebView>(R.id.web_container)).lastLoadedUrl)
    }
}
