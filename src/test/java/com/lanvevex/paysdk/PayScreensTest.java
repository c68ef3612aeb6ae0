package com.lanvevex.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.paysdk.command.ActivityOnCreateCmd;
import com.lanvevex.paysdk.command.InvokeParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The pay pages: the in-app pay web page with its bottom bar, and the browser-pay waiting screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PayScreensTest {

	@Test
	public void payPagesShowTheirControls() {
		Application app = RuntimeEnvironment.getApplication();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		new ActivityOnCreateCmd().invoke(InvokeParam.Create().setParams(game));
		GamiWebviewActivity.start(game, "http://127.0.0.1/pay", 3841, true, null);
		Activity page = Robolectric.buildActivity(GamiWebviewActivity.class, next(app)).create().get();
		assertEquals("Back to the game", ((TextView) ((android.view.ViewGroup) find(page, "gamiplay_btn_back_to_game")).getChildAt(0)).getText().toString());
		assertEquals(View.VISIBLE, find(page, "gamiplay_btn_reselect_pay").getVisibility());
		assertEquals("Choose another way to pay", ((TextView) find(page, "gamiplay_reselect_pay_text")).getText().toString());

		GamiPayviewActivity.start(game, "http://127.0.0.1/pay", "order1", "uid1", "s1", "server", "role", 1, 100, false, "", "gem", "token");
		Activity waiting = Robolectric.buildActivity(GamiPayviewActivity.class, next(app)).create().get();
		assertEquals(View.INVISIBLE, find(waiting, "gamiplay_loading").getVisibility());
		assertEquals("Checking your payment...", ((TextView) find(waiting, "gamiplay_payviewloading_tips")).getText().toString());
		assertNull(ShadowToast.getLatestToast());

		// A game may hand over its application instead of an activity.
		GamiPayviewActivity.start(app, "http://127.0.0.1/pay", "order2", "uid1", "s1", "server", "role", 1, 100, false, "", "gem", "token");
		assertEquals("order2", next(app).getStringExtra("cporderid"));
	}

	private static Intent next(Application app) {
		return shadowOf(app).getNextStartedActivity();
	}

	private static View find(Activity activity, String name) {
		return activity.findViewById(ResourceUtil.getResId(activity, "id", name));
	}
}
