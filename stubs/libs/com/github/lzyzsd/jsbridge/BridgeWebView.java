// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge): BridgeWebView, a WebView that calls the page's JS handlers.
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import org.json.JSONObject;

/**
 * When a page has loaded, it gets a window.WebViewJavascriptBridge with registerHandler(name, function(data,
 * responseCallback)) and the event "WebViewJavascriptBridgeReady". {@link #callHandler} runs the handler of
 * that name through evaluateJavascript; its answer comes back through the JavaScript interface
 * {@link #INTERFACE} and reaches the callback on the main thread (an empty string when no such handler).
 */
public class BridgeWebView extends WebView {

    public static final String INTERFACE = "AndroidBridge";

    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var h={};window.WebViewJavascriptBridge={"
            + "registerHandler:function(n,f){h[n]=f;},"
            + "_call:function(id,n,d){var r=function(a){" + INTERFACE + ".reply(id,"
            + "a==null?'':(typeof a==='string'?a:JSON.stringify(a)));};if(h[n])h[n](d,r);else r('');}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "document.dispatchEvent(e);})();";

    private final SparseArray<CallBackFunction> callbacks = new SparseArray<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private int nextId = 0;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Replies(), INTERFACE);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                evaluateJavascript(BRIDGE_JS, null);
            }
        });
    }

    /** Runs the page's handler {@code name} with {@code data}; its answer goes to {@code callback}. */
    public void callHandler(String name, String data, CallBackFunction callback) {
        int id = ++nextId;
        if (callback != null) callbacks.put(id, callback);
        evaluateJavascript("window.WebViewJavascriptBridge&&WebViewJavascriptBridge._call(" + id + "," + JSONObject.quote(name) + ","
                + JSONObject.quote(data) + ");", null);
    }

    /** The page's way back: reply(id, answer) from JavaScript, on the WebView's background thread. */
    public class Replies {
        @JavascriptInterface
        public void reply(final int id, final String data) {
            main.post(() -> {
                CallBackFunction callback = callbacks.get(id);
                callbacks.remove(id);
                if (callback != null) callback.onCallBack(data == null ? "" : data);
            });
        }
    }
}
