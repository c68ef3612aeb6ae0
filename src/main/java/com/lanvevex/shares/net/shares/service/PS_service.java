package com.lanvevex.shares.net.shares.service;

import android.app.IntentService;
import android.content.Intent;

import com.lanvevex.paysdk.livechat.LiveChatManager;

/**
 * Started by the alarms of LiveChatManager; with the extra "com.intent.livechat" it polls the live
 * chat once, on the IntentService worker thread.
 */
public class PS_service extends IntentService {

	public PS_service() {
		super("PS_service");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null && intent.getBooleanExtra("com.intent.livechat", false)) {
			LiveChatManager.pollLiveChat(this);
		}
	}
}
