/*
 * Sends the player to an external browser to pay, then closes itself once they return. start
 * resets the persisted counter Payview/resumeCnt to 0 and passes the order details as extras;
 * onCreate reads them and keeps the loading view hidden. Each onResume reads the counter and then
 * increments it. At 0 it opens payUrl in a browser; at any later value it shows the loading view,
 * schedules CheckPayResultService when an order listener exists, and finishes after two seconds.
 */
package com.lanvevex.paysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvevex.common.device.PrefsUtil;
import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.support.SdkCallbackManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class GamiPayviewActivity extends Activity {
	private String cpOrderId;
	private ViewGroup loadingView;
	private TextView tipsView = null;
	private String uid;
	private String serverId;
	private String serverName;
	private String roleName;
	private int roleLevel;
	private String payUrl;
	private int price;
	private boolean priceFixed;
	private String ext;
	private String productName;

	private String token;

	/**
	 * Prefers the stock browser or Chrome, whichever the package manager lists first. Otherwise it
	 * falls back to the implicit VIEW intent so the system picks a handler.
	 */
	private static void openInBrowser(Context activity, String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// Passing the intent through toUri and parseUri keeps its action, data and NEW_TASK
			// flag in each resolved intent.
			List<Intent> list = resolveBrowserIntents(activity, intent.toUri(0));
			for (Intent it : list) {
				if (it != null) {
					String pkgName = it.getComponent().getPackageName();
					if ("com.android.browser".equalsIgnoreCase(pkgName)) {
						activity.startActivity(it);
						return;
					}
					if ("com.android.chrome".equalsIgnoreCase(pkgName)) {
						activity.startActivity(it);
						return;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when no preferred browser was found or when resolving threw.
		activity.startActivity(intent);
	}

	public static void start(Context context, String payUrl, String cpOrderId, String uid, String serverid, String servername, String rolename, int rolelevel, int price, boolean priceFixed, String ext,
			String productName, String token) {
		// Resetting the counter before launch makes the next onResume of this screen open the
		// browser.
		PrefsUtil.setIntPref(context, "Payview", "resumeCnt", 0);
		Intent intent = new Intent(context, GamiPayviewActivity.class);
		Bundle data = new Bundle();
		data.putString("payUrl", payUrl);
		data.putString("cporderid", cpOrderId);
		data.putString("uid", uid);
		data.putString("serverid", serverid);
		data.putString("servername", servername);
		data.putString("rolename", rolename);
		data.putInt("rolelevel", rolelevel);
		data.putInt("price", price);
		data.putBoolean("priceFixed", priceFixed);
		data.putString("ext", ext);
		data.putString("productName", productName);
		data.putString("token", token);
		intent.putExtras(data);
		// NEW_TASK is needed only when the caller is not an Activity, and the enter animation is
		// likewise applied only for an Activity caller.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(ResourceUtil.getResId(context, "anim", "gamiplay_payview_in"), 0);// 这里将主界面不执行任何动画
		}
	}

	/**
	 * Turns every activity that matches the URI into an explicit intent with the same action,
	 * data, type, categories and flags. Any exception returns the intents built so far, which may
	 * be none.
	 */
	private static List<Intent> resolveBrowserIntents(Context activity, String uri) {
		List<Intent> returnList = new ArrayList<Intent>(6);
		try {
			PackageManager mgr = activity.getPackageManager();
			Intent intent = Intent.parseUri(uri, 0);
			List<ResolveInfo> list = mgr.queryIntentActivities(intent, 0);
			int listSize = list.size();
			for (int i = 0; i < listSize; i++) {
				ResolveInfo resolveInfo = list.get(i);
				String pkgName = resolveInfo.activityInfo.packageName;
				String className = resolveInfo.activityInfo.name;
				Intent newIntent = new Intent();
				newIntent.setClassName(pkgName, className);
				newIntent.setAction(intent.getAction());
				newIntent.setDataAndType(intent.getData(), intent.getType());
				Set<String> categories = intent.getCategories();
				if (categories != null) {
					for (String category : categories) {
						newIntent.addCategory(category);
					}
				}
				newIntent.setFlags(intent.getFlags());
				returnList.add(newIntent);
			}
		} catch (Exception e) {
		}
		return returnList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ViewHelper.inflateView(this, ResourceUtil.getResId(GamiPayviewActivity.this, "layout", "gamiplay_payviewloading"), null));
		loadingView = (ViewGroup) findViewById(ResourceUtil.getResId(this, "id", "gamiplay_loading"));
		// Stays hidden until the user returns from the browser; onResume then shows it during the
		// result check.
		loadingView.setVisibility(View.INVISIBLE);
		tipsView = (TextView) findViewById(ResourceUtil.getResId(this, "id", "gamiplay_payviewloading_tips"));
		payUrl = getIntent().getStringExtra("payUrl");
		cpOrderId = getIntent().getStringExtra("cporderid");
		uid = getIntent().getStringExtra("uid");
		serverId = getIntent().getStringExtra("serverid");
		serverName = getIntent().getStringExtra("servername");
		roleName = getIntent().getStringExtra("rolename");
		roleLevel = getIntent().getIntExtra("rolelevel", 0);
		price = getIntent().getIntExtra("price", 0);
		priceFixed = getIntent().getBooleanExtra("priceFixed", false);
		ext = getIntent().getStringExtra("ext");
		productName = getIntent().getStringExtra("productName");
		token = getIntent().getStringExtra("token");
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.e("djtest", "onResume1");
		// Worked example: start stores 0, so the first resume reads 0, opens the browser and
		// stores 1. Returning from the browser reads 1, shows loading, schedules the finish and
		// stores 2.
		int resumeCnt = PrefsUtil.getIntPref(this, "Payview", "resumeCnt", 0);
		LogUtil.i("resumeCnt=" + resumeCnt);
		if (resumeCnt == 0) {
			openInBrowser(this, payUrl);
		} else {
			loadingView.setVisibility(View.VISIBLE);
			// Without a registered order listener no result check is scheduled, but the screen
			// still closes after the delay.
			if (SdkCallbackManager.hasOrderListener()) {
				CheckPayResultService.scheduleCheck(this, cpOrderId, uid, serverId, serverName, roleName, roleLevel, price, priceFixed, ext, productName, "", token, null, null);
			}
			LogUtil.d("GamiPayviewActivity.131");
			final Activity activity = this;
			// The two-second delay keeps the loading view on screen before the activity finishes
			// with the exit animation.
			ThreadUtil.postDelayedOnMainThread(new Runnable() {
				@Override
				public void run() {
					finish();
					activity.overridePendingTransition(0, ResourceUtil.getResId(activity, "anim", "gamiplay_payview_out"));// 这里将主界面不执行任何动画
				}

			}, 2000L);
			LogUtil.d("GamiPayviewActivity.140");
		}
		// The increment happens on both paths, so any later resume, including one after a
		// configuration change, takes the closing branch.
		PrefsUtil.setIntPref(this, "Payview", "resumeCnt", resumeCnt + 1);

	}

}
