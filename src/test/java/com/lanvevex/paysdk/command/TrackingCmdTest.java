package com.lanvevex.paysdk.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.lanvevex.common.model.FingerInfo;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** What the tracking commands hand to the AppsFlyer and Facebook stand-ins, with the game's values. */
@RunWith(RobolectricTestRunner.class)
public class TrackingCmdTest {

	private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

	private void invoke(String command, Object... params) {
		CommandManager.getInstance().invoke(command, InvokeParam.Create().setContext(game).setParams(params));
		ShadowLooper.idleMainLooper();
	}

	private static Bundle lastFacebookEvent() {
		return AppEventsLogger.loggedEvents.get(AppEventsLogger.loggedEvents.size() - 1);
	}

	private static Map.Entry<String, Map<String, Object>> lastAppsFlyerEvent() {
		List<Map.Entry<String, Map<String, Object>>> events = AppsFlyerLib.getInstance().trackedEvents;
		return events.get(events.size() - 1);
	}

	@Test
	public void appsFlyerStartsAndFreeEventsCarryTheGamesValues() {
		invoke(CommandManager.COMMAND_INIT_APPSFLYER);
		assertEquals(FingerInfo.getFinger(game).getUid(game), AppsFlyerLib.getInstance().customerUserId);
		assertTrue(AppsFlyerLib.getInstance().useHttpFallback);

		Map<String, Object> values = Collections.<String, Object>singletonMap("af_level", "castle-4");
		invoke(CommandManager.APPSFLY_TRACK_EVENT, "ignored", "ignored", values);
		assertEquals("af_level_achieved", lastAppsFlyerEvent().getKey());
		assertEquals(values, lastAppsFlyerEvent().getValue());

		Bundle bundle = new Bundle();
		bundle.putString("stage", "swamp");
		invoke(CommandManager.COMMAND_FB_LOGEVENT, "boss_beaten", bundle);
		assertEquals("boss_beaten", lastFacebookEvent().getString("_eventName"));
		assertEquals("swamp", lastFacebookEvent().getString("stage"));
	}

	@Test
	public void gameEventsGoToFacebookAndAppsFlyer() {
		invoke(CommandManager.COMMAND_EVENT_ACHIEVEDLEVEL, "level-31");
		assertEquals("level-31", lastFacebookEvent().getString("fb_level"));
		assertEquals("af_level_achieved", lastAppsFlyerEvent().getKey());
		assertEquals("level-31", lastAppsFlyerEvent().getValue().get("af_level"));

		invoke(CommandManager.COMMAND_EVENT_COMPLETEDTUTORIAL, true);
		assertEquals("fb_mobile_tutorial_completion", lastFacebookEvent().getString("_eventName"));
		assertEquals(1, lastFacebookEvent().getInt("fb_success"));
		assertEquals(Collections.singletonMap("af_success", true), lastAppsFlyerEvent().getValue());

		invoke(CommandManager.COMMAND_EVENT_UNLOCKEDACHIEVEMENT, "dragon-slayer");
		assertEquals("dragon-slayer", lastFacebookEvent().getString("fb_description"));
		assertEquals("af_achievement_unlocked", lastAppsFlyerEvent().getKey());
		assertEquals("dragon-slayer", lastAppsFlyerEvent().getValue().get("af_description"));

		int sent = AppsFlyerLib.getInstance().trackedEvents.size();
		invoke(CommandManager.COMMAND_EVENT_VIEWEDGOODS);
		assertEquals("fb_mobile_content_view", lastFacebookEvent().getString("_eventName"));
		assertEquals(sent, AppsFlyerLib.getInstance().trackedEvents.size());
	}
}
