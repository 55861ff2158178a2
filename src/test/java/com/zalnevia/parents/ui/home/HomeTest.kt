/*
 * Exercises the home tab of MainActivity, covering several parts: the stack of notice cards, the
 * count badges on the function grid, the bottom tab badge, the banner, the live entry, switching
 * between children, and a swipe that moves the top card under the next one. Before each test,
 * member sets student s1's expiry sixty days ahead. Reading a task on the server or switching
 * child must change the card count, the grid badges and the tab badge together, so the waits check
 * them together.
 */
package com.zalnevia.parents.ui.home

import android.support.design.widget.TabLayout
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalnevia.parents.AppTestBase
import com.zalnevia.parents.R
import com.zalnevia.parents.model.MsgWhat
import com.zalnevia.parents.network.manager.UserManager
import com.zalnevia.parents.ui.main.MainActivity
import com.zalnevia.parents.ui.task.TaskCompleteActivity
import com.zalnevia.parents.ui.task.TaskListActivity
import com.zalnevia.parents.ui.web.WebViewActivity
import com.zalnevia.widget.BannerLayout
import com.zalnevia.widget.dialog.LoadingDialog
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class HomeTest : AppTestBase() {

    @Before
    fun member() = server.user("s1").getAsJsonObject("student").addProperty("expire", System.currentTimeMillis() + 60 * 86_400_000L)

    private fun RecyclerView.item(p: Int): View {
        // RecyclerView binds holders only after layout, so this waits until position p is bound
        // before returning its item view.
        idleUntil { findViewHolderForAdapterPosition(p) != null }
        return findViewHolderForAdapterPosition(p)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The home tab's badge is a text inside the custom view of tab 0.
     */
    private fun MainActivity.badge() = findViewById<TabLayout>(R.id.tab_bottom).getTabAt(0)!!.customView!!.text(R.id.tv_msg_count)

    @Test
    fun cardsBadgesLiveAndSwitchingChild() {
        login()
        val main = start(MainActivity::class.java)
        val activity = main.get()
        val view = (activity.fragments[0] as HomeFragment).view!!
        val cards = view.findViewById<RecyclerView>(R.id.rv_notify)
        val grid = view.findViewById<RecyclerView>(R.id.rv_func)
        // Waiting for both the card count and the first grid badge avoids reading while only one
        // of the two loads has finished.
        idleUntil { cards.adapter!!.itemCount == 7 && grid.item(0).text(R.id.tv_msg_num) == "2" }
        assertEquals("张子涵的妈妈", view.text(R.id.tv_user_name))
        assertEquals(listOf("2", "2", "1", "1", "1"), (0..4).map { grid.item(it).text(R.id.tv_msg_num) })
        assertEquals(View.INVISIBLE, grid.item(5).findViewById<View>(R.id.tv_msg_num).visibility)
        // The tab badge equals the card count, 7 here.
        assertEquals("7", activity.badge())
        val banner = view.findViewById<BannerLayout>(R.id.vp_ad).apply { assertEquals(2, banners.size) }
        (banner.getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        assertEquals(server.url() + "pages/banner/1", shadowOf(activity).nextStartedActivity.getStringExtra(WebViewActivity.EXTRA_URL))
        // The last position, 6, holds the card the test treats as the top of the stack.
        val top = cards.item(6)
        assertEquals(listOf("新的作业", "乘法口算", "待订正"), listOf(R.id.tv_msg_type, R.id.tv_user_name, R.id.tv_task_un_submit).map { top.text(it) })
        assertEquals(View.VISIBLE, top.findViewById<View>(R.id.tv_unread).visibility)
        top.findViewById<View>(R.id.cl_reply).performClick()
        val task = shadowOf(activity).nextStartedActivity
        assertEquals(TaskCompleteActivity::class.java.name, task.component!!.className)
        assertEquals("st4", task.getStringExtra(TaskCompleteActivity.EXTRA_S_TASK_ID))
        // The reply tap hides the unread mark at once, before the task page is opened.
        assertEquals(View.GONE, cards.item(6).findViewById<View>(R.id.tv_unread).visibility)
        cards.item(6).findViewById<View>(R.id.fl_view_more).performClick()
        assertEquals(TaskListActivity::class.java.name, nextStarted(activity))
        // Opening the task reads it on the server; back on the home page it has left the stack and the badges.
        open(TaskCompleteActivity::class.java, task)
        // Index 3 of stasks is st4, the task opened above.
        idleUntil { server.state().getAsJsonArray("stasks")[3].asJsonObject["read"].asString == "yes" }
        // Pausing and resuming reloads the home data. The read task then leaves both the stack and
        // the badges: 7 becomes 6, and the second grid count drops from 2 to 1.
        main.pause().resume()
        idleUntil { cards.adapter!!.itemCount == 6 && activity.badge() == "6" }
        assertEquals("1", grid.item(1).text(R.id.tv_msg_num))

        grid.item(5).performClick()
        // The live page starts only after an asynchronous step, so the test waits for the started
        // intent.
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(server.url() + "pages/live/s1", shadowOf(activity).nextStartedActivity.getStringExtra(WebViewActivity.EXTRA_URL))

        view.findViewById<View>(R.id.tv_switch_student).performClick()
        idleUntil { (activity.supportFragmentManager.findFragmentByTag("switch") as DialogFragment?)?.view != null }
        (activity.supportFragmentManager.findFragmentByTag("switch") as DialogFragment).view!!
                .findViewById<RecyclerView>(R.id.rv_students).item(1).performClick()
        // The second child has 5 cards, and the tab badge follows to 5.
        idleUntil { view.text(R.id.tv_user_name) == "张子轩的妈妈" && cards.adapter!!.itemCount == 5 && activity.badge() == "5" }
        grid.item(5).performClick()
        idleUntil { lastToast() == "该学校未开通直播功能" }
        idleUntil { UserManager.currentStudent().integral == 20 } // the new child's sign-in
        settle()
        main.pause().stop().destroy()
    }

    @Test
    fun failedHomeDataAfterASwitchClosesTheLoading() {
        login()
        val main = start(MainActivity::class.java)
        settle()
        // Message 3 starts a home data load that the test expects to fail inside this block. The
        // check is that the loading dialog shown for that load is hidden afterwards.
        offline {
            MsgWhat.post(3) // what a switch of child posts
            idleUntil { ShadowDialog.getLatestDialog() is LoadingDialog }
            // This wait relies on the previous one: before the LoadingDialog appears, the latest
            // dialog could be an earlier one that is already hidden.
            idleUntil { !ShadowDialog.getLatestDialog().isShowing }
        }
        main.pause().stop().destroy()
    }

    /** The texts a card shows. */
    private fun View.shows(): String = when {
        // Hidden subtrees contribute an empty string. Group children are joined with a bar, and
        // non-text leaves give empty strings. Two cards therefore compare equal when their visible
        // texts match in tree order.
        visibility != View.VISIBLE -> ""
        this is ViewGroup -> (0 until childCount).joinToString("|") { getChildAt(it).shows() }
        else -> (this as? TextView)?.text?.toString() ?: ""
    }

    @Test
    fun swipedCardGoesUnderAndRefreshKeepsTheOrder() {
        login()
        val main = start(MainActivity::class.java)
        val view = (main.get().fragments[0] as HomeFragment).view!!
        val cards = view.findViewById<RecyclerView>(R.id.rv_notify)
        idleUntil { cards.adapter!!.itemCount > 2 }
        val n = cards.adapter!!.itemCount
        // The card just below the top, which the swipe should bring to the top position.
        val under = cards.item(n - 2).shows()
        // Touches the vertical middle of the top card so the gesture lands on it.
        val y = cards.item(n - 1).let { it.top + it.height / 2f }
        // The gesture goes down at x=10, moves to 60 to start the drag, then moves and lifts at
        // the full width, dragging the card past the right edge; each event is followed by a
        // one-second idle.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to cards.width.toFloat(),
                MotionEvent.ACTION_UP to cards.width.toFloat()).forEach { (action, x) ->
            cards.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
            idleFor(1)
        }
        idleUntil { cards.item(n - 1).shows() == under }
        // After the reload the swiped order is kept and no card was removed, so the count is still
        // n.
        main.pause().resume()
        idleFor(1)
        assertEquals(under, cards.item(n - 1).shows())
        assertEquals(n, cards.adapter!!.itemCount)
        settle()
        main.pause().stop().destroy()
    }
}
