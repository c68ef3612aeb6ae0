package com.lanvevex.paysdk;

import android.content.Context;
import android.content.res.Resources;

/**
 * Resources and class loader of the SDK's resource package. No separate package is loaded here:
 * the resources live in the app itself, so these are the context's own.
 */
public final class DynamicAPK {

	/** Test switch: InitSDKService toasts "Init SDK SUC" when set. */
	public static boolean sTestChange = false;

	public static Resources getResources(Context context) {
		return context.getResources();
	}

	public static ClassLoader getClassLoader(Context context) {
		return context.getClassLoader();
	}

	/** Would swap the context's resources for the package's during inflation; they are the same here. */
	public static void hack(Context context) {
	}

	public static void undoHack(Context context) {
	}
}
