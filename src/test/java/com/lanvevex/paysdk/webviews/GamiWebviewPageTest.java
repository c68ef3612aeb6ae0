package com.lanvevex.paysdk.webviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.lanvevex.paysdk.GamiJPointActivity;
import com.lanvevex.paysdk.webviews.js.Base_Webview_Js_Interface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GamiWebviewPageTest {

	@Test
	public void titleReachesTheHostAndTheSharesdkBridgeActsOnIt() {
		Intent intent = new Intent().putExtra("glc_kbu", "http://127.0.0.1/points").putExtra("glc_kf", 5);
		GamiJPointActivity activity = Robolectric.buildActivity(GamiJPointActivity.class, intent).create().get();
		WebView webView = ((GamiWebviewPage) activity.getWebPage()).getWebView();

		shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Points");
		assertEquals("Points", activity.getTitle().toString());

		Base_Webview_Js_Interface sharesdk = (Base_Webview_Js_Interface) shadowOf(webView).getJavascriptInterface("sharesdk");
		assertFalse(sharesdk.cancleAble());
		sharesdk.setCancelable(true);
		assertTrue(sharesdk.cancleAble());
		sharesdk.close();
		assertTrue(activity.isFinishing());
	}
}
