/*
 * Tests the score list and the score page of one exam against the test server. The tests run in
 * name order, so listThenTap always comes before scorePage. The list must still see the exam
 * unread, and scorePage then checks that the server records the read.
 */
package com.zalnevia.parents.ui.score

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import com.zalnevia.parents.AppTestBase
import com.zalnevia.parents.R
import com.zalnevia.parents.app.components.list
import com.zalnevia.parents.app.components.rows
import com.zalnevia.parents.app.components.text
import com.zalnevia.parents.ui.mine.VipServiceActivity
import org.junit.Assert.assertEquals
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters

@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the page marks read what the list shows unread
class ScoreTest : AppTestBase() {

    @Test // job 10: newest first with total and unread badge; a tap marks it read and hits the gate
    fun listThenTap() {
        login()
        val a = open(ScoreListActivity::class.java)
        idleUntil { a.list().rows().size == 2 }
        // Rows are newest first: the mid-term exam, then the monthly one.
        val (mid, month) = a.list().rows()
        // The total shows as "总分 " followed by the score with one decimal.
        assertEquals(listOf("期中考试", "三年级期中考试", "总分 282.0"), listOf(R.id.tv_exam_type, R.id.tv_exam_name, R.id.tv_total_score).map { mid.text(it) })
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(mid, month).map { it.findViewById<View>(R.id.v_read_badge).visibility })
        mid.performClick()
        assertEquals(VipServiceActivity::class.java.name, nextStarted(a))
        // After the tap the row loses its badge.
        assertEquals(View.GONE, a.list().rows()[0].findViewById<View>(R.id.v_read_badge).visibility)
    }

    @Test // job 10: the score page: total, average, ranks and one row per subject, read on the server; a missing score shows the message
    fun scorePage() {
        login()
        val intent = Intent(app, ScoreDetailActivity::class.java)
        val a = open(ScoreDetailActivity::class.java, intent.putExtra(ScoreDetailActivity.EXTRA_EXAM_ID, "e2"))
        // The name is filled only once the exam has loaded.
        idleUntil { a.text(R.id.tv_exam_name).isNotEmpty() }
        assertEquals(listOf("三年级期中考试", "282.0", "94.0", "3", "7"),
                listOf(R.id.tv_exam_name, R.id.tv_total_score, R.id.tv_average_score, R.id.tv_class_rank, R.id.tv_grade_rank).map { a.text(it) })
        val rv = a.findViewById<RecyclerView>(R.id.rv_score_detail)
        // Gives the RecyclerView a moment to lay out its rows before getChildAt.
        idleFor(1)
        // Child 1 is the second subject row, the math one.
        val math = rv.getChildAt(1)
        assertEquals(3, rv.adapter!!.itemCount)
        assertEquals(listOf("数学", "98.0", "班级排名: 1", "年级排名: 3"),
                listOf(R.id.tv_subject_name, R.id.tv_score, R.id.tv_class_rank, R.id.tv_grade_rank).map { math.text(it) })
        // Opening the page set "read" to "yes" on the second entry of the server's scores.
        assertEquals("yes", server.state().getAsJsonArray("scores")[1].asJsonObject["read"].asString)
        // Exam e3 has no score, so the page answers with a toast.
        open(ScoreDetailActivity::class.java, Intent(intent).putExtra(ScoreDetailActivity.EXTRA_EXAM_ID, "e3"))
        idleUntil { lastToast() != null }
        assertEquals("暂无该考试的成绩", lastToast())
    }
}
