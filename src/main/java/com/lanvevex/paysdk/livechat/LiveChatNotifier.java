/*
 * Shows and cancels the chat notification, always under id 222, so a new message replaces the
 * previous one and openChat's cancel removes it. Tapping the notification opens
 * GamiWebviewActivity with LIVE_CHAT_EXTRA set to true. After each notification, notifyState and
 * notifyPayload are reset.
 */
package com.lanvevex.paysdk.livechat;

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
import com.lanvevex.paysdk.GamiWebviewActivity;

public final class LiveChatNotifier {

    /**
     * Public static shared state. In this class only notifyState and notifyPayload are written,
     * reset after each shown notification, and none of these fields are read.
     */
    static public String notifyTitle = null;
    static public String notifyContent = null;
    static public int notifyState = -1;
    static public String notifyPayload = null;
    
    
    static public void cancelNotification(Context context){
        NotificationManager notificationManager= (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(222);
    }
    
    static public void showChatNotification(Context context, String title, String content){
        LogUtil.d("JCPCCSNotification.notify 1");
        NotificationManager notificationManager= (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        //生成一个Intent
        Intent myIntent=new Intent();
        myIntent.setClass(context, GamiWebviewActivity.class);
        myIntent.putExtra(GamiWebviewActivity.LIVE_CHAT_EXTRA, true);
        // SINGLE_TOP reuses the activity if it is already on top. The PendingIntent below uses
        // FLAG_ONE_SHOT, so it can be sent only once.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        //生成一个pengdingintent      
        PendingIntent pendingIntent=PendingIntent.getActivity(context.getApplicationContext(), 0, myIntent,PendingIntent.FLAG_ONE_SHOT);
        //创建notification.Builder
        LogUtil.d("JCPCCSNotification.notify 2");
        Notification notification = null;
        try {
            LogUtil.d("JCPCCSNotification.notify 21");
            // A null title or content falls back to the gamiplay_service_nolify_title or
            // gamiplay_service_nolify_content string, or "" if that is missing. DEFAULT_ALL adds
            // the default sound, vibration and lights, and the small icon is the app's icon.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context.getApplicationContext()).setContentTitle(title==null?ResourceUtil.getString2(context, "gamiplay_service_nolify_title",""):title).setDefaults(Notification.DEFAULT_ALL).setContentText(content == null ?ResourceUtil.getString2(context, "gamiplay_service_nolify_content",""):content).setContentIntent(pendingIntent).setSmallIcon(context.getApplicationInfo().icon);
            Drawable dra = context.getPackageManager().getApplicationIcon(context.getPackageName());
            Bitmap bitmapDra = null; 
            // Non-bitmap icons are drawn at their intrinsic size onto a new ARGB_8888 bitmap to
            // serve as the large icon.
            if(dra instanceof BitmapDrawable) {  
                bitmapDra = ((BitmapDrawable)dra).getBitmap(); 
            } else {
				bitmapDra = Bitmap.createBitmap(
						dra.getIntrinsicWidth(), dra.getIntrinsicHeight(),
						Bitmap.Config.ARGB_8888);
				// 将图标绘制到同尺寸的bitmap上
				Canvas canvas = new Canvas(bitmapDra);
				dra.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				dra.draw(canvas);
            }
            // Auto-cancel removes the notification when it is tapped.
            notification = mBuilder.setLargeIcon(bitmapDra).setAutoCancel(true).build();
            
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        notificationManager.notify(222,notification);
        LogUtil.d("JCPCCSNotification.notify 3");
        notifyState = -1;//事件失效
        notifyPayload = null;//事件失效
    }
   
}
