package com.lanvevex.paysdk.webviews.hook;

import android.content.Context;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.webviews.ConfigurableWebView;

/** Page-start hook (ConfigurableWebView.enableStartHook): logs each page it is given. */
public final class PageStartTracker {

	static final class PageStartTrackerHolder {
		static PageStartTracker instance = new PageStartTracker();
	}

	public static PageStartTracker getInstance() {
		return PageStartTrackerHolder.instance;
	}

	public void trackPageStart(Context context, ConfigurableWebView webView, String url) {
		LogUtil.d("trackPageStart: " + url);
	}
}
