package com.lanvevex.paysdk.livechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jauker.widget.BadgeView;
import com.lanvevex.TestHost;
import com.lanvevex.paysdk.CustomerServiceActivity;
import com.lanvevex.paysdk.GamiWebviewActivity;
import com.lanvevex.paysdk.buoy.optimation.BuoyViewManager;
import com.lanvevex.paysdk.buoy.optimation.BuoyViewManagerTest;
import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.config.GamiConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import standin.StandInBackend;

/** Customer service from the game's command: the live chat, its unread count and its image upload. */
@RunWith(RobolectricTestRunner.class)
public class LiveChatManagerTest {

	@Test
	public void messagesPolledWhileTheChatIsClosedCountOnTheBuoy() throws Exception {
		StandInBackend backend = StandInBackend.start();
		Activity game = BuoyViewManagerTest.startGame();
		ActivityController<GamiWebviewActivity> chat = openChat(game);
		WebView page = LiveChatManager.requireInstance().webView;

		// The page names its conversation; leaving the chat lets the poll report what comes in.
		js(page, "setConversationId", "conv7");
		chat.pause();
		NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);

		// Nothing queued: no unread count on the buoy's live chat item, no notification.
		poll(game, backend, 1);
		BuoyViewManagerTest.openBuoy();
		assertFalse(unreadBadge().isShown());
		assertNull(shadowOf(notifications).getNotification(222));
		BuoyViewManager.getInstance().refreshItems();

		backend.postChatMessage("conv7", "Your refund is done");
		poll(game, backend, 2);
		assertTrue(TestHost.runUntil(() -> shadowOf(notifications).getNotification(222) != null, 2000));
		BuoyViewManagerTest.openBuoy();
		assertTrue(unreadBadge().isShown());
		assertEquals("1", unreadBadge().getText().toString());
		assertEquals("conv7", backend.requestsTo("/wss/cache").get(1).get("covnid"));

		// Back in the chat: read, and the notification is gone.
		chat.resume();
		assertFalse(unreadBadge().isShown());
		assertNull(shadowOf(notifications).getNotification(222));
	}

	@Test
	public void pageUploadsAnImageHandsOverAndClosesOrShowsInADialog() throws Exception {
		StandInBackend.start();
		Activity game = BuoyViewManagerTest.startGame();
		ActivityController<GamiWebviewActivity> chat = openChat(game);
		WebView page = LiveChatManager.requireInstance().webView;

		// The page's upload command picks an image; its path comes back to the page, its data on request.
		js(page, "excuteScript", "upLoadImg:|imagePicked(");
		assertTrue(TestHost.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 2000));
		Intent picker = next();
		assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
		File image = new File(game.getCacheDir(), "shot.png");
		FileOutputStream out = new FileOutputStream(image);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		TestHost.Gallery.path = image.getPath();
		Robolectric.setupContentProvider(TestHost.Gallery.class, "gallery");
		shadowOf(chat.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/5")));
		assertTrue(TestHost.runUntil(() -> ("javascript:imagePicked('" + image.getPath() + "');").equals(shadowOf(page).getLastLoadedUrl()), 5000));
		assertTrue(((String) js(page, "getImage", image.getPath())).startsWith("data:image/png;base64,"));

		// The page hands over to the other chat through the customer-service screen; back closes the chat.
		js(page, "changeToLeanCloud", null);
		Robolectric.buildActivity(CustomerServiceActivity.class, next()).setup();
		assertTrue(next().getBooleanExtra(GamiWebviewActivity.LIVE_CHAT_EXTRA, false));
		chat.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(chat.get().isFinishing());

		// Configured to show in a dialog: the same command opens it over the game, and back closes it.
		GamiConfig.refreshDynamicConfigs(game, new JSONObject(game.getSharedPreferences("online_cfg", 0).getString("cfg", "{}"))
				.put("livechat_show_in_dialog", true).toString());
		CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_CUSTOMER_SERVICE_VIEW, InvokeParam.Create().setContext(game));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(LiveChatManager.requireInstance().webView);
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aLinkToAnotherHostOpensInTheBrowserAwayFromTheBridge() throws Exception {
		StandInBackend.start();
		openChat(BuoyViewManagerTest.startGame());
		WebView page = LiveChatManager.requireInstance().webView;
		WebViewClient client = shadowOf(page).getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(page, "https://smartchat.playhub.example/answer?id=3"));
		assertTrue(client.shouldOverrideUrlLoading(page, "https://elsewhere.example/offer"));
		assertEquals(Uri.parse("https://elsewhere.example/offer"), next().getData());
	}

	/** The game's customer-service command opens the chat page in its own screen. */
	private static ActivityController<GamiWebviewActivity> openChat(Activity game) {
		CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_CUSTOMER_SERVICE_VIEW, InvokeParam.Create().setContext(game));
		ActivityController<GamiWebviewActivity> chat = Robolectric.buildActivity(GamiWebviewActivity.class, next()).setup();
		assertEquals("https://smartchat.playhub.example/question?lang=en", shadowOf(LiveChatManager.requireInstance().webView).getLastLoadedUrl());
		return chat;
	}

	/** The alarm fires the poll service once; waits for its n-th request to the chat server. */
	private static void poll(Context context, StandInBackend backend, int n) throws Exception {
		shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
		assertTrue(TestHost.runUntil(() -> backend.requestsTo("/wss/cache").size() == n, 5000));
		TestHost.runUntil(() -> false, 300);
	}

	/** The BadgeView stand-in over the buoy's live chat item. */
	private static BadgeView unreadBadge() {
		return (BadgeView) ((ViewGroup) BuoyViewManager.getInstance().getItem("gamiplay_buoy_detail_window_livechat").getItemView().getParent()).getChildAt(1);
	}

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** What the chat page's script does: call the window.myAndroid bridge. */
	private static Object js(WebView page, String method, String arg) throws Exception {
		Object bridge = shadowOf(page).getJavascriptInterface("myAndroid");
		Method m = arg == null ? bridge.getClass().getMethod(method) : bridge.getClass().getMethod(method, String.class);
		m.setAccessible(true);
		return arg == null ? m.invoke(bridge) : m.invoke(bridge, arg);
	}

}
