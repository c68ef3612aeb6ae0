package com.lanvevex.paysdk.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.lanvevex.FCM.MessageQueue;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.interfaces.QuitGameCallback;
import com.lanvevex.sdkcore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInBackend;

/** show_quit_view: straight to quitting when the configuration has no quit page, else after the page's quit button. */
@RunWith(RobolectricTestRunner.class)
public class ShowQuitViewCmdTest {

	private final boolean[] queued = { false };
	private int quits;

	private Activity quit(String config, boolean withCallback) throws Exception {
		StandInBackend.start();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		CommandManager.getInstance().invoke(CommandManager.COMMAND_ACTIVITY_ON_CREATE, InvokeParam.Create().setContext(game).setParams(game));
		GamiConfig.refreshDynamicConfigs(game, config);
		PayFlow.paying = true;
		queued[0] = false;
		MessageQueue.getInstance().post(() -> queued[0] = true);
		QuitGameCallback callback = () -> quits++;
		CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_QUIT_VIEW,
				InvokeParam.Create().setContext(game).setParams(game, withCallback ? callback : null));
		return game;
	}

	private void assertQuit(Activity game, int expectedQuits, boolean finished) {
		assertEquals(expectedQuits, quits);
		assertTrue(queued[0]);
		assertFalse(PayFlow.paying);
		assertEquals(finished, game.isFinishing());
	}

	@Test
	public void withoutQuitPageQuitsAtOnce() throws Exception {
		assertQuit(quit("{}", true), 1, false);
		assertQuit(quit("{}", false), 1, true);
	}

	@Test
	public void withQuitPageQuitsOnlyOnItsQuitButton() throws Exception {
		Activity game = quit("{\"enablequitpage\":true,\"quitpageurl\":\"https://policy.vendor.example/quit.html\"}", true);
		Dialog page = ShadowDialog.getLatestDialog();
		assertTrue(page.isShowing());
		assertEquals(0, quits);
		assertFalse(queued[0]);

		page.findViewById(R.id.gamiplay_quit_game_cancel).performClick();
		assertFalse(page.isShowing());
		assertEquals(0, quits);

		game = quit("{\"enablequitpage\":true,\"quitpageurl\":\"https://policy.vendor.example/quit.html\"}", true);
		ShadowDialog.getLatestDialog().findViewById(R.id.gamiplay_quit_game).performClick();
		assertQuit(game, 1, false);
	}
}
