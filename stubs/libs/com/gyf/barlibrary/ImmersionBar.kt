// Stand-in for the ImmersionBar library (com.gyf.barlibrary): sets the status bar's colour, icon shade and fitting.
package com.gyf.barlibrary

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

/**
 * Collects the status bar settings of one screen; [init] applies them to the window of the activity (for a
 * fragment, of the activity holding it).
 */
class ImmersionBar private constructor(private val activity: () -> Activity) {

    private var colorRes = 0
    private var transparent = false
    private var darkFont = false
    private var fits = false
    private var keyboard = false

    /** The bar's colour; the second colour is the library's blend target, used only with an alpha, which no caller sets. */
    @Suppress("UNUSED_PARAMETER")
    fun statusBarColor(colorRes: Int, transformColorRes: Int) = apply {
        this.colorRes = colorRes
        transparent = false
    }

    fun transparentStatusBar() = apply { transparent = true }

    /** Dark icons and text, for a light bar. */
    fun statusBarDarkFont(dark: Boolean) = apply { darkFont = dark }

    /** Keeps the screen's root view out from under the status bar. */
    fun fitsSystemWindows(fits: Boolean) = apply { this.fits = fits }

    /** The window shrinks above the soft keyboard. */
    fun keyboardEnable(enable: Boolean) = apply { keyboard = enable }

    @Suppress("DEPRECATION")
    fun init() {
        val activity = activity()
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = when {
            transparent -> Color.TRANSPARENT
            colorRes != 0 -> ContextCompat.getColor(activity, colorRes)
            else -> window.statusBarColor
        }
        val decor = window.decorView
        var flags = decor.systemUiVisibility and
            (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE).inv()
        // Content is drawn under the bar unless the screen's root view keeps out of it.
        if (!fits) flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        if (darkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decor.systemUiVisibility = flags
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        (content?.getChildAt(0) ?: content)?.let {
            it.fitsSystemWindows = fits
            it.requestApplyInsets()
        }
        if (keyboard) window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    /** Nothing stays registered between init calls, so there is nothing to release. */
    fun destroy() = Unit

    companion object {
        fun with(activity: Activity) = ImmersionBar { activity }

        fun with(fragment: Fragment) = ImmersionBar { fragment.requireActivity() }
    }
}
