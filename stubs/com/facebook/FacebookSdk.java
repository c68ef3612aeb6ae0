// Stand-in (not the real library) for com.facebook.FacebookSdk of the Facebook Android SDK 4.x.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static boolean initialized = false;
    private static String applicationId;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void sdkInitialize(Context applicationContext) {
        initialized = true;
    }
}
