package com.lanvevex.limit.rebate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RebateDialogTest {

	@Test
	public void pageEventsReachTheDialogAndTheSharesdkBridgeClosesIt() {
		RebateDialog dialog = RebateDialog.getInstance();
		dialog.onResume2(Robolectric.buildActivity(Activity.class).setup().get());
		dialog.openUrl("http://127.0.0.1/rebate");
		WebView webView = dialog.webPage.getWebView();
		WebViewClient client = shadowOf(webView).getWebViewClient();

		client.onPageStarted(webView, "http://127.0.0.1/rebate", null);
		client.onPageStarted(webView, "http://127.0.0.1/pay", null);
		assertEquals("http://127.0.0.1/rebate", dialog.rebateUrl);
		assertEquals("http://127.0.0.1/pay", dialog.currentUrl);

		((RebateJSInterface) shadowOf(webView).getJavascriptInterface("sharesdk")).close();
		assertNull(dialog.webPage);
		assertFalse(dialog.opened);
	}
}
