package com.zalnevia.parents.ui.exam

import android.content.Intent
import android.view.View
import com.google.gson.JsonPrimitive
import com.zalnevia.parents.AppTestBase
import com.zalnevia.parents.R
import com.zalnevia.parents.app.components.list
import com.zalnevia.parents.app.components.rows
import com.zalnevia.parents.app.components.text
import com.zalnevia.parents.ui.mine.VipServiceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters

@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the page marks read what the list shows unread
class ExamTest : AppTestBase() {

    @Test // job 11: the class's exams newest first with the unread badge; a tap marks it read and hits the gate
    fun listThenTap() {
        login()
        val a = open(ExamListActivity::class.java)
        idleUntil { a.list().rows().size == 2 }
        val (mid, month) = a.list().rows()
        assertEquals(listOf("期中考试", "三年级期中考试"), listOf(mid.text(R.id.tv_exam_type), mid.text(R.id.tv_exam_name)))
        assertEquals("月考", month.text(R.id.tv_exam_type))
        assertTrue(mid.text(R.id.tv_exam_date).matches(Regex("考试时间: \\d\\d/\\d\\d-\\d\\d/\\d\\d")))
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), listOf(mid, month).map { it.findViewById<View>(R.id.v_read_badge).visibility })
        mid.performClick()
        assertEquals(VipServiceActivity::class.java.name, nextStarted(a))
        assertEquals(View.INVISIBLE, a.list().rows()[0].findViewById<View>(R.id.v_read_badge).visibility)
    }

    @Test // job 11: the exam page shows its name and marks it read on the server; another class's exam shows the message
    fun pageOfAnExam() {
        login()
        val intent = Intent(app, ExamDetailActivity::class.java)
        val a = open(ExamDetailActivity::class.java, intent.putExtra(ExamDetailActivity.EXTRA_EXAM_ID, "e2"))
        idleUntil { a.text(R.id.tv_exam_name).isNotEmpty() }
        assertEquals("三年级期中考试", a.text(R.id.tv_exam_name))
        assertTrue(server.state().getAsJsonArray("exams")[1].asJsonObject.getAsJsonArray("readBy").contains(JsonPrimitive("s1")))
        open(ExamDetailActivity::class.java, Intent(intent).putExtra(ExamDetailActivity.EXTRA_EXAM_ID, "e3"))
        idleUntil { lastToast() != null }
        assertEquals("考试不存在", lastToast())
    }
}
