package com.lanvevex.paysdk.apkupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanvevex.TestHost;
import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.coredemo.CoreDemoActivity;
import com.lanvevex.paysdk.GamiPlayUpdateWindowActivity;
import com.lanvevex.paysdk.appstate.PayFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandInBackend;

/** The SDK's own update: offered at init, downloaded, checked and offered for install. */
@RunWith(RobolectricTestRunner.class)
public class ApkUpdateManagerTest {

	StandInBackend backend;

	@Before
	public void freshProcess() throws Exception {
		// A new process: the SDK starts and asks the update check again.
		ApkUpdateManager.initialized = false;
		AddtionConfig.CallbackQueue.initialized = false;
		PayFlow.paying = false;
		PayFlow.initialized = false;
		backend = StandInBackend.start();
		TestHost.phoneStorage();
	}

	@After
	public void noUpdateServed() {
		backend.putFile("update.apk", null);
		GamiPlayUpdateWindowActivity.setPopupUpdateWindow(false);
	}

	@Test
	public void servedUpdateIsDownloadedCheckedAndOfferedForInstall() throws Exception {
		byte[] apk = "the next version".getBytes("UTF-8");
		backend.putFile("update.apk", apk);
		GamiPlayUpdateWindowActivity.setPopupUpdateWindow(true);
		final Activity activity = Robolectric.buildActivity(CoreDemoActivity.class).setup().get();
		Settings.Global.putInt(activity.getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS, 1);
		assertTrue(TestHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return dialogView(activity, "gamiplay_updateRightnow") != null && AddtionConfig.CallbackQueue.initialized;
			}
		}, 10000));
		dialogView(activity, "gamiplay_updateRightnow").performClick();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(TestHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return confirmButton(activity) != null;
			}
		}, 10000));
		confirmButton(activity).performClick();
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer gets the file through the app's content provider, with leave to read it.
		assertEquals(Uri.parse("content://com.lanvevex.sdkcore.fileprovider/download/update.apk"), install.getData());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertArrayEquals(apk, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Download/update.apk").toPath()));
	}

	private static View dialogView(Context context, String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null ? null : dialog.findViewById(ResourceUtil.getResId(context, "id", name));
	}

	private static Button confirmButton(Activity activity) {
		ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
		for (View view : windows.getViews()) {
			Button button = find(view, ResourceUtil.getString2(activity, "gamiplay_apkupdate_confirm", ""));
			if (button != null) {
				return button;
			}
		}
		return null;
	}

	private static Button find(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
