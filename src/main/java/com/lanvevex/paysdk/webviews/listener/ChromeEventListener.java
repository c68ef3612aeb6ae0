package com.lanvevex.paysdk.webviews.listener;

import android.content.Context;
import android.webkit.WebView;

/**
 * Receives the WebChromeClient events of a page (see ForwardingChromeClient).
 */
public interface ChromeEventListener {

    void onProgressChanged(WebView view, int newProgress);

    void onReceivedTitle(WebView view, String title);

    Context getContext();
}
