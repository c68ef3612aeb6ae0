/*
 * Posts status-bar notifications through the legacy Notification constructor and
 * setLatestEventInfo, with or without a bitmap in the icon slot. Both show methods fill in a
 * missing id, intent or time. They pass the intent through addFlags, which chooses between it and
 * a second intent, wrap the result in an activity PendingIntent, and post with sound and
 * vibration. The image variant inflates the notification's content layout, finds the first visible
 * ImageView that has an id, and puts the bitmap there.
 */
package com.lanvevex.common.device;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 带图自动往下推送的消息
 *
 */
public final class NotificationHelper {
	
	/**
	 * Seeded from the clock truncated to int. Each auto-assigned id takes the current value, then
	 * increments it.
	 */
	static int notificationBaseId = (int)System.currentTimeMillis();
	/**
	 * Walks the tree depth-first in child order, so out lists ImageViews in layout order. Nested
	 * groups are searched recursively.
	 */
	private static void collectImageViews(View parent, List<ImageView> out){
		if(parent != null){
			if(parent instanceof ImageView){
				out.add((ImageView)parent);
			}
			else if(parent instanceof ViewGroup){
				ViewGroup grp = (ViewGroup)parent;
				final int count = grp.getChildCount();
				for(int i = 0;i < count;++i){
					collectImageViews(grp.getChildAt(i), out);
				}
			}
		}
	}
		
	/**
	 * Returns 0 when no ImageView is both visible and has a positive id.
	 */
	public static int findVisibleImageId(Context context, int layoutId){
		ViewGroup root = (ViewGroup)ViewGroup.inflate(context, layoutId, null);
		List<ImageView> views = new ArrayList<ImageView>();
		collectImageViews(root, views);
		for (ImageView view : views){
			final int id = view.getId();
			if(id > 0 && view.getVisibility() == View.VISIBLE){
				return id;
			}
		}
		return 0;
	}
	
	/**
	 * 展示 通知 (无图)
	 */
	public static int showNotification(Context context, int notifyId, String textTitle, String notifyContent, long time, Intent intent, Intent intentSdk){
		// A non-positive id means "pick one". The id actually used is returned so the caller can
		// update or cancel this notification later.
		if(notifyId <= 0){
			notifyId = notificationBaseId ++;
		}
		if(intent == null){
			intent = new Intent();
		}
		if(time <= 0){
			time = System.currentTimeMillis();
		}
		Intent realIntent = addFlags(intent, intentSdk);
		PendingIntent pintent = PendingIntent.getActivity(context, 0, realIntent, 0);
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notify3 = new Notification(android.R.drawable.stat_sys_download_done, notifyContent, time);
		// Plain assignment replaces any flags already on the notification rather than adding to
		// them.
		notify3.flags = Notification.FLAG_ONLY_ALERT_ONCE;
		notify3.defaults |= Notification.DEFAULT_SOUND;
		notify3.defaults |= Notification.DEFAULT_VIBRATE;
		notify3.setLatestEventInfo(context,  textTitle, notifyContent, pintent);
		nm.notify(notifyId, notify3);
		return notifyId;
	}
	
	/**
	 * 
	 *  展示通知 （有图）
	 */
	public static int showNotificationWithImage(Context ctx, 
			Bitmap iconbmp, int notifyId, String textTitle, String showText, long notifytime, Intent intent, Intent shareIntent){
		if(notifyId <= 0){
			notifyId = notificationBaseId ++;
		}
		if(intent == null){
			intent = new Intent();
		}
		if(notifytime <= 0){
			notifytime = System.currentTimeMillis();
		}
		Intent realintent = addFlags(intent, shareIntent);
		PendingIntent pendingintent = PendingIntent.getActivity(ctx, 0, realintent, 0);
		NotificationManager nm = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(android.R.drawable.stat_notify_sync, showText, notifytime);
		notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.setLatestEventInfo(ctx, textTitle, showText, pendingintent);

		// Looks for the icon slot in the default content view. If there is no such slot (Android 7
		// and later leave contentView null), or the bitmap is null, the standard icon stays.
		int viewId = notification.contentView == null ? 0 : findVisibleImageId(ctx, notification.contentView.getLayoutId());
		if(viewId > 0){
			RemoteViews v = notification.contentView ;
			if(iconbmp != null){
				v.setImageViewBitmap(viewId, iconbmp);
			}
		}
		nm.notify(notifyId, notification);
		return notifyId;
	}
	

	private static Intent addFlags(Intent intentRobust, Intent intentSdk) {
		final String data = intentRobust.getDataString();
		// Only a data string beginning with "http" (which also covers "https") switches to the
		// second intent. In that case intentSdk must be non-null, because the flag calls below are
		// made on it.
		if(data == null || !data.startsWith("http")){//not a url, dont start browser
			//nothing
		}
		else{
			intentRobust = intentSdk;
		}
		// setFlags replaces every existing flag on the chosen intent with this single value before
		// the exclude-from-recents flag is added.
		intentRobust.setFlags(0x00020000);
		intentRobust.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS); 
		return intentRobust;
	}
	
}
