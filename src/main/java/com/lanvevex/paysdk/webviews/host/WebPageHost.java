package com.lanvevex.paysdk.webviews.host;

import com.air.jsbridge.WebPageView;

/**
 * The screen or dialog that shows a GamiWebviewPage; the page and the sharesdk bridge act on it.
 */
public interface WebPageHost {

    void close();

    void setWebTitle(String title);

    void loadUrl(String url);

    boolean cancleAble();

    void setCancelable(boolean cancelable);

    WebPageView getWebPage();
}
