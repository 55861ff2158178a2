/*
 * Pager adapter over a fixed list of prebuilt views. A page is added to the container when the
 * pager asks for it and removed when the pager drops it. The view itself serves as the key object,
 * so identity comparison is enough. The list is neither copied nor observed, so any change to it
 * needs notifyDataSetChanged.
 */
package com.zalnevia.parents.ui.login

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

/**
 * Pages of the guide: each position shows the view built for it.
 */
class GuideAdapter(private val pages: List<View>) : PagerAdapter() {

    override fun getCount(): Int = pages.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = pages[position]
        // A view can have only one parent, so destroyItem must remove the view before the pager
        // can add it again.
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
