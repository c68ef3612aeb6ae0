/*
 * Schedules Runnables on the main thread's looper, on the calling thread's looper, or on a new
 * thread. The main thread and its Handler are captured once, when the class loads.
 */
package com.lanvevex.common.device;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtil {
	private static Thread mainThread;
	private static Handler mainHandler;
	static{
		Looper looper = Looper.getMainLooper();
		mainThread = looper.getThread();
		mainHandler = new Handler(looper);
	}
	
	/**
	 * The calling thread needs a Looper, because Looper.myLooper() returns null on threads without
	 * one.
	 */
	public static void postToCurrentLooper(Runnable r) {
		new Handler(Looper.myLooper()).post(r); 
	}
	
	public static void postDelayedToCurrentLooper(Runnable r, long delayMillis) {
		new Handler(Looper.myLooper()).postDelayed(r, delayMillis);
	}
	
	public static boolean isOnMainThread() {
		return mainThread == Thread.currentThread();
	}
	
	/**
	 * Runs the task inline when already on the main thread, so it executes before any work already
	 * queued there.
	 */
	public static void runOnMainThread(Runnable r) {
		if (!isOnMainThread()) {
			mainHandler.post(r);
		} else {
			r.run();
		}
	}

	public static void postDelayedOnMainThread(Runnable r, long delayMillis) {
		mainHandler.postDelayed(r, delayMillis);
	}

	/**
	 * Each call starts a new thread with no pooling.
	 */
	public static void runInBackground(Runnable r){
		new Thread(r).start();
	}
	
}
