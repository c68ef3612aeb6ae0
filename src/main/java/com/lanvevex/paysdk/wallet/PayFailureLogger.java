/*
 * Appends one timestamped line per failed step and message to a text file in the app's external
 * cache directory.
 */
package com.lanvevex.paysdk.wallet;

import android.content.Context;

import com.lanvevex.common.device.FileUtil;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

public final class PayFailureLogger {
	private static Date lastTime;
	private static int entryCount = 0;
	private static StringBuilder logBuffer = new StringBuilder();
	private static String logFilePath;

	public static void logFailure(Context context, String step, String msg) {
		if (lastTime == null) {
			lastTime = new Date();
		}
		// Without external cache storage the entry is dropped and the path stays unset, so the
		// next call tries again.
		if (logFilePath == null) {
			File cacheDir = context.getExternalCacheDir();
			if (cacheDir == null) {
				return;
			}
			logFilePath = cacheDir.getAbsolutePath() + File.separator + "GamiGPLog.txt";
		}

		lastTime.setTime(System.currentTimeMillis());
		logBuffer
				.append(DateFormat.getInstance().format(lastTime))
				.append(", Failed in step : ").append(step)
				.append(" with msg : ").append((msg == null) ? "null" : msg)
				.append("\r\n");
		entryCount += 1;

		// entryCount reaches 1 on every call and is reset here. So each entry is written to the
		// file at once, and the buffer is emptied.
		if (entryCount == 1) {
			FileUtil.appendText(logFilePath, logBuffer.toString(), true);
			entryCount = 0;
			if (logBuffer.length() > 0) {
				logBuffer.delete(0, logBuffer.length());
			}
		}
	}
}
