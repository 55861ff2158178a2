/*
 * Drives swiping for the card stack: the secondary constructor disables dragging and allows swipes
 * in all four directions. A swiped card's item moves from its position to index 0, so the list
 * rotates and the card returns at the back rather than being removed. While a card is dragged,
 * onChildDraw moves the cards behind it toward their next level in proportion to the drag
 * distance.
 */
package com.zalnevia.parents.widget.swipecard

import android.graphics.Canvas
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import java.util.ArrayList

/**
 * @param T   Model Class
 * @param VH  ViewHolder类型
 */
class SwipeCallback<T, VH : RecyclerView.ViewHolder>(dragDirs: Int, swipeDirs: Int, protected var mRv: RecyclerView, protected var mAdapter: RecyclerView.Adapter<VH>, protected var mData: ArrayList<T>) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {
    constructor(rv: RecyclerView, adapter: RecyclerView.Adapter<VH>, data: ArrayList<T>) : this(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or ItemTouchHelper.UP or ItemTouchHelper.DOWN, rv, adapter, data)


    override fun onMove(recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?, target: RecyclerView.ViewHolder?): Boolean {
        return false
    }
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder?, direction: Int) {
        // For [A, B, C], swiping C at position 2 gives [C, A, B], making B the front card; the
        // list size stays the same.
        mData.add(0, mData.removeAt(viewHolder!!.layoutPosition))
        // A full data change makes the layout manager lay out again, resetting every card's
        // transforms.
        mAdapter.notifyDataSetChanged()
        if (mData.size == 0) {
            mRv.visibility = View.GONE
        }

    }

    fun getThreshold(viewHolder: RecyclerView.ViewHolder): Float {
        // The threshold is half the RecyclerView's width, whichever holder is passed.
        return mRv.width * 0.5f
    }


    override fun onChildDraw(c: Canvas?, recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        // Drag distance over threshold, capped at 1; with width 1000, a drag of dX 300 and dY 400
        // gives 500/500 = 1.
        var ratio = Math.sqrt((dX * dX + dY * dY).toDouble()) / getThreshold(viewHolder!!)
        if (ratio > 1)
            ratio = 1.0
        var count = recyclerView!!.childCount
        for (i in 0 until count) {
            var v = recyclerView.getChildAt(i)
            // The last child is the front card at level 0 and is left unchanged.
            var level = count - i - 1
            if (level > 0) {
                // Moves the scale from this level's value toward the next level's; level 1 at
                // ratio 0.5 gives 1 - 0.05 + 0.025 = 0.975.
                v.scaleX = (1 - CardConfig.SCALE_GAP * level + CardConfig.SCALE_GAP * ratio).toFloat()
                if (level < CardConfig.MAX_SHOW_COUNT - 1) {
                    v.scaleY = (1 - CardConfig.SCALE_GAP * level + CardConfig.SCALE_GAP * ratio).toFloat()
                    v.translationY = -(CardConfig.TRANS_Y_GAP * level - CardConfig.TRANS_Y_GAP * ratio).toFloat()
                }


            }

        }
    }
}
