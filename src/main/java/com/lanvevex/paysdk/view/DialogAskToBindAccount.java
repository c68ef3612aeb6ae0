/*
 * Activity-based dialog with a close button and a bind button; both buttons finish the screen.
 * When the user is logged in, bind first opens a web page carrying the account's game uid and
 * session token; otherwise it shows a toast. The static entry point shows the dialog at most once
 * per calendar day. It does so only for an Activity context whose current account reports
 * isOauth1Valid, and it compares a stored date string with today's.
 */
package com.lanvevex.paysdk.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.lanvevex.common.device.PrefsUtil;
import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.device.ToastUtil;
import com.lanvevex.paysdk.GamiWebviewActivity;
import com.lanvevex.paysdk.account.AccountInfo;
import com.lanvevex.paysdk.account.GamiAccountManager;
import com.lanvevex.paysdk.acitivity.BaseActivity;
import com.lanvevex.paysdk.support.SdkCallbackManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DialogAskToBindAccount extends BaseActivity {

	@Override
	public void initView() {
		View v=getMainView();
		setContentLayout(ResourceUtil.getResId(getContext(), "layout", "gamiplay_dialog_ask_to_bind_account"));
		((Button)v.findViewById(ResourceUtil.getResId(getContext(), "id", "bt_asktobingaccount_close"))).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Finish();
			}
		});
		((Button)v.findViewById(ResourceUtil.getResId(getContext(), "id", "bt_asktobingaccount_bind"))).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(SdkCallbackManager.isLoggedIn()){
					AccountInfo acc = GamiAccountManager.getInstance(getContext()).getCurrentAccount();
					// Builds the query suffix from the account, e.g. uid 42 and token abc give
					// ?gameuid=42&sessiontoken=abc.
					String account = "?gameuid=" + acc.getGameUid() + "&sessiontoken=" + acc.getSessionToken();

					GamiWebviewActivity.start(getContext(), "https://account.sdkvendor.example/usercenter/bindaccount"+account, 3993, true, null);
				}else{
					ToastUtil.showCenterLongToast(ResourceUtil.getString2(getContext(), "gamiplay_buoy_should_login_first", ""), getContext());
				}
				// Runs after either branch, so the dialog closes whether or not the page was
				// opened.
				Finish();
			}
		});
	}
	
	
	public static void showDialogWhenLoginIfSuitable(Context ctx,String key){
		if(ctx!=null&&ctx instanceof Activity&&GamiAccountManager.getInstance(ctx).getCurrentAccount().isOauth1Valid()){
			String lastTime=DialogAskToBindAccount.getLasttimeShowBindWithKey(ctx,key);
			String currentTime=DialogAskToBindAccount.getCurrentDate();
			// An empty value means no date was ever stored, because the getter defaults to "". Any
			// other mismatch means the last showing fell on a different day.
			if(lastTime==null||TextUtils.isEmpty(lastTime)||!lastTime.equals(currentTime) ){
				PopupWindow(ctx, DialogAskToBindAccount.class);
				// The date is stored after launching, so later calls on the same day find a match
				// and skip the dialog.
				DialogAskToBindAccount.setLasttimeShowBindAccountWithKey(ctx,key,currentTime);
			}
		}
	}
	
	public static String KEY_LOGIN="keyLastTimeShowBindAccountDialogWhenLogin";
	public static String KEY_CONSUME="keyLastTimeShowBindAccountDialogWhenConsume";
	
	// All keys currently share one stored value
	public static String getLasttimeShowBindWithKey(Context ctx,String key){
		return PrefsUtil.getStringPref(ctx, "gamiGameTemValue", "Lasttime"+"ShowBindAccount"+"When"+"Login", "");
	}
	public static void setLasttimeShowBindAccountWithKey(Context ctx,String key,String time){
		 PrefsUtil.setStringPref(ctx, "gamiGameTemValue", "Lasttime"+"ShowBindAccount"+"When"+"Login", time);
	}
	
	/**
	 * Produces a yyyy-MM-dd string in the device's default time zone, so the once-a-day limit
	 * rolls over at local midnight.
	 */
	public static String getCurrentDate(){
		Date myDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String result = sdf.format(myDate);
        return result;
	}
	
}
