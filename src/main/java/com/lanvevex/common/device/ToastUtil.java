/*
 * Shows toasts centered or at the bottom, short or long, through one static Toast shared by every
 * method. A new message therefore replaces the previous text instead of stacking. The context of
 * the first call creates that Toast, and later contexts are ignored.
 */
package com.lanvevex.common.device;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public final class ToastUtil {

	static Toast toast;

	public static void showCenterShortToast(final String str, Context ctx){
		if(toast == null){
			toast =Toast.makeText(ctx, str, Toast.LENGTH_SHORT);
		}
		
		// Text, duration and gravity are set on every call because the shared toast keeps whatever
		// settings the last call left.
		toast.setText(str);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		
	}
	
	public static void showCenterLongToast(final String str, Context ctx){
		if(toast == null){
			toast =Toast.makeText(ctx, str, Toast.LENGTH_LONG);
		}
		
		toast.setText(str);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		
	}
	
	
	public static void showBottomShortToast(final String str, Context ctx){
		if (toast == null) {
			toast = Toast.makeText(ctx, str, Toast.LENGTH_SHORT);
		}

		toast.setText(str);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();

	}

	public static void showBottomLongToast(final String str, Context ctx){
		if (toast == null) {
			toast = Toast.makeText(ctx, str, Toast.LENGTH_LONG);
		}
		toast.setText(str);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}
	
	/**
	 * The only method that moves to the main thread. The others show the toast on the calling
	 * thread.
	 */
	public static void showBottomToastOnMain(final String str, final Context ctx){
		ThreadUtil.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if(toast == null){
					toast =Toast.makeText(ctx, str, Toast.LENGTH_SHORT);
				}
				toast.setText(str);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
			}
		});
	}
	
	
	
}
