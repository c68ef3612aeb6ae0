package com.lanvevex.shares.net.shares.alarm;

import android.content.Context;

import com.lanvevex.paysdk.livechat.LiveChatManager;

/**
 * Starts the alarms that wake PS_service. LiveChatManager owns that alarm: getInstance schedules
 * it (repeating while a chat is open, else a single run).
 */
public final class AlarmPoller {
	private static AlarmPoller instance;
	private final Context context;

	private AlarmPoller(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized AlarmPoller getInstance(Context context) {
		if (instance == null) {
			instance = new AlarmPoller(context);
		}
		return instance;
	}

	public void startPolling() {
		LiveChatManager.getInstance(context);
	}
}
