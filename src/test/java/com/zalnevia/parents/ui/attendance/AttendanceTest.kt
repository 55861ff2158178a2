/*
 * Drives the attendance list and detail screens against the test server. The list first loads
 * today's records, then the day chosen in the date picker. A detail page marks its record read on
 * the server. pick opens the date dialog, sets a date relative to today and confirms it, which
 * triggers a reload, so each pick is followed by a wait on the rows. day formats a timestamp for
 * comparison with the screen's labels.
 */
package com.zalnevia.parents.ui.attendance

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import com.zalnevia.parents.AppTestBase
import com.zalnevia.parents.R
import com.zalnevia.parents.app.components.list
import com.zalnevia.parents.app.components.rows
import com.zalnevia.parents.app.components.text
import com.zalnevia.parents.ui.mine.VipServiceActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class AttendanceTest : AppTestBase() {

    /**
     * SimpleDateFormat uses the default locale and time zone; the pattern defaults to a four-digit
     * year, month and day separated by slashes.
     */
    private fun day(t: Long, p: String = "yyyy/MM/dd") = SimpleDateFormat(p).format(Date(t))

    private fun AttendanceListActivity.pick(daysAgo: Int) {
        click(R.id.ll_select_data)
        // Subtracting days rolls over month and year boundaries, so pick(1) on the first of a
        // month selects the last day of the previous month.
        val c = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -daysAgo) }
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
            // Only the positive button fires the date-set listener; updateDate alone changes the
            // picker without reloading the list.
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
    }

    @Test // job 6: today's records and the notice bar, another day from the picker, an empty day; a tap hits the gate
    fun listOfTheDayPicked() {
        login()
        val a = open(AttendanceListActivity::class.java)
        idleUntil { a.list().rows().size == 1 }
        val today = a.list().rows()[0]
        assertEquals(listOf("上午上学", "打卡时间 07:42:00"), listOf(today.text(R.id.tv_attendance_type), today.text(R.id.tv_attendance_time)))
        assertEquals(day(System.currentTimeMillis()), a.text(R.id.tv_select_date))
        // The notice bar is shown for today's date.
        assertEquals(true, a.tvNotice.isShown)
        assertEquals(server.state().getAsJsonObject("school")["tprompt"].asString, a.tvNotice.text.toString())
        a.pick(1)
        idleUntil { a.list().rows().size == 2 }
        val late = a.list().rows()[0]
        assertEquals(listOf("迟到", "未打卡"), listOf(late.text(R.id.tv_attendance_abnormal), late.text(R.id.tv_attendance_time)))
        assertEquals("下午放学", a.list().rows()[1].text(R.id.tv_attendance_type))
        // 86_400_000 ms is one day, so this expects yesterday's label after pick(1).
        assertEquals(day(System.currentTimeMillis() - 86_400_000L), a.text(R.id.tv_select_date))
        late.performClick()
        // Tapping an abnormal record opens the VIP service screen instead of a detail page.
        assertEquals(VipServiceActivity::class.java.name, nextStarted(a))
        a.pick(10)
        // With no records the list shows its loading message view. The wait checks both visibility
        // and text, since either alone may hold before the empty result is shown.
        val msg = a.list().findViewById<TextView>(R.id.tv_loading_msg)
        idleUntil { msg.isShown && msg.text.isNotEmpty() }
        assertEquals(listOf("暂时没有任何考勤哦!", 0), listOf(msg.text.toString(), a.list().rows().size))
    }

    @Test // job 6: one record's page, read on the server; an unknown record shows the server's message
    fun detailOfARecord() {
        login()
        val intent = Intent(app, AttendanceDetailActivity::class.java)
        val a = open(AttendanceDetailActivity::class.java, intent.putExtra(AttendanceDetailActivity.EXTRA_ATTENDANCE_ID, "at2"))
        idleUntil { a.text(R.id.tv_punch_info).isNotEmpty() }
        // The second attendance in server state is at2, the record opened above.
        val at2 = server.state().getAsJsonArray("attendances")[1].asJsonObject
        assertEquals(listOf("上午上学", "[迟到]", "已打卡", day(at2["punchTime"].asLong, "MM/dd HH:mm:ss")),
                listOf(R.id.tv_attendance_period, R.id.tv_attendance_info, R.id.tv_punch_info, R.id.tv_punch_time).map { a.text(it) })
        // Opening the detail sets the record's read flag on the server.
        assertEquals("yes", at2["read"].asString)
        // Intent(intent) copies the first intent, so the new extra does not change it.
        open(AttendanceDetailActivity::class.java, Intent(intent).putExtra(AttendanceDetailActivity.EXTRA_ATTENDANCE_ID, "none"))
        idleUntil { lastToast() != null }
        assertEquals("记录不存在", lastToast())
    }
}
