package com.lanvevex.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.lanvevex.TestHost;
import com.lanvevex.coredemo.CoreDemoActivity;
import com.lanvevex.paysdk.account.AccountInfo;
import com.lanvevex.paysdk.account.GamiAccountManager;
import com.lanvevex.paysdk.acitivity.BaseActivity;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.LoginCallbackListener;
import com.lanvevex.paysdk.support.RequestHeaders;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.util.LocalJpStore;
import com.lanvevex.paysdk.view.DialogAskToBindAccount;
import com.lanvevex.sdkcore.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.line.android.sdk.api.ApiClient;
import jp.line.android.sdk.login.LineAuthManager;
import jp.line.android.sdk.model.Profile;
import standin.StandInBackend;

/** show_login_view: the sign-in dialog as a game and a player use it, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class GamiLoginDialogTest {

	static int next = (int) (System.currentTimeMillis() % 100000);
	Activity game;
	String[] answer;
	Dialog dialog;

	@Before
	public void startGame() throws Exception {
		StandInBackend.start();
		game = Robolectric.buildActivity(CoreDemoActivity.class).setup().get();
		assertTrue(runUntil(() -> PayFlow.paying));
		SdkCallbackManager.appContext = game;
		newGameStart();
	}

	/** The game started again as in a new process: its account manager loads from this test's storage at init. */
	private void startAsNewProcess() throws Exception {
		java.lang.reflect.Field manager = GamiAccountManager.class.getDeclaredField("mInstance");
		manager.setAccessible(true);
		manager.set(null, null);
		PayFlow.paying = false;
		startGame();
	}

	/** Init runs once per process; each test starts as a new game start would: nobody signed in. */
	private static void newGameStart() throws Exception {
		java.lang.reflect.Field loggedIn = SdkCallbackManager.class.getDeclaredField("loggedIn");
		loggedIn.setAccessible(true);
		loggedIn.setBoolean(null, false);
	}

	@After
	public void closeDialog() {
		LoginManager.setAccountForTest(null);
		LineAuthManager.setAccountForTest(null);
		GraphRequest.setResponseForTest("GET /me", null);
		if (BaseActivity.getBaseActivity() != null) {
			BaseActivity.getBaseActivity().Finish();
		}
	}

	@Test
	public void logsInWithNameAndPasswordThenAutomaticallyAtTheNextStart() throws Exception {
		startAsNewProcess();
		String name = register();
		showLoginView();
		click(R.id.gamiplay_pre_login_login_btn);
		type(R.id.gamiplay_name_box, name);
		type(R.id.gamiplay_psw_box, "secret123");
		click(R.id.gamiplay_login_btn);
		waitForAnswer();
		AccountInfo stored = GamiAccountManager.getInstance(game).getAccountByLoginName(name);
		assertEquals(Arrays.asList("0", stored.getGameUid(), stored.getSessionToken()), Arrays.asList(answer));
		assertTrue(RequestHeaders.INSTANCE.getHeaders().toString().contains("sessiontoken: " + answer[2]));
		assertTrue(CookieManager.getInstance().getCookie(".payportal.example").contains("gameuid=" + answer[1]));

		String uid = answer[1];
		answer = null;
		startAsNewProcess();
		game.getSharedPreferences("gamiOnlineConfig", 0).edit().putBoolean("enabledAutoLogin", true).commit();
		showLoginView();
		ShadowDialog.getLatestDialog().findViewById(R.id.gamiplay_auto_login_swtich_account_btn).performClick();
		assertTrue(BaseActivity.getBaseActivity() instanceof GamiLoginDialog);
		BaseActivity.getBaseActivity().Finish();
		showLoginView();
		assertTrue(BaseActivity.getBaseActivity() instanceof GamiAutoLoginActivity);
		waitForAnswer();
		assertEquals(Arrays.asList("0", uid), Arrays.asList(answer).subList(0, 2));

		// Another device is given none of these names.
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "other-device");
		RequestHeaders.INSTANCE.buildHeaders(game);
		String[] config = new String[1];
		OnlineInfoFetcher.load(game, new OnlineInfoFetcher.Callback() {
			public void onSuccess(String json) {
				config[0] = json;
			}

			public void onFail() {
			}
		});
		assertEquals(0, new JSONObject(config[0]).getJSONArray("lns").length());
	}

	@Test
	public void registersWithTheGoogleAccountFilledIn() throws Exception {
		String mail = "new" + (next++) + "@mail.example";
		shadowOf(AccountManager.get(game)).addAccount(new Account(mail, "com.google"));
		game.getSharedPreferences("gamiOnlineConfig", 0).edit().putInt("collectTk", 1).commit();
		showLoginView();
		click(R.id.gamiplay_login_quickregest);
		assertEquals(mail, ((EditText) page().findViewById(R.id.gamiplay_account_box)).getText().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(game.getString(R.string.gamiplay_ctk_get_google_account_success), ShadowToast.getTextOfLatestToast());
		assertEquals("NUL12345678", ((EditText) page().findViewById(R.id.gamiplay_psw_box)).getText().toString());
		click(R.id.gamiplay_register_btn);
		assertTrue(runUntil(() -> page().findViewById(R.id.gamiplay_register_confirm_btn) != null));
		click(R.id.gamiplay_register_confirm_btn);
		waitForAnswer();
		assertEquals(answer[1], GamiAccountManager.getInstance(game).getAccountByLoginName(mail).getGameUid());
	}

	@Test
	public void quickRegistrationGetsALoginNameFromTheServer() throws Exception {
		game.getSharedPreferences("gamiOnlineConfig", 0).edit().putBoolean("regestWithAccount", false).commit();
		showLoginView();
		click(R.id.gamiplay_login_quickregest);
		type(R.id.gamiplay_psw_box, "secret123");
		click(R.id.gamiplay_register_btn);
		assertTrue(runUntil(() -> page().findViewById(R.id.gamiplay_register_confirm_btn) != null));
		assertTrue(((EditText) page().findViewById(R.id.gamiplay_name_box)).getText().toString().contains("guest"));
		click(R.id.gamiplay_register_confirm_btn);
		waitForAnswer();
		assertEquals("0", answer[0]);
	}

	@Test
	public void guestPlaysAndIsAskedToBindTheAccount() throws Exception {
		showLoginView();
		click(R.id.gamiplay_pre_login_try_btn);
		waitForAnswer();
		assertEquals("1", last("/usercenter/openlogin").get("type"));
		assertTrue(BaseActivity.getBaseActivity() instanceof DialogAskToBindAccount);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_asktobingaccount_bind).performClick();
		assertEquals("https://account.sdkvendor.example/usercenter/bindaccount?gameuid=" + answer[1] + "&sessiontoken=" + answer[2],
				shadowOf(game).getNextStartedActivity().getStringExtra("glc_kbu"));
	}

	@Test
	public void facebookAndLineLogInThroughTheirStandIns() throws Exception {
		showLoginView();
		click(R.id.gamiplay_pre_login_fb);
		chooseNewFacebookAccount();
		assertEquals("Log in failed. [fa login cancel]", ShadowToast.getTextOfLatestToast());
		LoginManager.setAccountForTest(new AccessToken("fb-token", "fb" + next, Arrays.asList("email"), new Date(System.currentTimeMillis() + 86400000L)));
		GraphRequest.setResponseForTest("GET /me", new JSONObject().put("id", "fb" + next));
		chooseNewFacebookAccount();
		waitForAnswer();
		assertEquals("2", last("/usercenter/openlogin").get("type"));

		answer = null;
		game.getSharedPreferences("gamiOnlineConfig", 0).edit().putBoolean("lineSdkEnable", true).commit();
		newGameStart();
		showLoginView();
		LineAuthManager.setAccountForTest(new jp.line.android.sdk.model.AccessToken("line-token", System.currentTimeMillis() + 86400000L));
		ApiClient.setProfileForTest(new Profile("line" + next));
		click(R.id.gamiplay_icon_line);
		waitForAnswer();
		assertEquals("4", last("/usercenter/openlogin").get("type"));
		assertEquals("line" + next, last("/usercenter/openlogin").get("openid"));
	}

	@Test
	public void agreementAndForgottenPasswordLinksOpenTheirPages() {
		showLoginView();
		click(R.id.gamiplay_pre_login_login_btn);
		click(R.id.gamiplay_forget_psw_btn);
		assertTrue(shadowOf(game).getNextStartedActivity().getStringExtra("glc_kbu").startsWith("https://account.usercenter.example/usercenter/resetpsw"));
		click(R.id.gamiplay_to_next_page);
		click(R.id.gamiplay_agreemeng_textview);
		assertEquals("https://policy.vendor.example/term_en.html", shadowOf(game).getNextStartedActivity().getStringExtra("glc_kbu"));
	}

	@Test
	public void wrongPasswordEmptyNameForbiddenAccountAndNetworkErrorKeepThePlayerOnTheDialog() throws Exception {
		String name = register();
		showLoginView();
		click(R.id.gamiplay_pre_login_login_btn);
		type(R.id.gamiplay_name_box, "");
		click(R.id.gamiplay_login_btn);
		assertEquals("Enter an account name.", ShadowToast.getTextOfLatestToast());

		type(R.id.gamiplay_name_box, name);
		type(R.id.gamiplay_psw_box, "wrong1234");
		loginAndWaitForToast();
		assertEquals("wrong login name or password", ShadowToast.getTextOfLatestToast());

		type(R.id.gamiplay_name_box, "forbidden");
		click(R.id.gamiplay_login_btn);
		assertTrue(runUntil(() -> shadowOf(game).peekNextStartedActivity() != null));
		Intent page = shadowOf(game).getNextStartedActivity();
		assertEquals("https://account.vendor.example/usercenter/mainpage", page.getStringExtra("glc_kbu"));
		Robolectric.buildActivity(GamiWebviewActivity.class, page).setup().get().findViewById(R.id.gamiplay_btn_back_to_game).performClick();
		assertEquals("Forbidden", ShadowToast.getTextOfLatestToast());

		ServerSocket closing = new ServerSocket(0, 5, InetAddress.getByName(System.getProperty("standin.address", "127.0.0.1")));
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(proxy(closing));
		try {
			type(R.id.gamiplay_name_box, name);
			loginAndWaitForToast();
		} finally {
			ProxySelector.setDefault(direct);
			closing.close();
		}
		assertEquals("Log in failed: no connection to the server.", ShadowToast.getTextOfLatestToast());
		assertNull(answer);
	}

	private void chooseNewFacebookAccount() {
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		List<CharSequence> items = Arrays.asList(shadowOf(chooser).getItems());
		shadowOf(chooser).clickOnItem(items.indexOf(game.getString(R.string.gamiplay_use_new_account)));
	}

	private void loginAndWaitForToast() throws Exception {
		ShadowToast.reset();
		click(R.id.gamiplay_login_btn);
		assertTrue(runUntil(() -> ShadowToast.getLatestToast() != null));
	}

	/** A network where every connection to the servers is dropped: a proxy that closes each connection. */
	private static ProxySelector proxy(final ServerSocket closing) {
		new Thread(() -> {
			try {
				while (true) {
					closing.accept().close();
				}
			} catch (IOException e) {
			}
		}).start();
		return new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, closing.getLocalSocketAddress()));
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		};
	}

	private static Map<String, String> last(String path) throws Exception {
		List<Map<String, String>> requests = StandInBackend.start().requestsTo(path);
		return requests.get(requests.size() - 1);
	}

	/** An account registered on the stand-in backend, as the register page would. */
	private static String register() throws Exception {
		String name = "player" + (next++);
		HttpURLConnection c = (HttpURLConnection) new URL("https://account.playhub.example/usercenter/login").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("ac=register&ln=" + name + "&psw=" + LocalJpStore.hashKey("secret123")).getBytes("UTF-8"));
		c.getInputStream().close();
		return name;
	}

	private void showLoginView() {
		CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_LOGIN_VIEW, InvokeParam.Create().setContext(game).setParams(listener()));
		dialog = ShadowDialog.getLatestDialog();
	}

	private LoginCallbackListener listener() {
		return (code, gameUid, sessionToken) -> answer = new String[] { "" + code, gameUid, sessionToken };
	}

	private View page() {
		return ((ViewFlipper) dialog.findViewById(R.id.gamiplay_viewflipper)).getCurrentView();
	}

	private void click(int id) {
		page().findViewById(id).performClick();
	}

	private void type(int id, String text) {
		((EditText) page().findViewById(id)).setText(text);
	}

	private void waitForAnswer() throws Exception {
		assertTrue(runUntil(() -> answer != null));
	}

	private static boolean runUntil(Callable<Boolean> done) throws Exception {
		return TestHost.runUntil(done, 15000);
	}
}
