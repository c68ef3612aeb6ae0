/*
 * Callbacks that LifecycleDispatcher invokes for resume, pause, stop and destroy events.
 */
package com.lanvevex.paysdk.download;

import android.content.Context;

public interface LifecycleListener {
	void onResume2(Context paramContext);
	void onPause2(Context paramContext);
	void onStop(Context paramContext);
	void onDestroy(Context paramContext);
}
