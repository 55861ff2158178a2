/*
 * Checks the guide pager: the page count, the dots, the enter button that is opaque only on the
 * last page, and that both enter and skip finish the guide and open login. The first test also
 * checks what finishing the guide writes to SPHelper. The splash screen reads guide_version to
 * decide whether to show the guide again.
 */
package com.zalnevia.parents.ui.login

import android.support.v4.view.ViewPager
import android.view.View
import android.widget.LinearLayout
import com.zalnevia.core.sp.SPHelper
import com.zalnevia.parents.AppTestBase
import com.zalnevia.parents.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class GuideTest : AppTestBase() {

    // Job 2: five pages and dots, the enter button on the last page leads to login; the guide is remembered.
    @Test
    fun enterOnTheLastPageOpensLogin() {
        val guide = open(GuideActivity::class.java)
        val pager = guide.findViewById<ViewPager>(R.id.vp_guide)
        val enter = guide.findViewById<View>(R.id.iv_enter)
        assertEquals(5, pager.adapter!!.count)
        assertEquals(5, guide.findViewById<LinearLayout>(R.id.ll_indicator).childCount)
        // On the first of five pages the enter button is fully transparent.
        assertEquals(0f, enter.alpha)
        // With smoothScroll false the pager jumps without animation, so the alpha can be checked
        // at once.
        pager.setCurrentItem(4, false)
        assertEquals(1f, enter.alpha)
        enter.performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted(guide))
        assertTrue(guide.isFinishing)
        // guide_version records the version the guide was shown for; is_first_login is stored as
        // false, so a default of true reads false.
        assertEquals("1.0.0", SPHelper.getString("guide_version"))
        assertFalse(SPHelper.getBoolean("is_first_login", true))
    }

    // Swiping back hides the button and moves the highlighted dot; 跳过 leads to login.
    @Test
    fun dotsFollowThePageAndSkipOpensLogin() {
        val guide = open(GuideActivity::class.java)
        val pager = guide.findViewById<ViewPager>(R.id.vp_guide)
        val dots = guide.findViewById<LinearLayout>(R.id.ll_indicator)
        pager.setCurrentItem(4, false)
        // Going from page 4 back to 2 shows that leaving the last page resets the alpha, not only
        // that it starts at 0.
        pager.setCurrentItem(2, false)
        assertEquals(0f, guide.findViewById<View>(R.id.iv_enter).alpha)
        // A dot counts as lit when its background was inflated from bg_solid_c1_2; exactly one of
        // the five should be.
        val lit = (0 until 5).filter { shadowOf(dots.getChildAt(it).background).createdFromResId == R.drawable.bg_solid_c1_2 }
        assertEquals(listOf(2), lit)
        guide.click(R.id.tv_pass)
        assertEquals(LoginActivity::class.java.name, nextStarted(guide))
        assertTrue(guide.isFinishing)
    }
}
