/*
 * Container for the first load of a list: it holds an ErrorPage and a LoadingPage inside its own
 * inflated view and forwards each state to both, so each child decides whether it shows. Loading
 * reveals the container and the loading page. Empty or error leaves the error page up. A finished
 * load hides the whole container.
 */
package com.zalnevia.parents.app.components

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalnevia.parents.R
import com.zalnevia.widget.refresh.LoadingStateDelegate

class InitStatusLayout(context: Context, private val error: ErrorPage, private val loading: LoadingPage) :
    LoadingStateDelegate {
    private val root: View = LayoutInflater.from(context).inflate(R.layout.layout_init_status, null)

    init {
        val errorRoot = error.root()
        // A view can have only one parent, so each page root is detached from any previous
        // container before addView, which would otherwise throw.
        errorRoot.parent?.let {
            (it as ViewGroup).removeView(errorRoot)
        }
        (root as ViewGroup).addView(errorRoot)

        val loadingRoot = loading.root()
        loadingRoot.parent?.let {
            (it as ViewGroup).removeView(loadingRoot)
        }
        (root as ViewGroup).addView(loadingRoot)
    }

    override fun root(): View {
        return root
    }

    override fun onLoadComplete() {
        root.visibility = View.INVISIBLE
    }

    override fun onLoadEmpty(empty: String?) {
        error.onLoadEmpty(empty)
        loading.onLoadEmpty(empty)
    }

    override fun onLoadError(errorMsg: String?) {
        error.onLoadError(errorMsg)
        loading.onLoadError(errorMsg)
    }

    override fun onLoading() {
        root.visibility = View.VISIBLE
        loading.onLoading()
        error.onLoading()
    }

    override fun onLoaded() {
        root.visibility = View.INVISIBLE
    }

    override fun setOnReloadClickListener(listener: View.OnClickListener) {
        error.setOnReloadClickListener(listener)
    }


    override fun hide() {
        root.visibility = View.INVISIBLE
    }

}
