/*
 * Footer-style loading indicator for ListPresenter: one inflated view that becomes visible on
 * loading, empty or error and is made INVISIBLE only through hide(), so it keeps its layout space;
 * the completion callbacks leave its visibility as it was.
 */
package com.zalnevia.parents.app.components

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.zalnevia.parents.R
import com.zalnevia.widget.refresh.LoadingStateDelegate

class BottomLoadingLayout(context: Context) : LoadingStateDelegate {

    private val root: View = LayoutInflater.from(context)
        .inflate(R.layout.layout_bottom_loading, null)

    override fun root(): View {
        return root
    }

    override fun onLoadComplete() {
    }

    override fun onLoadEmpty(empty: String?) {
        root.visibility = View.VISIBLE
    }

    override fun onLoadError(errorMsg: String?) {
        root.visibility = View.VISIBLE
    }

    override fun onLoading() {
        root.visibility = View.VISIBLE
    }

    /**
     * Ignores the listener; ListPresenter attaches its retry click to root() directly instead.
     */
    override fun setOnReloadClickListener(listener: View.OnClickListener) {
    }

    override fun onLoaded() {
    }

    override fun hide() {
        root.visibility = View.INVISIBLE
    }
}
