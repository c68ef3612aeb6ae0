package com.lanvevex.paysdk.crash;

import android.app.Application;
import android.content.Context;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.errorlog.CrashHandler;

import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Installs CrashHandler as the default handler of uncaught exceptions. A crash is written to
 * CrashHandler's error.log, every tracked activity is finished and the process ends.
 */
public final class CrashReporter {

	private static Context appContext;
	private static CrashActivityManager activityManager;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
		if (appContext instanceof Application) {
			activityManager = new CrashActivityManager((Application) appContext);
		}
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(appContext));
	}

	public static void reportCrash(Throwable e, Thread thread) {
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(CrashHandler.getLogFilePath(appContext), true));
			writer.println(System.currentTimeMillis() + " crash in thread " + thread.getName());
			e.printStackTrace(writer);
			writer.close();
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
		if (activityManager != null) {
			activityManager.finishAll();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
