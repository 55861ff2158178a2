/*
 * Drives NotifyListActivity's list against ParentsServer and checks the states of its first load
 * and of loading more, changing the server's data between steps. Taking s1 away from parent p1
 * makes the list's requests fail, and giving it back lets them succeed. This shows error, retry
 * and success on the same screen.
 */
package com.zalnevia.parents.app.components

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.zalnevia.parents.AppTestBase
import com.zalnevia.parents.R
import com.zalnevia.parents.ui.notify.NotifyListActivity
import com.zalnevia.widget.refresh.SwipeRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The list's rows on screen after a layout pass, the load-more footer left out. */
fun SwipeRecyclerView.rows(): List<View> {
    // Runs the main looper for 50 ms so a pending layout pass places the rows before they are
    // read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    val n = adapter?.itemCount ?: 0
    // Only positions below the list adapter's itemCount count, so the footer at position n and any
    // child with no position (-1) are left out.
    return (0 until recyclerView.childCount).map { recyclerView.getChildAt(it) }
            .filter { recyclerView.getChildAdapterPosition(it) in 0 until n }
}

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.list(): SwipeRecyclerView = findViewById(R.id.swipe_recycler)

class ListPresenterTest : AppTestBase() {

    private fun notices(type: String) = open(NotifyListActivity::class.java,
            Intent(app, NotifyListActivity::class.java).putExtra(NotifyListActivity.EXTRA_NOTICE_TYPE, type))

    /** Takes s1 from the parent on the server (calls for it then fail with 1005), or gives it back. */
    private fun ownS1(own: Boolean) {
        // Replaces only the first entry of p1's students, with "s1" or "gone".
        server.user("p1")!!.getAsJsonArray("students").set(0, JsonPrimitive(if (own) "s1" else "gone"))
    }

    @Test // init: an error with its message and reload, reload to success, an empty list (110110) with its hint
    fun initStates() {
        login()
        ownS1(false)
        val a = notices("school")
        val msg = a.list().findViewById<TextView>(R.id.tv_loading_msg)
        idleUntil { msg.isShown && msg.text == "学生不存在" }
        // After the error, the reload button is shown and no rows are.
        assertEquals(listOf(true, 0), listOf(a.list().findViewById<View>(R.id.btn_reload).isShown, a.list().rows().size))
        ownS1(true)
        a.click(R.id.btn_reload)
        idleUntil { a.list().rows().size == 2 }
        assertEquals(false, msg.isShown)
        // A second screen, for the "other" type, shows the empty hint, with reload set invisible
        // rather than gone.
        val empty = notices("other").list().findViewById<TextView>(R.id.tv_loading_msg)
        idleUntil { empty.isShown && empty.text.isNotEmpty() }
        assertEquals("暂时没有任何通知哦!", empty.text.toString())
        assertEquals(View.INVISIBLE, (empty.parent as View).findViewById<View>(R.id.btn_reload).visibility)
    }

    @Test // load more: a page appended, an error then a tap on the footer retries, the end (110110)
    fun loadMoreStates() {
        login()
        val all = server.state().getAsJsonArray("notices")
        // Adds twenty more platform notices, a minute apart, so the list needs more than one page.
        for (i in 1..20) all.add(JsonObject().apply {
            addProperty("noticeId", "x$i"); addProperty("type", "platform"); addProperty("content", "通知$i")
            addProperty("mustReply", "no"); addProperty("noticeTime", System.currentTimeMillis() - i * 60_000L)
            add("readBy", JsonArray())
        })
        val a = notices("platform")
        val list = a.list()
        idleUntil { list.rows().isNotEmpty() && list.adapter.itemCount == 15 }
        ownS1(false)
        // s1 is taken away just before scrolling to the end, so only the next page's request fails
        // and the 15 rows stay.
        list.recyclerView.scrollToPosition(15)
        idleUntil { list.loadSate == 1 }
        assertEquals(15, list.adapter.itemCount)
        ownS1(true)
        (list.recyclerView.findViewHolderForAdapterPosition(15)!!.itemView as android.view.ViewGroup).getChildAt(0).performClick()
        idleUntil { list.adapter.itemCount == 22 }
        // Scrolling to the end of the 22 items asks for one more page, which reports the end and
        // leaves the count unchanged.
        list.recyclerView.scrollToPosition(22)
        idleUntil { list.loadSate == 2 }
        assertEquals(22, list.adapter.itemCount)
    }
}
