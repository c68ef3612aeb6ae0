package com.lanvevex.FCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.lanvevex.limit.rebate.RebateManager;
import com.lanvevex.paysdk.download.LifecycleDispatcher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageQueueTest {

	@Test
	public void holdsRebateNotificationsWhileInForegroundAndRunsThemOnPauseOrQuit() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		MessageQueue.registerActivityListener();
		RebateManager.inForeground = true;

		RebateManager.showNotification(app, new JSONObject("{\"title\":\"rebate\",\"content\":\"10%\"}"));
		assertNull(shadowOf(nm).getNotification(223));
		LifecycleDispatcher.dispatchPause(app);
		assertEquals("rebate", shadowOf(shadowOf(nm).getNotification(223)).getContentTitle());

		nm.cancelAll();
		RebateManager.showNotification(app, new JSONObject("{\"title\":\"quit\",\"content\":\"5%\"}"));
		MessageQueue.getInstance().drain();
		assertEquals("quit", shadowOf(shadowOf(nm).getNotification(223)).getContentTitle());
		nm.cancelAll();
		MessageQueue.getInstance().drain();
		assertNull(shadowOf(nm).getNotification(223));
	}
}
