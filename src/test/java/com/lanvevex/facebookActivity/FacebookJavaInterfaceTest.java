package com.lanvevex.facebookActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import com.lanvevex.common.device.Codec;
import com.lanvevex.paysdk.interfaces.FacebookGiftListener;
import com.lanvevex.paysdk.support.RequestHeaders;
import com.lanvevex.paysdk.support.SdkCallbackManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FacebookJavaInterfaceTest {

	private Application app;
	private WebView page;
	private FacebookJavaInterface bridge;

	@Before
	public void openPage() {
		app = RuntimeEnvironment.getApplication();
		// SDK init builds the request headers before any page opens.
		RequestHeaders.INSTANCE.buildHeaders(app);
		FacebookActivityViewController.getInstance(app);
		// The page shows in the Facebook dialog; a WebView runs posted loads once it is attached.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		page = new WebView(activity);
		activity.setContentView(page);
		LoginDialogController.getInstance().webView = page;
		bridge = new FacebookJavaInterface(app);
	}

	/** What the page's JavaScript sends through window.myAndroid.runComand. */
	private void runComand(String className, String callback, String param) {
		bridge.runComand("{\"class_name\":\"" + className + "\",\"callback\":\"" + callback
				+ "\",\"params\":[\"" + Codec.encode(param, "UTF-8") + "\"]}");
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void commandRunsAndItsReplyReachesThePageCallback() throws Exception {
		final String[] gift = new String[2];
		SdkCallbackManager.setGiftListener(new FacebookGiftListener() {
			@Override
			public void onGiftCallback(String receiveTime, String productId) {
				gift[0] = receiveTime;
				gift[1] = productId;
			}
		});

		runComand("ConsumeGiftCommand", "app.onGift", "{\"cpGiftId\":\"g7\",\"message\":\"hi\"}");

		assertEquals("g7", gift[0]);
		assertEquals("hi", gift[1]);
		String js = shadowOf(page).getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript:app.onGift(window.myAndroid.getReslut('"));
		String key = js.substring(js.indexOf('\'') + 1, js.lastIndexOf('\''));
		JSONObject reply = new JSONObject(bridge.getReslut(key));
		assertEquals(0, reply.getJSONObject("state").getInt("code"));
	}

	@Test
	public void commandReadsThePageArguments() {
		runComand("SetKeyBackCallBackCommand", "", "app.onBack");

		assertTrue(FacebookActivityViewController.getInstance(app).invokeCallback());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:app.onBack();", shadowOf(page).getLastLoadedUrl());
	}
}
