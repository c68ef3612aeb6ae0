/*
 * Callback that receives a context once the remote configuration is stored.
 */
package com.lanvevex.paysdk.apkupdate;

import android.content.Context;

public abstract interface ConfigCallback {
	public abstract void onReady(Context context);
}
