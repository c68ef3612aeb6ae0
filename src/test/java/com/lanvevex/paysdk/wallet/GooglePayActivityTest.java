package com.lanvevex.paysdk.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.Purchase;
import com.lanvevex.TestHost;
import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.coredemo.CoreDemoActivity;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.interfaces.OrderCallbackListener;
import com.lanvevex.paysdk.model.GamiPayInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInBackend;

/** Google Play pay from show_pay_view(_with_skuid), through the billing stand-in and the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayActivityTest {

	private static final String ITEMS = "\"gwItemList\":\"[{\\\"itemid\\\":\\\"gem30\\\",\\\"name\\\":\\\"30 gems\\\",\\\"price\\\":30,\\\"gwproductid\\\":\\\"com.demo.gem30\\\"}]\"";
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
	public void unpaidPurchaseIsKeptUntilTheNextLoginDeliversItOnce() throws Exception {
		String gameUid = TestHost.register(game);
		GamiConfig.refreshDynamicConfigs(game, "{\"enableGoogleWalletBase\":true,\"enableGoogleWalletRoleLevel\":100," + ITEMS + "}");
		IabHelper.setPurchaseForTest(null, false);
		pay(CommandManager.COMMAND_SHOW_PAY_VIEW_WITH_SKUID, "gp-1", "com.demo.gem30");
		openPayScreen(1);
		assertEquals("gp-1 5 Could not create the order. User canceled.", answers.get(0));
		Map<String, String> order = backend.requestsTo("/payapi/gwallet").get(backend.requestsTo("/payapi/gwallet").size() - 1);
		assertEquals("gp-1/" + gameUid + "/s1/Server s1/Role/3/30/gems/gem30", order.get("cporderid") + "/" + order.get("uid") + "/"
				+ order.get("serverid") + "/" + order.get("servername") + "/" + order.get("rolename") + "/" + order.get("rolelevel") + "/"
				+ order.get("price") + "/" + order.get("productName") + "/" + order.get("itemid"));
		// the first failure of this run: the log file sits in this test's cache folder
		String log = new String(Files.readAllBytes(new File(game.getExternalCacheDir(), "GamiGPLog.txt").toPath()), "UTF-8");
		assertTrue(log, log.contains("Failed in step : IabPurchaseFinished with msg : User canceled."));

		IabHelper.setPurchaseForTest(new Purchase("com.demo.gem30", "GPA.30", "purchase-token"), false);
		pay(CommandManager.COMMAND_SHOW_PAY_VIEW, "gp-2", null);
		openPayScreen(2);
		assertEquals("gp-2 5 Could not create the order. Error statusCode 4", answers.get(1));

		backend.setPaid("gp-2");
		TestHost.register(game);
		Intent resumed = started();
		assertTrue(resumed.getBooleanExtra("isFromInit", false));
		Robolectric.buildActivity(GooglePayActivity.class, resumed).setup();
		assertTrue(TestHost.runUntil(() -> answers.size() == 3, 10000));
		assertEquals("gp-2 3 noError", answers.get(2));
		List<Map<String, String>> checks = backend.requestsTo("/payapi/corp/check_goolgepay_result.do");
		assertEquals("GPA.30 com.demo.gem30", checks.get(checks.size() - 1).get("gw_order_id") + " " + checks.get(checks.size() - 1).get("gw_product_id"));

		TestHost.register(game);
		TestHost.runUntil(() -> false, 500);
		assertNull(started());
	}

	@Test
	public void missingWalletAppIsOfferedFromTheStore() throws Exception {
		TestHost.register(game);
		GamiConfig.refreshDynamicConfigs(game, "{\"enableGoogleWalletBase\":true,\"enableGoogleWalletSelector\":true,"
				+ "\"walletPn\":\"com.demo.wallet\",\"walletName\":\"Demo Wallet\"," + ITEMS + "}");
		pay(CommandManager.COMMAND_SHOW_PAY_VIEW, "gw-1", null);
		find(ShadowDialog.getLatestDialog(), "gamiplay_pay_btn_left").performClick();
		Robolectric.buildActivity(GooglePayActivity.class, started()).setup();
		assertTrue(TestHost.runUntil(() -> find(ShadowDialog.getLatestDialog(), "tv_title_check_gamiwallet") != null, 10000));
		Dialog install = ShadowDialog.getLatestDialog();
		assertEquals("Install Demo Wallet to pay.", ((TextView) find(install, "tv_title_check_gamiwallet")).getText().toString());

		find(install, "bt_check_jumptomarket").performClick();
		assertEquals("market://details?id=com.demo.wallet", shadowOf(game.getApplication()).getNextStartedActivity().getDataString());
		assertFalse(install.isShowing());
		assertTrue(answers.isEmpty());
	}

	private void pay(String command, String cpOrderId, String skuId) {
		GamiPayInfo info = new GamiPayInfo("s1", "Server s1", "Role", 3, 30, true, "ext", cpOrderId, "gems");
		OrderCallbackListener listener = (id, code, msg) -> answers.add(id + " " + code + " " + msg);
		Object[] params = skuId == null ? new Object[] { info, listener } : new Object[] { info, skuId, listener };
		CommandManager.getInstance().invoke(command, InvokeParam.Create().setContext(game).setParams(params));
	}

	private void openPayScreen(int answerCount) throws Exception {
		Robolectric.buildActivity(GooglePayActivity.class, started()).setup();
		assertTrue(TestHost.runUntil(() -> answers.size() == answerCount, 10000));
	}


	private Intent started() {
		Intent intent;
		do {
			intent = shadowOf(game.getApplication()).getNextStartedActivity();
		} while (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().equals(GooglePayActivity.class.getName())));
		return intent;
	}

	private static android.view.View find(Dialog dialog, String id) {
		return dialog == null ? null : dialog.findViewById(ResourceUtil.getResId(dialog.getContext(), "id", id));
	}
}
