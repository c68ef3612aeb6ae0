/*
 * Declares a broadcast receiver for the buoy package whose onReceive ignores every intent it
 * receives.
 */
package com.lanvevex.paysdk.buoy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BuoyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
