/*
 * Reads the screen's pixel width, height and density from the context's resource display metrics,
 * and each getter returns a fallback value instead of throwing.
 */
package com.lanvevex.common.device;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DisplayUtil {
	/**
	 * Returns 0 if anything in the lookup throws, for example when the context is null.
	 */
	public static int getScreenWidth(Context ctx) {
		int screenWidth = 0;
		try {
			DisplayMetrics dm = new DisplayMetrics();
			dm = ctx.getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return screenWidth;
	}

	public static int getScreenHeight(Context ctx) {
		int screenHeight = 0;
		try {
			DisplayMetrics dm = new DisplayMetrics();
			dm = ctx.getResources().getDisplayMetrics();
			screenHeight = dm.heightPixels;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return screenHeight;
	}

	public static float getDensity(Context ctx) {
		// The fallback of 1 means a caller that scales by this value leaves sizes unchanged when
		// the lookup fails.
		float density = 1;
		try {
			DisplayMetrics dm = new DisplayMetrics();
			dm = ctx.getResources().getDisplayMetrics();
			density = dm.density;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return density;
	}
}
