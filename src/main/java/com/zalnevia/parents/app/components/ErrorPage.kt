/*
 * Full-page error and empty state: a message, an image and a reload button, inflated once and
 * updated in place. Empty results show the constructor image with the reload button hidden. Errors
 * swap in a fixed illustration and reveal the button, so callers pass a retry listener through
 * setOnReloadClickListener.
 */
package com.zalnevia.parents.app.components

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.zalnevia.parents.R
import com.zalnevia.widget.refresh.LoadingStateDelegate

class ErrorPage(context: Context, private val resId: Int, private val defaultEmptyHint: String = "") : IPage,
    LoadingStateDelegate {
    override fun setImage(resId: Int) {
        ivErrorImg.setImageResource(resId)
    }

    override fun showMsg(msg: String) {
        tvErrorMsg.text = msg
    }

    private val root: View = LayoutInflater.from(context)
        .inflate(R.layout.layout_error_page, null)

    private val tvErrorMsg: TextView = root.findViewById(R.id.tv_loading_msg)
    private val btnReload: Button = root.findViewById(R.id.btn_reload)
    private val ivErrorImg: ImageView = root.findViewById(R.id.iv_error_image)

    init {
        ivErrorImg.setImageResource(resId)
    }

    override fun root(): View {
        return root
    }

    override fun onLoadComplete() {
    }

    /**
     * A null or empty hint falls back to defaultEmptyHint; the image is reset to resId because an
     * earlier onLoadError may have replaced it.
     */
    override fun onLoadEmpty(empty: String?) {
        root.visibility = View.VISIBLE
        if (empty.isNullOrEmpty()) {
            tvErrorMsg.setText(defaultEmptyHint)
        } else {
            tvErrorMsg.setText(empty)
        }
        // INVISIBLE rather than GONE, so the button still takes its space in the layout.
        btnReload.visibility = View.INVISIBLE
        ivErrorImg.setImageResource(resId)
    }

    override fun onLoadError(errorMsg: String?) {
        root.visibility = View.VISIBLE
        // A null message keeps whatever text was shown last.
        errorMsg?.let { tvErrorMsg.text = it }
        btnReload.visibility = View.VISIBLE
        ivErrorImg.setImageResource(R.mipmap.common_illustration_06)
    }

    override fun setOnReloadClickListener(listener: View.OnClickListener) {
        btnReload.setOnClickListener(listener)
    }

    override fun onLoading() {
        hide()
    }

    override fun onLoaded() {

    }

    override fun hide() {
        root.visibility = View.INVISIBLE
    }
}
