package com.lanvevex.paysdk.buoy.optimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lanvevex.TestHost;
import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.coredemo.CoreDemoActivity;
import com.lanvevex.facebookActivity.FacebookActivityViewController;
import com.lanvevex.paysdk.CustomerServiceActivity;
import com.lanvevex.paysdk.GamiWebviewActivity;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.LoginCallbackListener;
import com.lanvevex.paysdk.support.SdkCallbackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import standin.StandInBackend;

/** The floating buoy as a player uses it; the stand-in's online configuration turns its items on. */
@RunWith(RobolectricTestRunner.class)
public class BuoyViewManagerTest {

	@Test
	public void itemsOpenWhatTheyNameOnceLoggedIn() throws Exception {
		Activity game = startGame();
		BuoyViewManager buoy = BuoyViewManager.getInstance();
		assertTrue(buoy.floatView.ctrlView.isAttachedToWindow());

		// Not logged in: the user center asks for a login and opens nothing.
		assertNull(open("usercenter"));
		assertEquals(ResourceUtil.getString2(game, "gamiplay_buoy_should_login_first", ""), ShadowToast.getTextOfLatestToast());

		String uid = login(game);
		CommandManager.getInstance().invoke(CommandManager.COMMAND_ON_ROLELOADED,
				InvokeParam.Create().setContext(game).setParams("s1", "Server 1", "Hero", 12, null));
		// Auto-expanded after the role loaded.
		assertTrue(TestHost.runUntil(() -> buoy.detailController.detailView.isAttachedToWindow(), 2000));
		buoy.refreshItems();

		String pkg = game.getPackageName();
		assertEquals("https://account.vendor.example/usercenter/mainpage", open("usercenter").getStringExtra("glc_kbu"));
		assertEquals("https://giftcenter.vendor.example/?cpid=democp&gameid=demogame&pn=" + pkg, open("giftcardcenter").getStringExtra("glc_kbu"));
		assertEquals("https://account.vendor.example/web/mloginAction?cpid=democp&gameid=demogame&redirect=https%3A%2F%2Faccount.vendor.example%2Fbbs%3Fboard%3D1",
				open("bbs").getStringExtra("glc_kbu"));
		String webpay = open("webpay").getStringExtra("glc_kbu");
		assertTrue(webpay, webpay.startsWith("http://pay.webstore.example/pay/payinfo?cpid=democp&gameid=demogame&pn=" + pkg + "&gn="));
		assertTrue(webpay, webpay.endsWith("&serverid=s1&roleId=" + uid + "&roleName=Hero"));
		assertEquals("https://policy.vendor.example/fans.html", open("fb_fans").getStringExtra("glc_kbu"));
		assertEquals("market://details?id=com.lanvevex.points", open("jpoint").getDataString());
		assertTrue(open("livechat").getBooleanExtra(GamiWebviewActivity.LIVE_CHAT_EXTRA, false));

		// The help center goes through the customer-service screen to the question page.
		Robolectric.buildActivity(CustomerServiceActivity.class, open("helpcenter")).setup();
		assertEquals("https://smartchat.playhub.example/question?lang=en", next().getStringExtra("glc_kbu"));

		// The Facebook activity panel opens over the game with the buoy away, which comes back on close.
		assertNull(open("facebook_activity"));
		assertTrue(TestHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 2000));
		assertFalse(buoy.floatView.isCtrlShown());
		FacebookActivityViewController.getInstance(game).close();
		assertTrue(TestHost.runUntil(() -> buoy.floatView.isCtrlShown(), 2000));
	}

	@Test
	public void dragDocksTheDetailOnEitherSideAndTheHideTipsAreaHidesTheBuoy() throws Exception {
		Activity game = startGame();
		BuoyCtrlController buoy = BuoyViewManager.getInstance().floatView;
		View ctrl = buoy.ctrlView;
		int width = game.getResources().getDisplayMetrics().widthPixels;
		int height = game.getResources().getDisplayMetrics().heightPixels;

		// Right edge: the detail opens on the ctrl's left.
		drag(ctrl, width, -height / 2);
		tap(ctrl);
		assertTrue(buoy.touchListener.dockRight);
		assertTrue(params(detail()).x + params(detail()).width <= params(ctrl).x);
		tap(ctrl);

		// Left edge: on its right.
		drag(ctrl, -width, 0);
		tap(ctrl);
		assertFalse(buoy.touchListener.dockRight);
		assertTrue(params(detail()).x >= params(ctrl).x + ctrl.getWidth());
		tap(ctrl);

		// Dropped on the hide-tips area at the middle of the left edge: hidden, with the tips dialog.
		drag(ctrl, 0, (height - ctrl.getHeight()) / 2 - params(ctrl).y);
		assertFalse(buoy.isCtrlShown());
		assertTrue(TestHost.runUntil(() -> buoy.touchListener.detailTips.isAttachedToWindow(), 2000));
		buoy.touchListener.detailTips.findViewById(ResourceUtil.getResId(game, "id", "gamiplay_buoyview_hide_tips_dialog_btn")).performClick();
		assertTrue(TestHost.runUntil(() -> !buoy.touchListener.detailTips.isAttachedToWindow(), 2000));

		// Flipping the device brings it back.
		shake(buoy, 9);
		Thread.sleep(250);
		shake(buoy, -9);
		assertTrue(TestHost.runUntil(() -> ctrl.isAttachedToWindow(), 2000));
	}

	/**
	 * The game started as in a new process, against the stand-in backend, with no one logged in. The
	 * windows of earlier tests' screens are gone: leaving the game and coming back takes down a buoy
	 * that stood in them, and a Facebook panel left open by them no longer keeps it away.
	 */
	public static Activity startGame() throws Exception {
		StandInBackend.start();
		PayFlow.paying = false;
		PayFlow.initialized = false;
		ActivityController<CoreDemoActivity> start = Robolectric.buildActivity(CoreDemoActivity.class).setup();
		start.pause();
		BuoyViewManager.getInstance().hide();
		final Activity game = start.resume().get();
		CommandManager.getInstance().invoke(CommandManager.COMMAND_CHANGE_ACCOUNT_ACTIVITY, InvokeParam.Create().setContext(game).setParams((Object) null));
		assertTrue(TestHost.runUntil(() -> SdkCallbackManager.getGlobalCode(game) == 1, 20000));
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return game;
	}

	/** A visitor login through the login dialog's "try" button; returns the game uid. */
	public static String login(Activity game) throws Exception {
		final String[] uid = new String[1];
		CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_LOGIN_VIEW, InvokeParam.Create().setContext(game)
				.setParams((LoginCallbackListener) (code, gameUid, token) -> uid[0] = code == 0 ? gameUid : null));
		ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getResId(game, "id", "gamiplay_pre_login_try_btn")).performClick();
		assertTrue(TestHost.runUntil(() -> uid[0] != null, 10000));
		return uid[0];
	}

	/** Opens the buoy, clicks the item, and returns what it started (the buoy closes itself). */
	private static Intent open(String item) {
		openBuoy();
		BuoyViewManager.getInstance().getItem("gamiplay_buoy_detail_window_" + item).getItemView().performClick();
		return next();
	}

	/** A tap on the closed buoy opens its items. */
	public static void openBuoy() {
		tap(BuoyViewManager.getInstance().floatView.ctrlView);
	}

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static View detail() {
		return (View) BuoyViewManager.getInstance().detailController.detailView.getParent();
	}

	private static WindowManager.LayoutParams params(View window) {
		return (WindowManager.LayoutParams) window.getLayoutParams();
	}

	private static void tap(View ctrl) {
		ctrl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		ctrl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	private static void drag(View ctrl, int dx, int dy) throws Exception {
		ctrl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Thread.sleep(30);
		ctrl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
		ctrl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
	}

	private static void shake(BuoyCtrlController buoy, float z) {
		buoy.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 0, 0, z }).build());
	}
}
