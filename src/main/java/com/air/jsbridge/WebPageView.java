package com.air.jsbridge;

/**
 * A web page as its host hands it out (WebPageHost.getWebPage); the sharesdk bridge acts on it.
 */
public interface WebPageView {

    /**
     * Goes one page back; false when there is no page to go back to.
     */
    boolean goBack();

    String getCurrentUrl();

    void loadUrl(String url);

    void setProgressVisible(boolean visible);
}
