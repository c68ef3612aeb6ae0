package com.lanvevex.paysdk.appstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lanvevex.paysdk.config.GamiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The rate prompt (PayFlow.promptRunnable) comes at the configured launch count; Later starts the count again, Rate opens the store for good. */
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
