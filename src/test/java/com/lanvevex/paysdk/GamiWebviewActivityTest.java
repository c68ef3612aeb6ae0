package com.lanvevex.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.lanvevex.TestHost;
import com.lanvevex.coredemo.CoreDemoActivity;
import com.lanvevex.paysdk.webviews.GamiWebviewPage;
import com.lanvevex.paysdk.webviews.js.Base_Webview_Js_Interface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInBackend;

/** A page the buoy opens, and what the page does through its window.sharesdk bridge. */
@RunWith(RobolectricTestRunner.class)
public class GamiWebviewActivityTest {

	@Test
	public void pageSetsTheTitleGoesBackTurnsCancelableAndCloses() throws Exception {
		StandInBackend.start();
		CoreDemoActivity game = Robolectric.buildActivity(CoreDemoActivity.class).setup().get();
		GamiWebviewActivity.start(game, "https://account.vendor.example/usercenter/mainpage", 3993, true, null);
		GamiWebviewActivity page = Robolectric.buildActivity(GamiWebviewActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		WebView web = ((GamiWebviewPage) page.getWebPage()).getWebView();
		assertEquals("https://account.vendor.example/usercenter/mainpage", shadowOf(web).getLastLoadedUrl());
		Base_Webview_Js_Interface sharesdk = (Base_Webview_Js_Interface) shadowOf(web).getJavascriptInterface("sharesdk");

		sharesdk.setWebTitle("My account");
		assertTrue(TestHost.runUntil(() -> "My account".equals(String.valueOf(page.getTitle())), 2000));

		shadowOf(web).pushEntryToHistory("https://account.vendor.example/usercenter/mainpage");
		shadowOf(web).pushEntryToHistory("https://account.vendor.example/usercenter/orders");
		sharesdk.goBack();
		assertTrue(TestHost.runUntil(() -> "https://account.vendor.example/usercenter/mainpage".equals(web.getUrl()), 2000));

		assertFalse(sharesdk.cancleAble());
		sharesdk.setCancelable(true);
		assertTrue(TestHost.runUntil(() -> sharesdk.cancleAble(), 2000));

		sharesdk.close();
		assertTrue(TestHost.runUntil(() -> page.isFinishing(), 2000));
	}
}
