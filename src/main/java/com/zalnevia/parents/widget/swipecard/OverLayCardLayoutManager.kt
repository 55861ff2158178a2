/*
 * Lays out only the last MAX_SHOW_COUNT adapter items as a stack of cards, each centred
 * horizontally and aligned to the bottom. The last item is added last and so draws on top at full
 * size; each card further back is scaled down, faded and raised by one CardConfig gap per level.
 * SwipeCallback changes these same view properties while a card is dragged.
 */
package com.zalnevia.parents.widget.swipecard

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.util.TypedValue
import android.view.ViewGroup

class OverLayCardLayoutManager(private val context: Context) : RecyclerView.LayoutManager() {

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        detachAndScrapAttachedViews(recycler)
        if (itemCount < 1) return
        // With 5 items and MAX_SHOW_COUNT 2, start is 3, so positions 3 and 4 are shown; if
        // MAX_SHOW_COUNT is still 0, start equals itemCount and nothing is laid out.
        var start = if (itemCount < CardConfig.MAX_SHOW_COUNT) 0 else itemCount - CardConfig.MAX_SHOW_COUNT
        var sideMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, context.resources.displayMetrics).toInt()
        while (start < itemCount) {
            var view = recycler!!.getViewForPosition(start)
            Log.i("OverLayCard", "${view.scaleX}  ${view.scaleY}  ${view.translationY}")
            // Recycled views keep the scale, alpha and translation from an earlier layout or
            // swipe drag, so reset them before measuring.
            view.scaleX = 1f
            view.scaleY = 1f
            view.alpha = 1f
            view.translationY = 0f

            addView(view)
            // Reserving twice sideMargin as used width leaves 12dp free on each side.
            measureChildWithMargins(view, sideMargin * 2, 0)
            val widthSpace = width - getDecoratedMeasuredWidth(view)
            // Centres the card horizontally and puts its bottom 10px above the parent's bottom.
            layoutDecoratedWithMargins(view, widthSpace / 2, height - getDecoratedMeasuredHeight(view) - 10, widthSpace / 2 + getDecoratedMeasuredWidth(view), height - 10)
            // The last item gets level 0; with initConfig values, level 1 has scale 0.95, alpha
            // 0.7 and is raised 15dp.
            var level = itemCount - start - 1
            if (level > 0) {
                view.scaleX = 1 - CardConfig.SCALE_GAP * level
                view.scaleY = 1 - CardConfig.SCALE_GAP * level
                view.alpha = 1 - CardConfig.ALPHA_GAP * level
                view.translationY = -(CardConfig.TRANS_Y_GAP * level).toFloat()
            }
            start++
        }


    }

}
