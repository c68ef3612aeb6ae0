package com.lanvevex.common.device;

import android.content.Context;
import android.content.Intent;

public final class IntentUtil {

	/** The launch intent of an installed package, null when it has none. */
	public static Intent getLaunchIntent(Context context, String packageName) {
		return context.getPackageManager().getLaunchIntentForPackage(packageName);
	}

	public static void launchApp(Context context, String packageName) {
		Intent intent = getLaunchIntent(context, packageName);
		if (intent != null) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
