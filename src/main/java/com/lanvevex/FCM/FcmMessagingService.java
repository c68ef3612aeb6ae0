package com.lanvevex.FCM;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.limit.rebate.RebateManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the messages pushed to the app (see FirebaseManager) and shows each, its title and
 * content, through RebateManager, which holds it while the game is in front.
 */
public class FcmMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            RebateManager.showNotification(getApplicationContext(), new JSONObject(message.getData()));
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }
}
