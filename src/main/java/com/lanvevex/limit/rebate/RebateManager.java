/*
 * Tracks whether the game is in the foreground and posts rebate notifications to match.
 * registerLifecycle adds a listener that sets inForeground on resume and pause, and on resume
 * cancels a notification posted here. showNotification posts at once while the game is in the
 * background, and otherwise hands the post to MessageQueue.
 */
package com.lanvevex.limit.rebate;

import android.app.NotificationManager;
import android.content.Context;

import com.lanvevex.FCM.MessageQueue;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.download.LifecycleDispatcher;
import com.lanvevex.paysdk.download.LifecycleListener;

import org.json.JSONException;
import org.json.JSONObject;

final public class RebateManager {
    static final class RebateManagerInstanceHolder {
        static RebateManager instance = new RebateManager();
    }
	
	final int maxShows = 0;
	private final int requestCode = 202;
	
	private RebateManager() {
		
	}
	
	public static RebateManager getInstance() {
		return RebateManagerInstanceHolder.instance;
	}
	
	/**
	 * Each call registers another listener; RebateDialog.registerLifecycle calls it.
	 */
	public void registerLifecycle() {
		LifecycleDispatcher.register(new LifecycleListener() {
			@Override
			public void onResume2(Context context) {
				if (notificationShown) {
		            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		            
		            // Id 223 is the id RebateNotification.postNotification uses, so this removes
		            // that notification once the game is back in front.
		            notificationManager.cancel(223);
					
					notificationShown = false;
				}
				
				RebateManager.inForeground = true;
			}

			@Override
			public void onPause2(Context context) {
				RebateManager.inForeground = false;
			}

			@Override
			public void onStop(Context context) {				
			}

			@Override
			public void onDestroy(Context context) {		
				LogUtil.d("RebateManager onActivityDestroy");
			}
			
		});
	}
	
	/**
	 * Set by showNotification or by its queued task, and cleared in onResume2.
	 */
	volatile static boolean notificationShown = false;
	
	/**
	 * Starts false, so notifications before the first resume are posted at once.
	 */
	public static boolean inForeground = false;
	
	/**
	 * On the background path, title and content are read at once, and a missing key throws to the
	 * caller. On the foreground path they are read inside the queued task, where a missing key is
	 * only printed.
	 */
	public static void showNotification(final Context context, final JSONObject json) throws JSONException {
		if (! inForeground) {
			RebateNotification.postNotification(context, json.getString("title"), json.getString("content"));
			notificationShown = true;
			
			return;
		} else {
			MessageQueue.getInstance().post(new Runnable() {
				
				@Override
				public void run() {
					try {
						String title = json.getString("title");
						String content = json.getString("content");
						RebateNotification.postNotification(context, title, content);
						notificationShown = true;
					} catch (JSONException e) {
						e.printStackTrace(); 
					}										
				}
			});
		}
	}
}
