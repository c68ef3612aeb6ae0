package com.lanvevex.common.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Notifications with and without an image: a fresh id each, and a web link opens through the SDK's own intent. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

	@Test
	public void showsNotificationsUnderNewIdsAndRoutesWebLinksToTheSdk() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("https://tasks.example/ext/usertask/index"));
		Intent sdk = new Intent("com.lanvevex.open").setPackage(app.getPackageName());

		int plain = NotificationHelper.showNotification(app, 0, "Gift", "A gift is waiting", 0, open, sdk);
		int withImage = NotificationHelper.showNotificationWithImage(app, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 0,
				"Event", "Double points today", 0, null, sdk);
		assertNotEquals(plain, withImage);
		assertEquals(7, NotificationHelper.showNotification(app, 7, "Again", "Same id", 0, null, null));

		Notification first = shadowOf(nm).getNotification(plain);
		assertEquals("Gift", shadowOf(first).getContentTitle());
		assertEquals("com.lanvevex.open", shadowOf(first.contentIntent).getSavedIntent().getAction());
		assertEquals("Double points today", shadowOf(shadowOf(nm).getNotification(withImage)).getContentText());
		assertEquals(3, shadowOf(nm).size());
	}
}
