package com.lanvevex.paysdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.lanvevex.TestHost;
import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.paysdk.acitivity.BaseActivity;
import com.lanvevex.paysdk.buoy.optimation.BuoyViewManager;
import com.lanvevex.paysdk.buoy.optimation.BuoyViewManagerTest;
import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.interfaces.LoginCallbackListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The prompt while the SDK starts, and the notice page at login and from the buoy. */
@RunWith(RobolectricTestRunner.class)
public class GamiSysNoticeActivityTest {

	@Test
	public void initPromptWhileStartingThenTheNoticeBeforeTheLoginIsReported() throws Exception {
		final Activity game = BuoyViewManagerTest.startGame();
		String wait = ResourceUtil.getString2(game, "gamiplay_init_window_loding_wait", "");
		Dialog prompt = null;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			prompt = shadowOf(shown.getWindow().getDecorView()).innerText().contains(wait) ? shown : prompt;
		}
		assertFalse(prompt.isShowing());

		// The online configuration turns the notice page on.
		GamiConfig.refreshDynamicConfigs(game, new JSONObject(game.getSharedPreferences("online_cfg", 0).getString("cfg", "{}"))
				.put("enableannouncepage", true).put("annoucepageurl", "https://account.vendor.example/notice").toString());
		BuoyViewManager.getInstance().refreshItemConfigs(game);

		final String[] uid = new String[1];
		CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_LOGIN_VIEW, InvokeParam.Create().setContext(game)
				.setParams((LoginCallbackListener) (code, gameUid, token) -> uid[0] = code == 0 ? gameUid : null));
		ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getResId(game, "id", "gamiplay_pre_login_try_btn")).performClick();
		assertTrue(TestHost.runUntil(() -> confirm(game) != null, 10000));
		String page = shadowOf(((GamiSysNoticeActivity) BaseActivity.getBaseActivity()).getWebPage().getWebView()).getLastLoadedUrl();
		assertTrue(page, page.startsWith("https://account.vendor.example/notice?"));
		assertNull(uid[0]);
		confirm(game).performClick();
		assertTrue(uid[0] != null);
		assertNull(confirm(game));

		// Logged in, the buoy's notice item opens it again; confirming only closes it.
		BuoyViewManagerTest.openBuoy();
		View item = BuoyViewManager.getInstance().getItem("gamiplay_buoy_detail_window_sys_notice").getItemView();
		assertTrue(item.isShown());
		item.performClick();
		confirm(game).performClick();
		assertNull(confirm(game));
	}

	/** The notice's confirm button, while a notice is showing. */
	private static View confirm(Activity game) {
		Dialog latest = ShadowDialog.getLatestDialog();
		return latest != null && latest.isShowing() ? latest.findViewById(ResourceUtil.getResId(game, "id", "gamiplay_sys_notice_confirm")) : null;
	}
}
