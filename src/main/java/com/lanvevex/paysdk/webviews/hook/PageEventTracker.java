package com.lanvevex.paysdk.webviews.hook;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.webviews.ConfigurableWebView;

/** Page-finished hook (ConfigurableWebView.enableFinishHook): logs each finished page. */
public final class PageEventTracker {

	static final class PageEventTrackerHolder {
		static PageEventTracker instance = new PageEventTracker();
	}

	public static PageEventTracker getInstance() {
		return PageEventTrackerHolder.instance;
	}

	public void trackPageFinished(ConfigurableWebView webView, String url) {
		LogUtil.d("trackPageFinished: " + url);
	}
}
