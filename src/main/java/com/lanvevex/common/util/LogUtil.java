package com.lanvevex.common.util;

import android.util.Log;

/**
 * Level-filtered wrapper over android.util.Log. Levels are Log's (VERBOSE 2 .. ERROR 6); a message
 * is written when its level is at least the current one.
 */
public class LogUtil {

	private static String tag = "LogUtil";
	private static int level = Log.INFO;

	public static void setTag(String t) {
		tag = t;
	}

	public static void setLevel(int l) {
		level = l;
	}

	public static int getLogLevel() {
		return level;
	}

	public static void v(String msg) {
		if (level <= Log.VERBOSE) Log.v(tag, String.valueOf(msg));
	}

	public static void d(String msg) {
		if (level <= Log.DEBUG) Log.d(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		if (level <= Log.INFO) Log.i(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		if (level <= Log.ERROR) Log.e(tag, String.valueOf(msg));
	}

	public static void e(Throwable t) {
		if (level <= Log.ERROR) Log.e(tag, String.valueOf(t), t);
	}
}
