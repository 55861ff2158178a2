/*
 * Full-page loading indicator showing a fixed image chosen at construction. It becomes visible
 * only on onLoading, and every other outcome hides it as INVISIBLE, so it still takes layout
 * space. Inside InitStatusLayout it alternates with ErrorPage as the init states arrive.
 */
package com.zalnevia.parents.app.components

import android.content.Context
import android.support.annotation.DrawableRes
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.zalnevia.parents.R
import com.zalnevia.widget.refresh.LoadingStateDelegate

class LoadingPage(context: Context, @DrawableRes imgRes: Int) : IPage, LoadingStateDelegate {
    /**
     * The image is set once in init and no message is shown, so both IPage setters do nothing.
     */
    override fun setImage(resId: Int) {
    }

    override fun showMsg(msg: String) {
    }

    private val root: View = LayoutInflater.from(context)
        .inflate(R.layout.layout_loading_page, null)

    private val ivLoadingImg: ImageView = root.findViewById(R.id.iv_loading_image)

    init {
        ivLoadingImg.setImageResource(imgRes)
    }

    override fun root(): View {
        return root
    }

    override fun onLoadComplete() {
        hide()
    }

    override fun onLoadEmpty(empty: String?) {
        hide()
    }

    override fun onLoadError(errorMsg: String?) {
        hide()
    }


    override fun setOnReloadClickListener(listener: View.OnClickListener) {
    }

    override fun onLoading() {
        root.visibility = View.VISIBLE
    }

    override fun onLoaded() {
        hide()
    }

    override fun hide() {
        root.visibility = View.INVISIBLE
    }

}
