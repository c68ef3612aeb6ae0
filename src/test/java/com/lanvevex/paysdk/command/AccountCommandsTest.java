package com.lanvevex.paysdk.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.lanvevex.TestHost;
import com.lanvevex.coredemo.CoreDemoActivity;
import com.lanvevex.paysdk.GamiLoginActivity;
import com.lanvevex.paysdk.GamiWebviewActivity;
import com.lanvevex.paysdk.account.GamiAccountManager;
import com.lanvevex.paysdk.acitivity.BaseActivity;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.interfaces.BindFaceBookCallbackListener;
import com.lanvevex.paysdk.interfaces.CheckFbBindInfoCallbackListener;
import com.lanvevex.paysdk.interfaces.LoginCallbackListener;
import com.lanvevex.paysdk.interfaces.LoginWithActivityCallbackListener;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.util.LocalJpStore;
import com.lanvevex.sdkcore.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

import standin.StandInBackend;

/** The account commands a game calls besides show_login_view, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountCommandsTest {

	Activity game;
	String answer;

	@Before
	public void startGameAsGuest() throws Exception {
		StandInBackend.start();
		game = Robolectric.buildActivity(CoreDemoActivity.class).setup().get();
		waitFor(() -> PayFlow.paying);
		// Init runs once per process; each test starts as a new game start would: nobody signed in.
		SdkCallbackManager.appContext = game;
		java.lang.reflect.Field loggedIn = SdkCallbackManager.class.getDeclaredField("loggedIn");
		loggedIn.setAccessible(true);
		loggedIn.setBoolean(null, false);
		invoke(CommandManager.COMMAND_SHOW_LOGIN_VIEW, game, (LoginCallbackListener) (code, gameUid, sessionToken) -> answer = code + " " + gameUid);
		click(R.id.gamiplay_pre_login_try_btn);
		waitForAnswer();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_asktobingaccount_close).performClick();
	}

	@After
	public void closeDialog() {
		LoginManager.setAccountForTest(null);
		GraphRequest.setResponseForTest("GET /me", null);
		SdkCallbackManager.setLoginWithActivityListener(null);
		if (BaseActivity.getBaseActivity() != null) {
			BaseActivity.getBaseActivity().Finish();
		}
	}

	@Test
	public void changeAccountViewAndActivitySwitchToAnotherAccount() throws Exception {
		String guest = answer;
		answer = null;
		invoke(CommandManager.COMMAND_CHANGE_ACCOUNT_ACTIVITY, game, activityListener());
		Activity screen = Robolectric.buildActivity(GamiLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		logIn(register());
		assertTrue(screen.isFinishing());
		assertNotEquals(guest, answer);

		guest = answer;
		answer = null;
		invoke(CommandManager.COMMAND_CHANGE_ACCOUNT_VIEW, screen, (LoginCallbackListener) (code, gameUid, sessionToken) -> {
		});
		logIn(register());
		assertNotEquals(guest, answer);
	}

	@Test
	public void showLoginActivityAnswersAtOnceWhenSignedIn() throws Exception {
		String guest = answer;
		answer = null;
		invoke(CommandManager.COMMAND_SHOW_LOGIN_ACTIVITY, game, activityListener());
		Activity screen = Robolectric.buildActivity(GamiLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		assertEquals(guest, answer);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void webScreensOpenWithTheirUrlAndTheSessionHeaders() {
		String uid = GamiAccountManager.getInstance(game).getCurrentAccount().getGameUid();
		assertEquals("https://account.vendor.example/usercenter/mainpage", openedPage(CommandManager.COMMAND_SHOW_ACCOUNT_MANAGE_VIEW, uid));
		assertEquals("https://account.usercenter.example/usercenter/resetpsw", openedPage(CommandManager.COMMAND_SHOW_REGETPSW_VIEW, uid).replaceAll("\\?ln=.*", ""));
		assertEquals("https://policy.vendor.example/term_en.html", openedPage(CommandManager.COMMAND_SHOW_AGREEMENT, uid));
	}

	@Test
	public void facebookBindingReportsBoundCancelFailureAndSuccess() throws Exception {
		checkBound();
		assertEquals("bound false", answer);
		bind();
		assertEquals("cancel", answer);
		AccessToken token = new AccessToken("fb-token", "fb" + System.nanoTime(), Arrays.asList("email"), new Date(System.currentTimeMillis() + 86400000L));
		LoginManager.setAccountForTest(token);
		GraphRequest.setResponseForTest("GET /me", null);
		bind();
		assertTrue(answer.startsWith("fail 998"));
		GraphRequest.setResponseForTest("GET /me", new JSONObject().put("id", token.getUserId()));
		bind();
		assertEquals("success", answer);
		assertEquals(token.getUserId(), last("/usercenter/bindfacebook").get("fbuserID"));
		checkBound();
		assertEquals("bound true", answer);
		GamiAccountManager.getInstance(game).getCurrentAccount().setSessionToken("expired-session-token");
		bind();
		assertEquals("fail 1003 not logged in", answer);
	}

	private void checkBound() throws Exception {
		answer = null;
		invoke(CommandManager.COMMAND_CHECK_BIND_FB, game, new CheckFbBindInfoCallbackListener() {
			public void resultcallback(boolean bound) {
				answer = "bound " + bound;
			}

			public void errcallback(String msg) {
				answer = "error " + msg;
			}
		});
		waitForAnswer();
	}

	private void bind() throws Exception {
		answer = null;
		invoke(CommandManager.COMMAND_BIND_FB, game, new BindFaceBookCallbackListener() {
			public void bindSuccess() {
				answer = "success";
			}

			public void bindFail(int code, String msg) {
				answer = "fail " + code + " " + msg;
			}

			public void bindCancel() {
				answer = "cancel";
			}
		});
		waitForAnswer();
	}

	/** The URL the command's web screen loads, checked to carry the signed-in game uid as a header. */
	private String openedPage(String command, String uid) {
		invoke(command, game);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(GamiWebviewActivity.class.getName(), intent.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(GamiWebviewActivity.class, intent).setup().get();
		WebView web = findWebView(screen.getWindow().getDecorView());
		assertEquals(uid, shadowOf(web).getLastAdditionalHttpHeaders().get("gameuid"));
		return shadowOf(web).getLastLoadedUrl();
	}

	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = findWebView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void logIn(String name) throws Exception {
		click(R.id.gamiplay_pre_login_login_btn);
		type(R.id.gamiplay_name_box, name);
		type(R.id.gamiplay_psw_box, "secret123");
		click(R.id.gamiplay_login_btn);
		waitForAnswer();
	}

	/** An account registered on the stand-in backend, as the register page would. */
	private static String register() throws Exception {
		String name = "player" + System.nanoTime();
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("https://account.playhub.example/usercenter/login").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("ac=register&ln=" + name + "&psw=" + LocalJpStore.hashKey("secret123")).getBytes("UTF-8"));
		c.getInputStream().close();
		return name;
	}

	private LoginWithActivityCallbackListener activityListener() {
		return (code, gameUid, sessionToken) -> answer = code + " " + gameUid;
	}

	private static void invoke(String command, Activity context, Object... params) {
		CommandManager.getInstance().invoke(command, InvokeParam.Create().setContext(context).setParams(params));
	}

	private static View page() {
		return ((ViewFlipper) ShadowDialog.getLatestDialog().findViewById(R.id.gamiplay_viewflipper)).getCurrentView();
	}

	private static void click(int id) {
		page().findViewById(id).performClick();
	}

	private static void type(int id, String text) {
		((EditText) page().findViewById(id)).setText(text);
	}

	private static java.util.Map<String, String> last(String path) throws Exception {
		java.util.List<java.util.Map<String, String>> requests = StandInBackend.start().requestsTo(path);
		return requests.get(requests.size() - 1);
	}

	private void waitForAnswer() throws Exception {
		waitFor(() -> answer != null);
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		assertTrue(TestHost.runUntil(done, 15000));
	}
}
