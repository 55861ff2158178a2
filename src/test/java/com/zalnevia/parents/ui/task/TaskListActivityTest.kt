/*
 * Declares the row, texts and tapMenu helpers that the other task tests share, and tests
 * TaskListActivity against the server state. The first test checks titles, status labels, unread
 * badges and the subject icon. It then checks that opening a task clears its badge, that a
 * submission from another screen reloads the still-open list, and that switching child shows that
 * child's list. The second test adds tasks to prove paging of fifteen, then the remainder.
 */
package com.zalnevia.parents.ui.task

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonObject
import com.zalnevia.parents.AppTestBase
import com.zalnevia.parents.R
import com.zalnevia.parents.network.manager.UserManager
import com.zalnevia.parents.app.BaseActivity
import com.zalnevia.parents.ui.mine.VipServiceActivity
import com.zalnevia.widget.refresh.SwipeRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Lays the list out tall enough for every row; then the row at [i]. */
internal fun RecyclerView.row(i: Int): View {
    // An exact 30000 px height lets RecyclerView bind holders for every position, so
    // findViewHolderForAdapterPosition does not return null for rows beyond a screen.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 30000)
    return findViewHolderForAdapterPosition(i)!!.itemView
}

/** The texts of the shown TextViews under [v], in order. */
internal fun texts(v: View): List<String> = when {
    // A hidden view hides its whole subtree; the walk is depth-first in child order, so indexes
    // into the result are stable.
    v.visibility != View.VISIBLE -> emptyList()
    v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    v is TextView -> listOf(v.text.toString())
    else -> emptyList()
}

/** Taps the title bar's text menu (e.g. 提交). */
internal fun BaseActivity.tapMenu(menu: String) = titleLayout!!.let { t -> (0 until t.childCount).map { t.getChildAt(it) } }
        .first { it is TextView && it.text.toString() == menu }.performClick()

class TaskListActivityTest : AppTestBase() {

    @Test
    fun listShowsStatusAndUnreadOpensTaskAndReloadsAfterSubmit() {
        login()
        val activity = open(TaskListActivity::class.java)
        val swipe = activity.findViewById<SwipeRecyclerView>(R.id.swipe_recycler)
        idleUntil { swipe.adapter.itemCount > 0 }
        val rv = swipe.recyclerView
        assertEquals(4, swipe.adapter.itemCount)
        assertEquals(listOf("背诵古诗《春晓》", "数学练习卷（第三单元）", "乘法口算", "看图写话"), (0..3).map { texts(rv.row(it))[0] })
        // drop(3) leaves only the status label; the second task shows none.
        assertEquals(listOf(listOf("待提交"), listOf(), listOf("待订正"), listOf("已完成")), (0..3).map { texts(rv.row(it)).drop(3) })
        val badges = { (0..3).map { rv.row(it).findViewById<View>(R.id.v_read_badge).visibility } }
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE), badges())
        val icon = rv.row(0).findViewById<ImageView>(R.id.iv_subject_icon).drawable
        assertEquals(R.mipmap.common_hone_icon_subject_big01, shadowOf(icon).createdFromResId)

        // Opening a task clears its unread badge at once, and for st1 the next screen started is
        // VipServiceActivity.
        rv.row(0).performClick()
        assertEquals(View.GONE, badges()[0])
        assertEquals(VipServiceActivity::class.java.name, nextStarted(activity))

        // Submitting from a separate screen must make the list, which is still open, reload;
        // idleUntil waits for row 0's new status.
        val submit = open(TaskSubmitActivity::class.java,
                android.content.Intent(app, TaskSubmitActivity::class.java).putExtra(TaskCompleteActivity.EXTRA_TASK_ID, "st1"))
        submit.findViewById<EditText>(R.id.task_submit_et_content).setText("已背诵")
        submit.tapMenu("提交")
        idleUntil { texts(rv.row(0)).contains("待批改") }

        // With the second child selected, a fresh list shows that child's three tasks.
        UserManager.currentStudentIndex = 1 // the second child, as a switch leaves it
        val second = open(TaskListActivity::class.java).findViewById<SwipeRecyclerView>(R.id.swipe_recycler)
        idleUntil { second.adapter.itemCount > 0 }
        assertEquals(3, second.adapter.itemCount)
    }

    @Test
    fun pagesOfFifteenThenTheRest() {
        val stasks = server.state().getAsJsonArray("stasks")
        // Twelve copies of the third task under new ids, added to the four above, make 16 in
        // total: a first page of 15, then one more.
        val extra = (1..12).map { (stasks[2] as JsonObject).deepCopy().apply { addProperty("taskId", "x$it") } }
        extra.forEach { stasks.add(it) }
        try {
            login()
            val swipe = open(TaskListActivity::class.java).findViewById<SwipeRecyclerView>(R.id.swipe_recycler)
            idleUntil { swipe.adapter.itemCount > 0 }
            assertEquals(15, swipe.adapter.itemCount)
            // Laying out the last row of the first page triggers the next page request.
            swipe.recyclerView.row(14)
            idleUntil { swipe.adapter.itemCount == 16 }
            swipe.recyclerView.row(15)
            // Reaching row 15 triggers another request; waiting for loadSate 2 and finding the
            // count still 16 shows nothing more was added.
            idleUntil { swipe.loadSate == 2 }
            assertEquals(16, swipe.adapter.itemCount)
        } finally {
            // Removes the copies from the server's list even when an assertion fails, so later
            // tests see the original tasks.
            extra.forEach { stasks.remove(it) }
        }
    }
}
