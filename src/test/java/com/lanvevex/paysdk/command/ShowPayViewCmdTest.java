package com.lanvevex.paysdk.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.lanvevex.TestHost;
import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.coredemo.CoreDemoActivity;
import com.lanvevex.paysdk.GamiPayviewActivity;
import com.lanvevex.paysdk.GamiWebviewActivity;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.interfaces.OrderCallbackListener;
import com.lanvevex.paysdk.model.GamiPayInfo;
import com.lanvevex.paysdk.support.SdkCallbackManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.StandInBackend;

/** show_pay_view(_with_skuid) as a game calls them, paid on the web; the stand-in leaves every order unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ShowPayViewCmdTest {

	private final List<String> answers = new ArrayList<String>();
	private StandInBackend backend;
	private Activity game;

	@Before
	public void startGame() throws Exception {
		backend = StandInBackend.start();
		game = Robolectric.buildActivity(CoreDemoActivity.class).setup().get();
		assertTrue(TestHost.runUntil(() -> PayFlow.paying, 20000));
	}

	@Test
	public void noAccountAnswers5AndTheWebPayPageIsCheckedWhenThePlayerGoesBack() throws Exception {
		SdkCallbackManager.notifyLoginFailed(); // the last login failed
		pay(CommandManager.COMMAND_SHOW_PAY_VIEW, "web-0", 50, true);
		pay(CommandManager.COMMAND_SHOW_PAY_VIEW_WITH_SKUID, "web-1", 50, true, "gem50");
		assertEquals("web-0 5 Could not read your account. Log in again to pay.", answers.get(0));
		assertEquals("web-1 5 Could not read your account. Log in again to pay.", answers.get(1));

		String gameUid = TestHost.register(game);
		GamiConfig.refreshDynamicConfigs(game, "{\"innerPayview\":1}");
		pay(CommandManager.COMMAND_SHOW_PAY_VIEW, "web-2", 50, true);
		Intent page = started(GamiWebviewActivity.class);
		String url = page.getStringExtra("glc_kbu");
		assertTrue(url, url.startsWith("https://mpay.paysdk.example/payapi/corp/pay.do?cpid=democp&gameid=demogame&channel=demochannel&uid=" + gameUid));
		assertTrue(url, url.contains("&price=50&priceFixed=true&ext=ext&cporderid=web-2&token="));

		Activity web = Robolectric.buildActivity(GamiWebviewActivity.class, page).setup().get();
		web.findViewById(ResourceUtil.getResId(web, "id", "gamiplay_btn_back_to_game")).performClick();
		assertTrue(web.isFinishing());
		waitForAnswer(3);
		assertEquals("web-2 4 paid failed", answers.get(2));
		assertEquals(gameUid, lastCheck().get("uid"));
	}

	@Test
	public void paySelectionLeadsToBrowserPayWithAFreePrice() throws Exception {
		TestHost.register(game);
		GamiConfig.refreshDynamicConfigs(game, "{\"enableGoogleWalletBase\":true,\"enableGoogleWalletSelector\":true,"
				+ "\"gwItemList\":\"[{\\\"itemid\\\":\\\"gem10\\\",\\\"name\\\":\\\"10 gems\\\",\\\"price\\\":10,\\\"gwproductid\\\":\\\"com.demo.gem10\\\"}]\"}");
		pay(CommandManager.COMMAND_SHOW_PAY_VIEW_WITH_SKUID, "browser-1", 10, false, "com.demo.gem10");
		Dialog selection = ShadowDialog.getLatestDialog();
		assertEquals("Choose how to pay", ((TextView) find(selection, "gamiplay_pay_tv_title")).getText().toString());
		assertEquals("Google Wallet", ((Button) find(selection, "gamiplay_pay_btn_left")).getText().toString());
		find(selection, "gamiplay_pay_btn_right").performClick();
		assertFalse(selection.isShowing());

		ActivityController<GamiPayviewActivity> waiting = Robolectric.buildActivity(GamiPayviewActivity.class, started(GamiPayviewActivity.class)).setup();
		Intent browser = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString(), browser.getDataString().contains("&price=10&priceFixed=false&ext=ext&cporderid=browser-1&"));
		waiting.pause().resume();
		waitForAnswer(1);
		assertEquals("browser-1 4 paid failed", answers.get(0));
		assertEquals("false", lastCheck().get("priceFixed"));
		assertTrue(waiting.get().isFinishing());
	}

	@Test
	public void payWithoutServerOrRoleNameAnswers5WithItsOrder() throws Exception {
		TestHost.register(game);
		OrderCallbackListener listener = (id, code, msg) -> answers.add(id + " " + code + " " + msg);
		for (GamiPayInfo info : new GamiPayInfo[] { new GamiPayInfo("s1", "", "Role", 3, 50, true, "ext", "no-server", "gems"),
				new GamiPayInfo("s1", "Server s1", "", 3, 50, true, "ext", "no-role", "gems") }) {
			CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_PAY_VIEW, InvokeParam.Create().setContext(game).setParams(info, listener));
		}
		assertEquals(Arrays.asList("no-server 5 servername is null", "no-role 5 rolename is null"), answers);
	}

	private void pay(String command, String cpOrderId, int price, boolean fixed, String... skuId) {
		GamiPayInfo info = new GamiPayInfo("s1", "Server s1", "Role", 3, price, fixed, "ext", cpOrderId, "gems");
		OrderCallbackListener listener = (id, code, msg) -> answers.add(id + " " + code + " " + msg);
		Object[] params = skuId.length == 0 ? new Object[] { info, listener } : new Object[] { info, skuId[0], listener };
		CommandManager.getInstance().invoke(command, InvokeParam.Create().setContext(game).setParams(params));
	}


	private Intent started(Class<?> screen) {
		Intent intent;
		do {
			intent = shadowOf(game.getApplication()).getNextStartedActivity();
		} while (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().equals(screen.getName())));
		return intent;
	}

	/** The check is started two seconds after the player is back. */
	private void waitForAnswer(int count) throws Exception {
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(TestHost.runUntil(() -> answers.size() >= count, 10000));
	}

	private Map<String, String> lastCheck() {
		List<Map<String, String>> checks = backend.requestsTo("/payapi/corp/check_pay_result.do");
		return checks.get(checks.size() - 1);
	}

	private static android.view.View find(Dialog dialog, String id) {
		return dialog.findViewById(ResourceUtil.getResId(dialog.getContext(), "id", id));
	}
}
