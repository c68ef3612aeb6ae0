package com.lanvevex.paysdk.webviews.listener;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * Receives the WebViewClient events of a page (see CompatWebViewClient).
 */
public interface PageEventListener {

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    Context getContext();
}
