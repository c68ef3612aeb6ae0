package com.lanvevex.limit.rebate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.Purchase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.lanvevex.TestHost;
import com.lanvevex.coredemo.CoreDemoActivity;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.interfaces.OrderCallbackListener;
import com.lanvevex.paysdk.interfaces.RoleLoadedCallbackListener;
import com.lanvevex.paysdk.model.GamiPayInfo;
import com.lanvevex.paysdk.wallet.GooglePayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.StandInBackend;

/** The rebate offer: a player with a paid order gets the rebate page once the role is loaded. */
@RunWith(RobolectricTestRunner.class)
public class RebateFlowTest {

	@Test
	public void paidPlayerGetsTheRebatePageWhoseOrderIsChecked() throws Exception {
		StandInBackend backend = StandInBackend.start();
		Activity game = Robolectric.buildActivity(CoreDemoActivity.class).setup().get();
		assertTrue(TestHost.runUntil(() -> PayFlow.paying, 20000));
		String gameUid = TestHost.register(game);

		// a paid Google Play order of this player
		GamiConfig.refreshDynamicConfigs(game, "{\"enableGoogleWalletBase\":true,\"enableGoogleWalletRoleLevel\":100,"
				+ "\"gwItemList\":\"[{\\\"itemid\\\":\\\"gem30\\\",\\\"name\\\":\\\"30 gems\\\",\\\"price\\\":30,\\\"gwproductid\\\":\\\"com.demo.gem30\\\"}]\"}");
		IabHelper.setPurchaseForTest(new Purchase("com.demo.gem30", "GPA.31", "token-31"), false);
		backend.setPaid("rb-1");
		List<String> answers = new ArrayList<String>();
		OrderCallbackListener listener = (id, code, msg) -> answers.add(id + " " + code);
		CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_PAY_VIEW, InvokeParam.Create().setContext(game)
				.setParams(new GamiPayInfo("s1", "Server s1", "Role", 3, 30, true, "ext", "rb-1", "gems"), listener));
		Robolectric.buildActivity(GooglePayActivity.class, shadowOf(game.getApplication()).getNextStartedActivity()).setup();
		assertTrue(TestHost.runUntil(() -> answers.contains("rb-1 3"), 10000));

		RoleLoadedCallbackListener roleListener = (code, info) -> { };
		CommandManager.getInstance().invoke(CommandManager.COMMAND_ON_ROLELOADED, InvokeParam.Create().setContext(game)
				.setParams("s1", "Server s1", "Role", 3, roleListener));
		RebateDialog dialog = RebateDialog.getInstance();
		assertTrue(TestHost.runUntil(() -> dialog.webPage != null, 10000));
		WebView page = dialog.webPage.getWebView();
		assertEquals("https://tasks.example/ext/usertask/index", shadowOf(page).getLastLoadedUrl());

		RebateJSInterface bridge = (RebateJSInterface) shadowOf(page).getJavascriptInterface("sharesdk");
		bridge.createOrder("{\"cporderid\":\"rb-2\",\"price\":60,\"priceFixed\":true,\"ext\":\"x\",\"productName\":\"bonus\"}");
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(TestHost.runUntil(() -> backend.requestsTo("/payapi/corp/check_pay_result.do").stream().anyMatch(p -> "rb-2".equals(p.get("cporderid"))), 10000));
		Map<String, String> check = backend.requestsTo("/payapi/corp/check_pay_result.do").stream().filter(p -> "rb-2".equals(p.get("cporderid"))).findFirst().get();
		assertEquals(gameUid + "/s1/Server s1/Role/3/60/bonus", check.get("uid") + "/" + check.get("serverid") + "/" + check.get("servername")
				+ "/" + check.get("rolename") + "/" + check.get("rolelevel") + "/" + check.get("price") + "/" + check.get("productName"));
		bridge.close();
		assertNull(dialog.webPage);
	}

	@Test
	public void pushedMessageWaitsWhileTheGameIsInFront() throws Exception {
		StandInBackend.start();
		ActivityController<CoreDemoActivity> game = Robolectric.buildActivity(CoreDemoActivity.class).setup();
		Context context = game.get();
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		push(context, "Rebate", "Your bonus is ready");
		assertNull(shadowOf(notifications).getNotification(223));
		game.pause();
		assertEquals("Rebate", shadowOf(shadowOf(notifications).getNotification(223)).getContentTitle().toString());
		game.resume();
		assertNull(shadowOf(notifications).getNotification(223));

		game.pause();
		push(context, "Rebate 2", "Your second bonus is ready");
		assertEquals("Your second bonus is ready", shadowOf(shadowOf(notifications).getNotification(223)).getContentText().toString());
	}

	/** A message pushed to the app, handed by the system to the service that the manifest declares for it. */
	private static void push(Context context, String title, String content) throws Exception {
		Intent message = new Intent(FirebaseMessagingService.MESSAGING_EVENT).setPackage(context.getPackageName())
				.putExtra("title", title).putExtra("content", content);
		context.startService(message.setClassName(context, context.getPackageManager().resolveService(message, 0).serviceInfo.name));
		TestHost.runStartedServices();
	}

}
