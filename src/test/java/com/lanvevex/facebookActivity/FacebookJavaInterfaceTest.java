package com.lanvevex.facebookActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareDialog;
import com.lanvevex.TestHost;
import com.lanvevex.common.device.Codec;
import com.lanvevex.coredemo.CoreDemoActivity;
import com.lanvevex.paysdk.GamiLoginDialog;
import com.lanvevex.paysdk.account.GamiAccountManager;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.interfaces.FacebookGiftListener;
import com.lanvevex.paysdk.support.RequestHeaders;
import com.lanvevex.paysdk.support.SdkCallbackManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.Objects;

import standin.StandInBackend;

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
		// The page shows in the Facebook dialog over the game's activity; a WebView runs posted
		// loads once it is attached.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FacebookActivityViewController.getInstance(activity).context = activity;
		page = new WebView(activity);
		activity.setContentView(page);
		LoginDialogController.getInstance().webView = page;
		LoginDialogController.getInstance().container = new RelativeLayout(activity);
		bridge = new FacebookJavaInterface(app);
		LoginManager.getInstance().logOut();
		LoginManager.setAccountForTest(null);
	}

	@After
	public void closePage() {
		// What these tests set stays out of later tests.
		LoginManager.getInstance().logOut();
		LoginManager.setAccountForTest(null);
		GraphRequest.setResponseForTest("GET /me", null);
		GraphRequest.setResponseForTest("GET /me/apprequests", null);
		GameRequestDialog.setResultForTest(null);
		ShareDialog.setResultForTest(null);
		LikeView.setLikedForTest(null);
		LoginDialogController.getInstance().webView = null;
	}

	/** What the page's JavaScript sends through window.myAndroid.runComand. */
	private void runComand(String className, String callback, String param) {
		bridge.runComand("{\"class_name\":\"" + className + "\",\"callback\":\"" + callback
				+ "\",\"params\":[\"" + Codec.encode(param, "UTF-8") + "\"]}");
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs a page command; the reply its callback reads back, or null when none came. */
	private JSONObject reply(String className, boolean forceLogin, String... params) throws Exception {
		JSONArray encoded = new JSONArray();
		for (String param : params) {
			encoded.put(Codec.encode(param, "UTF-8"));
		}
		final String before = shadowOf(page).getLastLoadedUrl();
		bridge.runComand(new JSONObject().put("class_name", className).put("callback", "app.cb")
				.put("force_login", forceLogin).put("params", encoded).toString());
		TestHost.runUntil(() -> !Objects.equals(before, shadowOf(page).getLastLoadedUrl()), 1000);
		String js = shadowOf(page).getLastLoadedUrl();
		if (Objects.equals(before, js)) {
			return null;
		}
		return new JSONObject(bridge.getReslut(js.substring(js.indexOf('\'') + 1, js.lastIndexOf('\''))));
	}

	private int code(JSONObject reply) throws Exception {
		return reply.getJSONObject("state").getInt("code");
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

		// A command this SDK does not have still answers the page.
		runComand("NoSuchCommand", "app.onMissing", "{}");
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:app.onMissing("));
	}

	@Test
	public void commandReadsThePageArguments() {
		runComand("SetKeyBackCallBackCommand", "", "app.onBack");

		assertTrue(FacebookActivityViewController.getInstance(app).invokeCallback());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:app.onBack();", shadowOf(page).getLastLoadedUrl());

		runComand("ToastFromWebCommand", "", "hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutFacebookAccountCommandsReplyNotLoggedInOrCancel() throws Exception {
		// The page asks for no login: not logged in.
		assertEquals(1003, code(reply("GetFacebookInfoCommand", false)));
		// Otherwise a Facebook login starts, and the player cancels it.
		assertEquals(102, code(reply("GetAppFriends", true)));
		assertEquals(102, code(reply("LoginFacebookCommand", true)));
		assertEquals(102, code(reply("GetInviteableFriends", true)));
	}

	@Test
	public void signedInCommandsReplyWhatFacebookAnswers() throws Exception {
		// The game has started the SDK and a player has signed in.
		StandInBackend.start();
		Robolectric.buildActivity(CoreDemoActivity.class).setup();
		assertTrue(TestHost.runUntil(() -> PayFlow.paying, 20000));
		GamiLoginDialog.singleGameLogin(app);
		assertTrue(TestHost.runUntil(() -> GamiAccountManager.getInstance(app).getCurrentAccount() != null, 10000));
		LoginManager.setAccountForTest(new AccessToken("fbtoken", "fb77", Arrays.asList("user_friends"),
				new Date(System.currentTimeMillis() + 3600000)));
		// A command signs in first when the page asks for it.
		assertEquals("fb77", reply("GetFacebookInfoCommand", true).getJSONObject("data").getString("facebook_uid"));
		assertEquals(0, code(reply("LoginFacebookCommand", true)));
		GraphRequest.setResponseForTest("GET /me", new JSONObject("{\"id\":\"fb77\",\"name\":\"Ann\"}"));
		assertEquals("Ann", reply("GetFacebookAccountInfo", false).getJSONObject("data").getString("name"));

		// Friends come in pages, joined into one list; a Graph error is an error.
		GraphRequest.setResponseForTest("GET /me/friends", new JSONObject("{\"data\":[{\"id\":\"f1\"}],\"paging\":{\"cursors\":{\"after\":\"c1\"}}}"));
		GraphRequest.setResponseForTest("GET /me/friends?after=c1", new JSONObject("{\"data\":[{\"id\":\"f2\"}]}"));
		assertEquals(2, reply("GetAppFriends", false).getJSONObject("data").getJSONArray("list").length());
		assertEquals(1000, code(reply("GetInviteableFriends", false)));
		GraphRequest.setResponseForTest("GET /me/invitable_friends", new JSONObject("{\"data\":[{\"id\":\"i1\"}]}"));
		assertEquals(1, reply("GetInviteableFriends", false).getJSONObject("data").getJSONArray("list").length());
		GraphRequest.setResponseForTest("GET /me/apprequests", new JSONObject("{\"data\":[{\"id\":\"r1\"},{\"id\":\"r2\"}]}"));
		assertEquals(2, reply("GetGameRequsetList", false).getJSONObject("data").getJSONArray("list").length());
		GraphRequest.setResponseForTest("DELETE /r1", new JSONObject());
		GraphRequest.setResponseForTest("DELETE /r2", new JSONObject());
		assertEquals(2, reply("DeleteGameRequstComand", false).getJSONObject("data").getInt("size"));

		// Invite, share and like answer as the Facebook dialogs do.
		GameRequestDialog.setResultForTest(new GameRequestDialog.Result("q1", Arrays.asList("f1")));
		assertEquals("[\"f1\"]", reply("InviteFriendsCommand", false, "{\"friends\":[\"f1\"],\"title\":\"t\"}")
				.getJSONObject("data").getJSONArray("list").toString());
		GameRequestDialog.setResultForTest(null);
		assertEquals(1000, code(reply("InviteFriendsCommand", false, "{\"friends\":[]}")));
		ShareDialog.setResultForTest(new Sharer.Result("p1"));
		assertEquals("p1", reply("ShareFacebookCommand", false, "{}").getJSONObject("data").getString("postid"));
		LikeView.setLikedForTest(true);
		assertEquals("https://fans.example/page", reply("LikeCommand", false, "https://fans.example/page")
				.getJSONObject("data").getString("object_id"));
		LikeView.setLikedForTest(false);
		assertEquals(102, code(reply("LikeCommand", false)));

		// The Facebook account goes into the game account; logout ends it.
		assertEquals(0, code(reply("SetAccountCommand", false)));
		assertEquals("fb77", reply("GetAccountInfoCommand", false).getJSONObject("data").getString("OauthID"));
		assertNull(reply("LogoutFacebookCommand", false));
		assertNull(AccessToken.getCurrentAccessToken());
	}
}
