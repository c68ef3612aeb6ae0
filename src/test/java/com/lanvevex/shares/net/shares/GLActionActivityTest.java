package com.lanvevex.shares.net.shares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.webkit.WebView;

import com.lanvevex.paysdk.webviews.GamiWebviewPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A share shortcut or notification opening its page (GLActionActivity, GLWebviewActivity). */
@RunWith(RobolectricTestRunner.class)
public class GLActionActivityTest {

	@Test
	public void shortcutOfAnAppNotInstalledOpensItsGuidePage() {
		Intent shortcut = new Intent().putExtra("0x12345", 1).putExtra("0x78142", "/sdcard/push/arcade.apk").putExtra("0x78945",
				"{\"id\":\"7\",\"flag\":8,\"packageName\":\"com.example.arcade\",\"url\":\"http://res.example/arcade.apk\"}");
		Activity action = Robolectric.buildActivity(GLActionActivity.class, shortcut).create().get();
		assertTrue(action.isFinishing());
		Intent guide = shadowOf(action).getNextStartedActivity();
		Uri url = Uri.parse(guide.getStringExtra("glc_kbu"));
		assertEquals("/sharesdk/webview/pushguide.do", url.getPath());
		assertEquals("com.example.arcade", url.getQueryParameter("pkg"));
		assertEquals("shortcut", url.getQueryParameter("from"));

		GLWebviewActivity page = Robolectric.buildActivity(GLWebviewActivity.class, guide).setup().get();
		WebView webView = ((GamiWebviewPage) page.getWebPage()).getWebView();
		assertEquals(url.toString(), shadowOf(webView).getLastLoadedUrl());
		assertEquals(32, ((BitmapDrawable) page.closeButton.getDrawable()).getBitmap().getWidth());
	}
}
