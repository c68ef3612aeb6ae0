/*
 * Configures a WebView for a page that talks to the app through a JavaScript interface named
 * "myAndroid", and reports page start and finish to a WebPageCallback. The constructor applies the
 * settings, installs the inner PageClient and registers the interface. PageClient shares
 * currentUrl with the outer view: it writes the URL on each page start and reads it on a load
 * error to reload that page once. SSL errors cancel the load. HTTP auth requests are answered with
 * the credentials the WebView has stored for that host and realm, or with nulls.
 */
package com.lanvevex.facebookActivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.webbridge.WebPageCallback;

public final class FacebookWebView extends WebView {

    /**
     * Kept from the constructor argument, while the view itself is built on the application
     * context.
     */
    Activity activity;
    String currentUrl;

    final class PageClient extends WebViewClient {

        /**
         * Last URL reloaded after an error, so a run of errors on the same URL reloads it only
         * once. For example, if page A fails it is reloaded, and if A fails again nothing happens.
         * Only a different URL, started by a later page, can reload A again.
         */
        String retriedUrl;

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.d("WebView onPageFinished url=" + url);
            // pageListener may be null, in which case both page callbacks only log.
            if (pageListener != null) {
                pageListener.onPageFinished(url);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtil.d("WebView onPageStarted url=" + url);
            // currentUrl is updated on every page start, so onReceivedError reloads the last page
            // that began loading once. It skips the reload while currentUrl is blank or already retried.
            currentUrl = url;

            if (pageListener != null) {
                pageListener.onPageStarted();
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtil.d("WebView onReceivedError");
            if (!StringUtil.isBlank(currentUrl) && !currentUrl.equals(retriedUrl)) {
                retriedUrl = currentUrl;
                view.loadUrl(currentUrl);
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            String username = null;
            String password = null;

            // Stored credentials are looked up only when the handler allows reusing them. Any
            // result other than a two-element array leaves both values null, and proceed is still
            // called with the nulls.
            if (handler.useHttpAuthUsernamePassword() && view != null) {
                String[] credentials = view.getHttpAuthUsernamePassword(host, realm);
                if (credentials != null && credentials.length == 2) {
                    username = credentials[0];
                    password = credentials[1];
                }
            }

            handler.proceed(username, password);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Reject pages with an invalid certificate
            handler.cancel();
            LogUtil.d("WebView onReceivedSslError");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d("WebView shouldOverrideUrlLoading url=" + url);
            return super.shouldOverrideUrlLoading(view, url);
        }

    }

    WebPageCallback pageListener;

    public FacebookWebView(Activity context, WebPageCallback pageListener, FacebookJavaInterface javaInterface) {
        super(context.getApplicationContext());
        activity = context;
        this.pageListener = pageListener;

        // 允许javascript
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);

        settings.setSaveFormData(true);
        settings.setSavePassword(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        // LOAD_NO_CACHE sends every load to the network, while the app cache, database and DOM
        // storage enabled below stay available to page scripts.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Accept cookies
        CookieManager.getInstance().setAcceptCookie(true);

        // The plugin state is set only above API 7. Converting ON_DEMAND to a string and back with
        // valueOf yields ON_DEMAND itself.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            settings.setPluginState(WebSettings.PluginState.valueOf(WebSettings.PluginState.ON_DEMAND.toString()));
        }
        settings.setSupportZoom(true);
        settings.setSupportMultipleWindows(true);
        this.setLongClickable(false);
        this.setScrollbarFadingEnabled(true);
        this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.setDrawingCacheEnabled(true);

        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);

        // The client has to be installed before any load, or the page start, error and finish
        // events would not reach PageClient.
        setWebViewClient(new PageClient());
        this.setMinimumHeight(200);
        this.setBackgroundColor(Color.TRANSPARENT);

        // Page scripts reach javaInterface as window.myAndroid, the same name ScriptCallback uses
        // when it builds its reply URLs.
        this.addJavascriptInterface(javaInterface, "myAndroid");

        // Honeycomb and later: use a software layer
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            if (isHardwareAccelerated()) {
                LogUtil.d("webview.isHardwareAccelerated");
            }
            // The hardware-acceleration check only logs; the software layer is set either way.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
