package com.lanvevex.paysdk.appstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lanvevex.TestHost;
import com.lanvevex.coredemo.CoreDemoActivity;
import com.lanvevex.paysdk.config.GamiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInBackend;

/** The rate prompt (PayFlow.promptRunnable, posted at each launch's init) comes at the configured launch count; Later starts the count again, Rate opens the store for good. */
@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

	private AlertDialog prompt(Activity game) {
		PayFlow.currentActivity = game;
		PayFlow.promptRunnable.run();
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	@Test
	public void demoAppShowsThePromptAtTheConfiguredLaunch() throws Exception {
		StandInBackend backend = StandInBackend.start();
		backend.setOnline("daysUntilPrompt", 0);
		backend.setOnline("launchesUntilPrompt", 2);
		assertNull(launchDemoApp());
		AlertDialog prompt = launchDemoApp();
		assertEquals("Later", prompt.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).getLong("launch_count", 0));
	}

	/** One launch of the demo app, to its init; the rate prompt if it shows. */
	private static AlertDialog launchDemoApp() throws Exception {
		PayFlow.paying = false;
		Robolectric.buildActivity(CoreDemoActivity.class).setup();
		assertTrue(TestHost.runUntil(() -> PayFlow.paying, 20000));
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	@Test
	public void promptsAtTheLaunchCount() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		GamiConfig.refreshDynamicConfigs(game, "{\"daysUntilPrompt\":0,\"launchesUntilPrompt\":2,"
				+ "\"daysUntilPromptForRemindLater\":0,\"launchesUntilPromptForRemindLater\":3}");
		assertNull(prompt(game));
		prompt(game).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();

		assertNull(prompt(game));
		assertNull(prompt(game));
		prompt(game).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent market = shadowOf(game).getNextStartedActivity();
		assertEquals("market://details?id=" + game.getPackageName(), market.getDataString());

		for (int i = 0; i < 4; i++) {
			assertNull(prompt(game));
		}
	}
}
