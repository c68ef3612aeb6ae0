package com.lanvevex.paysdk.webviews.js;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.paysdk.webviews.host.WebPageHost;

/**
 * The sharesdk bridge of the SDK's web pages: lets the page act on its host and on itself.
 * JavaScript calls arrive on a background thread, so view work is handed to the main thread.
 */
public class Base_Webview_Js_Interface implements Js_Interface {
    protected Context context;
    protected WebPageHost host;

    public Base_Webview_Js_Interface(Context context, WebPageHost host) {
        this.context = context;
        this.host = host;
    }

    @JavascriptInterface
    public void close() {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                host.close();
            }
        });
    }

    @JavascriptInterface
    public void setWebTitle(final String title) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                host.setWebTitle(title);
            }
        });
    }

    @JavascriptInterface
    public void loadUrl(final String url) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                host.loadUrl(url);
            }
        });
    }

    @JavascriptInterface
    public boolean cancleAble() {
        return host.cancleAble();
    }

    @JavascriptInterface
    public void setCancelable(final boolean cancelable) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                host.setCancelable(cancelable);
            }
        });
    }

    @JavascriptInterface
    public void goBack() {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                host.getWebPage().goBack();
            }
        });
    }

    @JavascriptInterface
    public String getCurrentUrl() {
        return host.getWebPage().getCurrentUrl();
    }

    @JavascriptInterface
    public void setProgressVisible(boolean visible) {
        host.getWebPage().setProgressVisible(visible);
    }

    /**
     * The Activity that opened the download comes in without a transition animation.
     */
    @Override
    public void callbackOverrideEnterAnim() {
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }
}
