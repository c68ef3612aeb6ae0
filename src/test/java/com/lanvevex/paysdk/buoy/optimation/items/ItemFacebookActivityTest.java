package com.lanvevex.paysdk.buoy.optimation.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lanvevex.TestHost;
import com.lanvevex.paysdk.buoy.optimation.BuoyViewManager;
import com.lanvevex.paysdk.buoy.optimation.BuoyViewManagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInBackend;

/** The buoy's Facebook events item, turned off by the online configuration after the player saw it. */
@RunWith(RobolectricTestRunner.class)
public class ItemFacebookActivityTest {

	@Test
	public void menuOpensWithoutTheItemOnceSeenAndTurnedOff() throws Exception {
		StandInBackend.start().setOnline("FBActivityOpen", false);
		// Opened at an earlier launch: the item remembers that in its preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences(ItemFacebookActivity.PREF, 0).edit()
				.putBoolean(ItemFacebookActivity.KEY_STATE, true).commit();
		BuoyViewManagerTest.startGame();
		BuoyViewManagerTest.openBuoy();
		View item = BuoyViewManager.getInstance().getItem("gamiplay_buoy_detail_window_facebook_activity").getItemView();
		assertTrue(TestHost.runUntil(() -> item.isAttachedToWindow(), 2000));
		assertEquals(View.GONE, ((View) item.getParent()).getVisibility());
	}
}
