package com.lanvevex.paysdk.webviews.hook;

import android.content.Context;
import android.webkit.WebView;

import com.lanvevex.common.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Runs the script file of the given name from the assets in the page. */
public final class ScriptInjector {

	/**
	 * A blank name injects nothing; raw JavaScript goes through loadUrl("javascript:...")
	 * instead.
	 */
	public static void inject(Context context, WebView view, String script) throws IOException {
		if (StringUtil.isBlank(script)) {
			return;
		}
		InputStream in = context.getAssets().open(script);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			view.loadUrl("javascript:" + out.toString("UTF-8"));
		} finally {
			in.close();
		}
	}
}
