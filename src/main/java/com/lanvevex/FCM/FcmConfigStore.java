package com.lanvevex.FCM;

import android.content.Context;

import com.lanvevex.common.device.PrefsUtil;

/**
 * Values the push side keeps about the current player (game uid, role name), in the prefs file
 * "fcm_config".
 */
public final class FcmConfigStore {

    public static void writeConfig(Context context, String key, String value) {
        PrefsUtil.setStringPref(context, "fcm_config", key, value);
    }
}
