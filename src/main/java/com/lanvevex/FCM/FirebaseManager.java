package com.lanvevex.FCM;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lanvevex.common.device.PackageUtil;
import com.lanvevex.common.util.LogUtil;

/**
 * Push messages through Firebase Cloud Messaging, which needs Google Play services on the device.
 */
public final class FirebaseManager {

    /**
     * Firebase starts itself with the app; this only logs whether push can work on this device.
     */
    public static void init(Context context) {
        LogUtil.d("FirebaseManager.init gms:" + isGmsAvailable(context));
    }

    public static boolean isGmsAvailable(Context context) {
        return PackageUtil.isPackageInstalled(context, "com.google.android.gms");
    }

    /**
     * Registers again for the news topic once the role is known (see FcmConfigStore).
     */
    public static void refreshToken(Context context) {
        if (isGmsAvailable(context)) {
            FirebaseMessaging.getInstance().subscribeToTopic("gamiNews");
        }
    }
}
