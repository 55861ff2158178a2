/*
 * Tests the notices tab of the main screen, the list of one notice type and the notice web page,
 * all against the test server. The tests wait with idleUntil for each asynchronous load and read
 * rows through the rows and text helpers. A tap on a notice is expected to start the membership
 * page, the gate also covered by VipServiceTest. failedSummaryEndsThePull refreshes inside offline
 * and expects the spinner to stop with an error toast.
 */
package com.zalnevia.parents.ui.notify

import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.webkit.WebView
import com.zalnevia.parents.AppTestBase
import com.zalnevia.parents.R
import com.zalnevia.parents.app.components.list
import com.zalnevia.parents.app.components.rows
import com.zalnevia.parents.app.components.text
import com.zalnevia.parents.ui.main.MainActivity
import com.zalnevia.parents.ui.mine.VipServiceActivity
import com.zalnevia.parents.ui.web.NotifyDetailActivity
import com.zalnevia.widget.refresh.SwipeRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class NotifyTest : AppTestBase() {

    @Test // job 13: the 通知 tab: a row per type with its unread count and newest notice, the total on the tab; a tap hits the gate
    fun tabShowsEachType() {
        login()
        val main = open(MainActivity::class.java)
        settle()
        val tabs = main.findViewById<TabLayout>(R.id.tab_bottom)
        tabs.getTabAt(1)!!.select()
        // First waits for the three type rows to exist.
        idleUntil { main.findViewById<SwipeRecyclerView>(R.id.swipe_recycler_notify)?.rows()?.size == 3 }
        val list = main.findViewById<SwipeRecyclerView>(R.id.swipe_recycler_notify)
        // The rows exist before the summaries arrive; the wait ends when the last row no longer
        // shows the empty-notice placeholder.
        idleUntil { list.rows()[2].text(R.id.tv_notify_content) != "暂无通知" }
        assertEquals(listOf("学校通知", "教师通知", "平台通知"), list.rows().map { it.text(R.id.tv_notify_type) })
        assertEquals(listOf("1", "1", "1"), list.rows().map { it.text(R.id.tv_notify_count) })
        assertEquals("明天语文课带好字典和练字本。", list.rows()[1].text(R.id.tv_notify_content))
        // The tab badge is the sum of the three unread counts, 1 + 1 + 1 = 3.
        assertEquals("3", tabs.getTabAt(1)!!.customView!!.text(R.id.tv_msg_count))
        list.rows()[0].performClick()
        assertEquals(VipServiceActivity::class.java.name, nextStarted(main))
        // Leaves the tab and comes back, then checks the summaries are still shown.
        tabs.getTabAt(0)!!.select()
        idleFor(1)
        settle()
        tabs.getTabAt(1)!!.select()
        idleFor(1)
        // The list is looked up again after returning instead of reusing list.
        val again = main.findViewById<SwipeRecyclerView>(R.id.swipe_recycler_notify)
        idleUntil { again.rows().size == 3 }
        assertEquals("明天语文课带好字典和练字本。", again.rows()[1].text(R.id.tv_notify_content))
    }

    @Test
    fun failedSummaryEndsThePull() {
        login()
        val main = open(MainActivity::class.java)
        settle()
        main.findViewById<TabLayout>(R.id.tab_bottom).getTabAt(1)!!.select()
        idleUntil { main.findViewById<SwipeRecyclerView>(R.id.swipe_recycler_notify) != null }
        // The pull is driven through the SwipeRefreshLayout inside the SwipeRecyclerView.
        val pull = main.findViewById<SwipeRecyclerView>(R.id.swipe_recycler_notify).refreshLayout
        offline {
            // A pull shows the spinner and calls its listener (its animation never ends here).
            pull.isRefreshing = true
            (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(pull)
                    as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            // Both must hold: the failed load has turned the spinner off and shown a toast.
            idleUntil { !pull.isRefreshing && lastToast() != null }
        }
        // The toast carries the connection exception's class name.
        assertTrue(lastToast()!!.contains("ConnectException"))
    }

    @Test // job 13: a type's notices newest first, unread badge, 待回复 once read; a tap marks it read and hits the gate
    fun listOfAType() {
        login()
        // Opens the list for the "school" type only.
        val a = open(NotifyListActivity::class.java,
                Intent(app, NotifyListActivity::class.java).putExtra(NotifyListActivity.EXTRA_NOTICE_TYPE, "school"))
        idleUntil { a.list().rows().size == 2 }
        // The title text is the second child of the title layout.
        assertEquals("学校通知", (a.titleLayout!!.getChildAt(1) as android.widget.TextView).text.toString())
        // Rows are newest first, so n2 comes before n1.
        val (n2, n1) = a.list().rows()
        assertEquals(listOf("学校", "学校"), listOf(n2, n1).map { it.text(R.id.tv_user_name) })
        assertTrue(n2.text(R.id.tv_notify_content).startsWith("下周一起冬季作息"))
        // n2 is unread (badge, no reply status); n1 shows no badge.
        assertEquals(listOf(true, false, false), listOf(n2.findViewById<View>(R.id.v_read_badge).isShown,
                n2.findViewById<View>(R.id.tv_reply_status).isShown, n1.findViewById<View>(R.id.v_read_badge).isShown))
        n2.findViewById<View>(R.id.cv_notice).performClick()
        assertEquals(VipServiceActivity::class.java.name, nextStarted(a))
        // The first row is read again after the tap: the badge is gone and the reply status now
        // shows.
        val read = a.list().rows()[0]
        assertEquals(listOf(false, true), listOf(read.findViewById<View>(R.id.v_read_badge).isShown, read.findViewById<View>(R.id.tv_reply_status).isShown))
    }

    @Test // job 13: the notice page loads its url; the reply button calls the page's handler, absent when no reply is required
    fun noticePage() {
        // A notice page on the test server for student s1.
        val url = server.url() + "pages/notice/n2?studentId=s1"
        val intent = Intent(app, NotifyDetailActivity::class.java).putExtra(NotifyDetailActivity.EXTRA_URL, url)
                .putExtra(NotifyDetailActivity.EXTRA_TYPE, "学校通知")
        // Each page gets a copy of the base intent, so the two reply flags stay apart.
        val a = open(NotifyDetailActivity::class.java, Intent(intent).putExtra(NotifyDetailActivity.EXTRA_REPLY, "yes"))
        val web = shadowOf(a.findViewById<WebView>(R.id.web_content))
        assertEquals(listOf(url, "学校通知"), listOf(web.lastLoadedUrl, (a.titleLayout!!.getChildAt(1) as android.widget.TextView).text.toString()))
        a.click(R.id.tv_reply)
        // Tapping reply evaluates script in the page that names the notice event.
        assertTrue(web.lastEvaluatedJavascript.contains("\"APP_EVENT_NOTICE\""))
        val b = open(NotifyDetailActivity::class.java, Intent(intent).putExtra(NotifyDetailActivity.EXTRA_REPLY, "no"))
        // With reply "no" the button is hidden.
        assertEquals(View.GONE, b.findViewById<View>(R.id.tv_reply).visibility)
    }
}
