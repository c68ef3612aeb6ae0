package com.lanvevex.shares.net.shares.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.livechat.LiveChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class PS_serviceTest {

	@Test
	public void pollsTheLiveChatOnlyWhenStartedForIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		StandInBackend.start().postChatMessage("conv-7", "hello");
		Activity game = Robolectric.buildActivity(Activity.class).setup().get(); // the game's activity, with the buoy the chat marks
		CommandManager.getInstance().invoke(CommandManager.COMMAND_ACTIVITY_ON_CREATE, InvokeParam.Create().setContext(game).setParams(game));
		LiveChatManager.getInstance(app).setConversationId("conv-7");
		PS_service service = Robolectric.setupService(PS_service.class);

		service.onHandleIntent(new Intent(app, PS_service.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(nm).size());

		service.onHandleIntent(new Intent(app, PS_service.class).putExtra("com.intent.livechat", true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(nm).size());
	}
}
