package com.lanvevex;

import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the system does for the app under Robolectric: starts the services the app asked for and
 * runs the main looper, until a condition holds or the time is up.
 */
public final class TestHost {

	public static boolean runUntil(Callable<Boolean> done, long millis) throws Exception {
		long deadline = System.currentTimeMillis() + millis;
		while (!done.call()) {
			if (System.currentTimeMillis() > deadline) {
				return false;
			}
			runStartedServices();
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		return true;
	}

	public static void runStartedServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getComponent() == null) {
				System.out.println("TestHost: no component for " + intent);
				continue;
			}
			Class<? extends Service> clazz = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(clazz, intent).create().startCommand(0, 1);
		}
	}
}
