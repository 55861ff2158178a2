/*
 * Shows a notice page from a URL in the intent inside a JavaScript bridge web view, titled by the
 * type extra. onInitView sets the title bar and web settings before onInitData loads the URL, so
 * JavaScript is already on when the page starts. A reply view is kept and made clickable only when
 * the reply extra asks for it; its click calls a named handler in the page through the bridge.
 */
package com.zalnevia.parents.ui.web

import android.content.pm.ApplicationInfo
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.zalnevia.parents.R
import com.zalnevia.parents.app.BaseActivity

class NotifyDetailActivity : BaseActivity() {
    private val webContent: BridgeWebView by lazy { findViewById<View>(R.id.web_content) as BridgeWebView }
    private val tvReply: TextView by lazy { findViewById<View>(R.id.tv_reply) as TextView }

    override fun onInitView() {
        super.onInitView()
        // With no type extra, the title falls back to a fixed default text.
        val type = intent.getStringExtra(EXTRA_TYPE) ?: "平台通知"
        titleLayout!!.run {
            setTitle(type)
            setImageResId(R.mipmap.common_nav_icon_back)
            setOnBackClickListener {
                finish()
            }
        }

        webContent.settings.javaScriptEnabled = true
        webContent.settings.setDefaultTextEncodingName("utf-8")
        webContent.settings.javaScriptCanOpenWindowsAutomatically = true
        webContent.webChromeClient = WebChromeClient()
        // Remote inspection of web content is switched on only when the application flags mark the
        // build debuggable.
        if ((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
            BridgeWebView.setWebContentsDebuggingEnabled(true)
        }
    }

    override fun onInitData() {
        super.onInitData()
        val url = intent.getStringExtra(EXTRA_URL)

        webContent.loadUrl(url)
        // Only the exact value "yes" keeps the reply view; any other value or a missing extra
        // hides it.
        if (intent.hasExtra(EXTRA_REPLY) && intent.getStringExtra(EXTRA_REPLY) == "yes") {
            tvReply.setOnClickListener {
                // Calls the page's APP_EVENT_NOTICE handler with empty data; the callback does
                // nothing with the page's answer.
                webContent.callHandler("APP_EVENT_NOTICE", "", CallBackFunction {
                    Log.i("", "")
                })
            }
        } else {
            tvReply.visibility = View.GONE
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_notify_detail

    companion object {
        /**
         * Intent extra keys that callers set and that onInitView and onInitData read.
         */
        const val EXTRA_TYPE = "EXTRA_TYPE"
        const val EXTRA_URL = "EXTRA_URL"
        const val EXTRA_REPLY = "EXTRA_REPLY"
    }
}
