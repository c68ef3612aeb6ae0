package com.lanvevex.coredemo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import com.lanvevex.TestHost;

import java.util.concurrent.Callable;

import standin.StandInBackend;

/**
 * The demo app's start, as the README's start command runs it: CoreDemoApp, then CoreDemoActivity,
 * against the stand-in backend; what the SDK reports to the game is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreDemoStartTest {

	@Test
	public void demoStartReachesSdkInitFinished() throws Exception {
		StandInBackend.start();
		ShadowLog.stream = System.out;
		// This device has no Google Play services to give an advertising id.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		Robolectric.buildActivity(CoreDemoActivity.class).setup();
		assertTrue(TestHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return reported("onSdkInitFinished code=0");
			}
		}, 20000));
	}

	private static boolean reported(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CoreDemo")) {
			if (item.msg.startsWith(text)) {
				return true;
			}
		}
		return false;
	}
}
