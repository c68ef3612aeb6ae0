package com.air.jsbridge;

import android.webkit.WebView;

/**
 * A page whose WebView carries the JavaScript bridge.
 */
public interface JsWebView {

    WebView getWebView();
}
