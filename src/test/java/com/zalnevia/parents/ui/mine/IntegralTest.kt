package com.zalnevia.parents.ui.mine

import android.view.View
import android.widget.TextView
import com.zalnevia.parents.AppTestBase
import com.zalnevia.parents.R
import com.zalnevia.parents.ui.web.WebViewActivity
import com.zalnevia.widget.TitleLayout
import com.zalnevia.widget.refresh.SwipeRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class IntegralTest : AppTestBase() {

    @Test
    fun balanceRecordsAndRulePage() {
        server.user("s1").getAsJsonObject("student").addProperty("expire", System.currentTimeMillis() + 60 * 86_400_000L)
        login()
        val activity = open(IntegralActivity::class.java)
        assertEquals("12", activity.text(R.id.tv_integral))
        val list = activity.findViewById<SwipeRecyclerView>(R.id.swipe_recycler_view)
        val amount = { p: Int -> list.recyclerView.findViewHolderForAdapterPosition(p)!!.itemView.findViewById<TextView>(R.id.tv_integral_amount) }
        idleUntil { list.recyclerView.findViewHolderForAdapterPosition(1) != null }
        assertEquals(listOf("+5", "+5"), (0..1).map { amount(it).text.toString() })
        assertEquals("每日签到", list.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_integral_operation).text.toString())
        // Scrolled to the footer, the next page (older than the first) is empty: the footer says there is no more.
        list.recyclerView.scrollToPosition(4)
        idleUntil { list.loadSate == 2 && list.recyclerView.findViewHolderForAdapterPosition(3) != null }
        assertEquals(listOf("-8", "+10"), (2..3).map { amount(it).text.toString() })
        assertFalse(amount(2).isEnabled)
        assertEquals(4, list.adapter.itemCount)

        val title = activity.findViewById<TitleLayout>(R.id.tl_title)
        (0 until title.childCount).map { title.getChildAt(it) }.last { it.visibility == View.VISIBLE }.performClick()
        val rule = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, rule.component!!.className)
        assertEquals("积分说明", rule.getStringExtra(WebViewActivity.EXTRA_TITLE))
    }
}
