// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge): CallBackFunction, receives a page handler's answer.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
