// Stand-in (not the real library) for jp.line.android.sdk.LineSdkContextManager of the LINE SDK 3.x for Android.
package jp.line.android.sdk;

import android.content.Context;

public final class LineSdkContextManager {

    private static LineSdkContext sdkContext;

    public static void initialize(Context context) {
        sdkContext = new LineSdkContext();
    }

    public static LineSdkContext getSdkContext() {
        return sdkContext;
    }
}
