package com.lanvevex.facebookActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.lanvevex.TestHost;
import com.lanvevex.coredemo.CoreDemoActivity;
import com.lanvevex.paysdk.account.AccountInfo;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.auth.LoginListener;
import com.lanvevex.paysdk.auth.OauthLoginTask;
import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.support.SdkCallbackManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import standin.StandInBackend;

/** ShowFacebookActivity as a game calls it, and the invite data a Facebook login submits. */
@RunWith(RobolectricTestRunner.class)
public class FacebookActivityViewControllerTest {

	@Test
	public void pageOpensForALoggedInPlayerWithItsUrlAndHeaders() throws Exception {
		final StandInBackend backend = StandInBackend.start();
		final Activity game = Robolectric.buildActivity(CoreDemoActivity.class).setup().get();
		assertTrue(TestHost.runUntil(() -> PayFlow.paying, 20000));
		LoginDialogController.getInstance().webView = null; // no page left open by an earlier test

		// Facebook login: its game requests are submitted to the tasks endpoint.
		AccessToken.setCurrentAccessToken(new AccessToken("fbtoken", "fb77", Arrays.asList("user_friends"),
				new Date(System.currentTimeMillis() + 3600000)));
		GraphRequest.setResponseForTest("GET /me/apprequests", new JSONObject("{\"data\":[{\"id\":\"r1\"}]}"));
		loginWithFacebook(game);
		assertTrue(TestHost.runUntil(() -> !backend.requestsTo("/ext/usertask/submitInviteData").isEmpty(), 10000));
		Map<String, String> invite = backend.requestsTo("/ext/usertask/submitInviteData").get(0);
		assertEquals("fb77", invite.get("fbuid"));
		assertTrue(invite.get("data"), invite.get("data").length() > 0);
		CommandManager.getInstance().invoke(CommandManager.COMMAND_ON_ROLELOADED,
				InvokeParam.Create().setContext(game).setParams("s1", "Server 1", "Hero", 12, null));

		// A later login failed: a toast, and the page closes.
		SdkCallbackManager.notifyLoginFailed();
		InvokeParam show = InvokeParam.Create().setContext(game).setParams((Object) null);
		CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_FACEBOOK_ACTIVITY, show);
		TestHost.runUntil(() -> LoginDialogController.getInstance().webView == null, 2000);
		assertNull(LoginDialogController.getInstance().webView);
		assertEquals("Log in first.", ShadowToast.getTextOfLatestToast());

		loginWithFacebook(game);
		assertTrue(TestHost.runUntil(SdkCallbackManager::isLoggedIn, 10000));
		CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_FACEBOOK_ACTIVITY, show);
		assertTrue(TestHost.runUntil(() -> LoginDialogController.getInstance().webView != null
				&& shadowOf(LoginDialogController.getInstance().webView).getLastLoadedUrl() != null, 5000));
		String url = shadowOf(LoginDialogController.getInstance().webView).getLastLoadedUrl();
		Map<String, String> headers = shadowOf(LoginDialogController.getInstance().webView).getLastAdditionalHttpHeaders();
		assertTrue(url, url.startsWith("https://tasks.example/ext/usertask/index?gameuid=" + headers.get("gameuid")
				+ "&serverid=s1&servername=Server+1&rolelevel=12&rolename=Hero&sessiontoken=" + headers.get("sessiontoken")));
		assertTrue(url, url.endsWith("&fbuid=fb77"));
		assertTrue(shadowOf(LoginDialogController.getInstance().webView).getJavascriptInterface("myAndroid") instanceof FacebookJavaInterface);
		LoginManager.getInstance().logOut();
		GraphRequest.setResponseForTest("GET /me/apprequests", null);
	}

	/** The game login with a Facebook account, as the login dialog runs it. */
	private static void loginWithFacebook(final Activity game) {
		new OauthLoginTask(game, 2, "fb77", "fbtoken", 0, new LoginListener() {
			public void onLoginSuccess(AccountInfo account) {
				SdkCallbackManager.onLoginSuccess(game, account, false);
			}
			public void onLoginFailed(int code, String error) {}
			public void onLoginFailed(int code, int sesionCode, String error) {}
			public void onLoginForbidden(String url) {}
		}).login();
	}
}
