package com.lanvevex.paysdk.appstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lanvevex.paysdk.GamiJPointActivity;
import com.lanvevex.paysdk.webviews.GamiWebviewPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The free points page opens on the account's task list, and not at all without a session. */
@RunWith(RobolectricTestRunner.class)
public class FreeJPointTest {

	@Test
	public void opensTheTaskListPageOnlyWithASession() {
		Application app = RuntimeEnvironment.getApplication();
		FreeJPoint.showFreeJPoint(app, "g42", "", true, "buoy");
		assertNull(shadowOf(app).getNextStartedActivity());

		FreeJPoint.showFreeJPoint(app, "g42", "st 42", true, "buoy");
		Intent started = shadowOf(app).getNextStartedActivity();
		GamiJPointActivity page = Robolectric.buildActivity(GamiJPointActivity.class, started).setup().get();
		assertEquals("https://account.example/usercenter/tasklist?action=list&pn=0&psize=10&gameuid=g42&sessiontoken=st+42&origin=buoy",
				shadowOf(((GamiWebviewPage) page.getWebPage()).getWebView()).getLastLoadedUrl());
	}
}
