/*
 * Shows a URL from the intent in a plain web view, with a title bar only when a title is passed.
 * onPreCreate reads the title first so the base activity knows whether to build the title bar.
 * onInitView then fills that bar and turns on JavaScript, and onInitData loads the page. On
 * destroy the view is blanked, detached and destroyed before the base teardown.
 */
package com.zalnevia.parents.ui.web

import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.zalnevia.parents.R
import com.zalnevia.parents.app.BaseActivity

class WebViewActivity : BaseActivity() {
    var webTitle: String? = null
    private val webContent: WebView by lazy { findViewById<View>(R.id.web_container) as WebView }

    override fun onPreCreate() {
        super.onPreCreate()

        webTitle = intent.getStringExtra(EXTRA_TITLE)
        // A missing title turns the title bar off, so titleLayout is touched later only when one was
        // given.
        if (webTitle == null) {
            setWithTitle(false)
        }
    }

    override fun onInitView() {
        super.onInitView()
        // An empty title keeps the title bar, since onPreCreate only turns it off for null, but
        // leaves it unfilled.
        if (!webTitle.isNullOrEmpty()) {
            titleLayout!!.run {
                setTitle(webTitle!!)
                setImageResId(R.mipmap.common_nav_icon_back)
                setOnBackClickListener {
                    finish()
                }
            }
        }

        webContent.settings.javaScriptEnabled = true
        webContent.settings.setDefaultTextEncodingName("utf-8")
        webContent.webChromeClient = WebChromeClient()
    }

    override fun onInitData() {
        super.onInitData()

        val url = intent.getStringExtra(EXTRA_URL)
        webContent.loadUrl(url)
    }

    override fun onDestroy() {
        // Clear, detach and destroy the WebView before the activity goes away
        webContent.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        webContent.clearHistory()

        // WebView.destroy expects the view to be out of the view hierarchy, so it is removed from
        // its parent first.
        val viewGroup = webContent.parent as ViewGroup
        viewGroup.removeView(webContent)
        webContent.destroy()
        // The base teardown runs only after the web view is fully destroyed.
        super.onDestroy()
    }

    override fun getLayoutId(): Int = R.layout.activity_web

    companion object {
        const val EXTRA_URL = "EXTRA_URL"
        const val EXTRA_TITLE = "EXTRA_TITLE"
    }
}
