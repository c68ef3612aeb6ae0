package com.lanvevex.paysdk.webviews.js;

/**
 * The object a page reaches as window.sharesdk (ConfigurableWebView).
 */
public interface Js_Interface {

    /**
     * Called right after the page handed a download to another app's Activity.
     */
    void callbackOverrideEnterAnim();
}
