package com.lanvevex.paysdk.errorlog;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@Test
	public void anUncaughtExceptionIsWrittenToTheErrorLog() throws Exception {
		// The demo app's start (AppInitCmd) has installed the crash handler.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException("crash for the log");
			}
		}, "worker");
		thread.start();
		thread.join();

		String log = new String(Files.readAllBytes(Paths.get(CrashHandler.getLogFilePath(RuntimeEnvironment.getApplication()))), "UTF-8");
		assertTrue(log, log.contains("crash in thread worker"));
		assertTrue(log, log.contains("IllegalStateException: crash for the log"));
	}
}
