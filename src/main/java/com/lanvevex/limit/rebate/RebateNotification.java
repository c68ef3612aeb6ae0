/*
 * Posts one notification that opens the app's launch activity in a fresh task. A null title or
 * content falls back to string resources, and the app icon is turned into the large icon bitmap.
 * It uses id 223, so a new post replaces the last one and RebateManager can cancel it.
 */
package com.lanvevex.limit.rebate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;

import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.util.LogUtil;

public final class RebateNotification {

	public static void postNotification(final Context context, final String title, final String content) {
		LogUtil.d("JCPCCSNotification.notify 1");
	    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	    // The launch intent is null when the package has no launcher activity, and setFlags would
	    // then throw.
	    Intent launchIntent =context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	    // NEW_TASK together with CLEAR_TASK starts the launch activity in a new task and clears
	    // any existing task.
	    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    // FLAG_ONE_SHOT lets this pending intent be sent only once.
	    PendingIntent intent = PendingIntent.getActivity(context.getApplicationContext(), 0, launchIntent, PendingIntent.FLAG_ONE_SHOT);
	    LogUtil.d("JCPCCSNotification.notify 2");
	    Notification notification = null;
	    try{
	    LogUtil.d("JCPCCSNotification.notify 21");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext())
        	.setContentTitle(title == null ? ResourceUtil.getString2(context, "gamiplay_service_nolify_title", "") : title)
            .setDefaults(Notification.DEFAULT_ALL)
            .setContentText(content == null ? ResourceUtil.getString2(context, "gamiplay_service_nolify_content", "") : content)
            .setContentIntent(intent)
            .setSmallIcon(context.getApplicationInfo().icon);
        // getApplicationIcon can throw NameNotFoundException, which is caught below.
        Drawable d = context.getPackageManager().getApplicationIcon(context.getPackageName());
        Bitmap bm = null;
        // An icon that is not already a bitmap, such as a vector or adaptive drawable, is drawn
        // onto an ARGB_8888 bitmap at its intrinsic size.
        if (d instanceof BitmapDrawable) {
            bm =  ((BitmapDrawable)d).getBitmap();
        } else {
            bm = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            d.draw(canvas);
        }
	    notification = builder
        	.setLargeIcon(bm)
        	.setAutoCancel(true)
        	.build();
	    } catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Uses the fixed id 223, the one RebateManager cancels on resume.
		nm.notify(223, notification);
		LogUtil.d("JCPCCSNotification.notify 3");
	}
}
