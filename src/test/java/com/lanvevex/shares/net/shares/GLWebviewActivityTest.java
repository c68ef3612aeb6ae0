package com.lanvevex.shares.net.shares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.lanvevex.common.device.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GLWebviewActivityTest {

	@Test
	public void offlinePageOffersARestart() {
		Application app = RuntimeEnvironment.getApplication();
		GLWebviewActivity.startWithType(app, 0);
		Activity page = Robolectric.buildActivity(GLWebviewActivity.class, shadowOf(app).getNextStartedActivity()).create().get();
		assertEquals(View.VISIBLE, find(page, "gami_ll_resource_no_network").getVisibility());
		assertEquals("No network connection. Tap to restart the game.", ((Button) find(page, "gami_bt_resource_restart")).getText().toString());
		assertEquals("Group", ((Button) find(page, "gami_bt_drawer_1")).getText().toString());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void fanPagesOpenOnTheGroupAndSwitchFromTheDrawer() {
		Application app = RuntimeEnvironment.getApplication();
		GLWebviewActivity.startWithType(app, 1);
		Activity page = Robolectric.buildActivity(GLWebviewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		WebView webView = (WebView) find(page, "WebView_Gami_FbFans");
		assertEquals("https://www.facebook.com/groups/SampleArcadeFans/", shadowOf(webView).getLastLoadedUrl());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		find(page, "gami_btn_resourec_title").performClick();
		find(page, "gami_bt_drawer_2").performClick();
		assertEquals("https://www.facebook.com/SampleArcadeFans/", shadowOf(webView).getLastLoadedUrl());
	}

	private static View find(Activity activity, String name) {
		return activity.findViewById(ResourceUtil.getResId(activity, "id", name));
	}
}
