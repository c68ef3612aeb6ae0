package com.lanvevex.paysdk.buoy.optimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.paysdk.command.ActivityOnCreateCmd;
import com.lanvevex.paysdk.command.InvokeParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The floating button and its menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BuoyScreensTest {

	@Test
	public void floatingButtonAndMenuShowTheirViews() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new ActivityOnCreateCmd().invoke(InvokeParam.Create().setParams(activity));
		BuoyViewManager manager = BuoyViewManager.getInstance();
		ImageView logoBg = (ImageView) manager.floatView.ctrlView.findViewById(ResourceUtil.getResId(activity, "id", "gamiplay_buoy_logo_bg"));
		assertTrue(logoBg.getDrawable() instanceof TransitionDrawable);

		manager.detailController.showDetailView(activity);
		assertEquals("Account", ((TextView) manager.getItem("gamiplay_buoy_detail_window_usercenter").getItemView()).getText().toString());
		assertEquals("Help", ((TextView) manager.getItem("gamiplay_buoy_detail_window_helpcenter").getItemView()).getText().toString());
		assertNull(ShadowToast.getLatestToast());
	}
}
