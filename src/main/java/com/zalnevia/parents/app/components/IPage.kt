/*
 * Contract for a full page showing a message and image.
 */
package com.zalnevia.parents.app.components

import android.support.annotation.DrawableRes
import android.view.View

interface IPage {
    fun root(): View
    fun showMsg(msg: String)
    fun setImage(@DrawableRes resId: Int)
}
