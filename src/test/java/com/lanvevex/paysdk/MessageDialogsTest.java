package com.lanvevex.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.paysdk.acitivity.BaseActivity;
import com.lanvevex.paysdk.command.ActivityOnCreateCmd;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.command.ShowQuitViewCmd;
import com.lanvevex.paysdk.config.GamiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The SDK's message dialogs: quit, notice, start prompt, update. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageDialogsTest {

	Activity activity;

	@Test
	public void eachMessageDialogShowsItsButtons() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		new ActivityOnCreateCmd().invoke(InvokeParam.Create().setParams(activity));
		GamiConfig.refreshDynamicConfigs(activity, "{\"enablequitpage\":true,\"enableannouncepage\":true}");

		new ShowQuitViewCmd().invoke(InvokeParam.Create().setParams(activity, null));
		assertEquals("Quit the game?", text("gamiplay_title_text"));
		assertEquals("Quit", text("gamiplay_quit_game"));
		close();

		GamiSysNoticeActivity.OnLoginSuccess(activity, false);
		assertEquals("Close", text("gamiplay_sys_notice_confirm"));
		close();

		GamiInitPromptActivity.popupGamiInitPromptWindow(activity);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		close();

		final boolean[] updateNow = {false};
		GamiPlayUpdateWindowActivity.setPopupUpdateWindow(true);
		GamiPlayUpdateWindowActivity.popupUpdateChoiceBox(activity, GamiPlayUpdateWindowActivity.UpdateType.OPTIONAL_UPDATE,
				new GamiPlayUpdateWindowActivity.UpdateChoiceListener() {
					public void onUpdateNow() { updateNow[0] = true; }
					public void onUpdateLater() {}
					public void onNoUpdate() {}
				});
		assertEquals("Later", text("gamiplay_updateLater"));
		view("gamiplay_updateRightnow").performClick();
		assertTrue(updateNow[0]);
		assertEquals(View.VISIBLE, view("gamiplay_update_progressbar").getVisibility());
		assertTrue(view("gamiplay_update_progressbar") instanceof ProgressBar);
		close();
		assertNull(ShadowToast.getLatestToast());
	}

	private View view(String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog.findViewById(ResourceUtil.getResId(activity, "id", name));
	}

	private String text(String name) {
		return ((TextView) view(name)).getText().toString();
	}

	private static void close() {
		BaseActivity.getBaseActivity().Finish();
	}
}
