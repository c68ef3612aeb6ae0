package com.lanvevex.paysdk.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.appevents.AppEventsLogger;
import com.lanvevex.TestHost;
import com.lanvevex.common.device.PrefsUtil;
import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.coredemo.CoreDemoActivity;
import com.lanvevex.paysdk.LiveChatLauncher;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.buoy.optimation.BuoyViewManager;
import com.lanvevex.paysdk.support.SdkCallbackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import standin.StandInBackend;

/** What the game's activity lifecycle commands do to the buoy, the trackers, live chat and pending results. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleCommandsTest {

	private static void invoke(String command, Object... params) {
		CommandManager.getInstance().invoke(command, InvokeParam.Create().setContext((Activity) params[0]).setParams(params));
	}

	@Test
	public void pauseHidesTheBuoyAndDeactivatesTrackingResumeBringsThemBack() throws Exception {
		StandInBackend.start();
		PayFlow.resetPaying();
		PayFlow.initialized = false;
		shadowOf((Application) RuntimeEnvironment.getApplication())
				.declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		final Activity game = Robolectric.buildActivity(CoreDemoActivity.class).setup().get();
		assertTrue(TestHost.runUntil(() -> SdkCallbackManager.getGlobalCode(game) == 1, 20000));
		BuoyViewManager.getInstance().hide(); // another screen may have left it suppressed

		invoke(CommandManager.COMMAND_ACTIVITY_ON_PAUSE, game);
		assertEquals(0, buoys(game));
		// stubs/standin-config.json gives the promotion app id "fbpromo-1".
		assertEquals("fb_mobile_deactivate_app", lastEvent());
		invoke(CommandManager.COMMAND_ACTIVITY_ON_RESUME, game);
		assertEquals(1, buoys(game));
		assertEquals("fb_mobile_activate_app", lastEvent());
	}

	@Test
	public void chatOverTheGameFollowsItsLifeAndGetsTheImageItsPagePicked() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		invoke(CommandManager.COMMAND_ACTIVITY_ON_CREATE, game);
		LiveChatLauncher.show(game);
		WebView page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());

		invoke(CommandManager.COMMAND_ACTIVITY_ON_RESUME, game);
		assertTrue(chatting(game));
		invoke(CommandManager.COMMAND_ACTIVITY_ON_PAUSE, game);
		assertFalse(chatting(game));

		// The page's upload command asks the game's activity for an image; the game hands the result on.
		Object bridge = shadowOf(page).getJavascriptInterface("myAndroid");
		Method script = bridge.getClass().getMethod("excuteScript", String.class);
		script.setAccessible(true);
		script.invoke(bridge, "upLoadImg:|imagePicked(");
		assertTrue(TestHost.runUntil(() -> shadowOf(game).peekNextStartedActivityForResult() != null, 2000));
		int requestCode = shadowOf(game).getNextStartedActivityForResult().requestCode;
		File image = new File(game.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(image);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		TestHost.Gallery.path = image.getPath();
		Robolectric.setupContentProvider(TestHost.Gallery.class, "lifecycle.gallery");
		invoke(CommandManager.COMMAND_ACTIVITY_ON_ACTIVITYRESULT, game, requestCode, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://lifecycle.gallery/1")));
		assertTrue(TestHost.runUntil(() -> ("javascript:imagePicked('" + image.getPath() + "');").equals(shadowOf(page).getLastLoadedUrl()), 5000));

		invoke(CommandManager.COMMAND_ACTIVITY_ON_DESTROY, game);
		assertTrue(shadowOf(page).wasDestroyCalled());
	}

	/** The buoy's control views in the game's window. */
	private static int buoys(Activity game) {
		int count = 0;
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
			count += view.findViewById(ResourceUtil.getResId(game, "id", "gamiplay_buoy_ctrl_layout")) != null ? 1 : 0;
		}
		return count;
	}

	private static String lastEvent() {
		return AppEventsLogger.loggedEvents.get(AppEventsLogger.loggedEvents.size() - 1).getString("_eventName");
	}

	private static boolean chatting(Activity game) {
		return PrefsUtil.getBooleanPref(game, "livechat_chat_status_prefer", "livechat_chat_status_ischatting", false);
	}

	private static WebView find(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

}
