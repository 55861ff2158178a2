package com.zalnevia.parents.app

import android.os.Bundle
import com.gyf.barlibrary.ImmersionBar
import com.zalnevia.parents.R

/**
 * A fragment that sets the status bar for itself, as a tab of MainActivity does.
 */
abstract class BaseBarFragment : BaseFragment() {

    var immersionBar: ImmersionBar? = null

    private var shouldInitImmersionBar = true

    /**
     * false leaves the status bar to the fragment, through immersionBar.
     */
    fun setShouldInitImmersionBar(shouldInitImmersionBar: Boolean) {
        this.shouldInitImmersionBar = shouldInitImmersionBar
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        immersionBar = ImmersionBar.with(this)
        super.onActivityCreated(savedInstanceState)
        if (shouldInitImmersionBar) {
            immersionBar!!.statusBarColor(R.color.colorPrimary, R.color.colorPrimary)
                    .statusBarDarkFont(false)
                    .fitsSystemWindows(true)
                    .init()
        }
    }

    override fun onDestroy() {
        immersionBar?.destroy()
        super.onDestroy()
    }
}
