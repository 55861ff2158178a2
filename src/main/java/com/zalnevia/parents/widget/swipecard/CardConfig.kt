/*
 * Holds the stacking parameters shared by the card layout manager and the swipe callback; they
 * stay zero until initConfig runs, so it must run before layout.
 */
package com.zalnevia.parents.widget.swipecard

import android.content.Context
import android.util.TypedValue

object CardConfig {
    var MAX_SHOW_COUNT: Int = 0    //显示的层叠Item个数
    var SCALE_GAP: Float = 0.toFloat()     //每一层之间的缩放间隔
    var TRANS_Y_GAP: Int = 0 //每一层的位移距离
    var ALPHA_GAP: Float = 0.3f     //每一层之间的透明度间隔

    fun initConfig(context: Context) {
        MAX_SHOW_COUNT = 2
        SCALE_GAP = 0.05f
        ALPHA_GAP = 0.3f
        // 15dp converted to pixels and truncated.
        TRANS_Y_GAP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, context.resources.displayMetrics).toInt()

    }
}
