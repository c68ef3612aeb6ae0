/*
 * Buoy item that shows a red-dot badge until the user first opens it. The "already opened" flag is
 * kept in private shared preferences, so it survives restarts. initConfiguration must run before
 * afterInitView and hasRedPoint, because it loads both the config switch and the stored flag. A
 * click hides the badge, saves the flag, and calls BuoyViewManager.onDestroy. Only when the
 * context is an Activity does it then show the controller's view on it.
 */
package com.lanvevex.paysdk.buoy.optimation.items;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.facebookActivity.FacebookActivityViewController;
import com.lanvevex.paysdk.buoy.optimation.BaseBuoyItem;
import com.lanvevex.paysdk.buoy.optimation.BuoyViewManager;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.ViewHelper;
import com.jauker.widget.BadgeView;

public class ItemFacebookActivity extends BaseBuoyItem {
	boolean canShow = false;
	/**
	 * Loaded from preferences in initConfiguration and set to true on the first click; once saved,
	 * it stays true on later launches.
	 */
	boolean hasShowed = false;
	static final String KEY_STATE = "fb_activity_showed";
	static final String PREF = "fb_activity_preference";
	String TAG = "ItemFacebookActivity";
	BadgeView redPointOnFBActivity;

	public ItemFacebookActivity(String key) {
		super(key);
	}

	@Override
	protected void afterInitView(Context context, View parentView) {
		// The badge is built only while the item is unopened. If the item was opened before this
		// launch, redPointOnFBActivity stays null and the null checks below skip it.
		if (!hasShowed) {
			if (redPointOnFBActivity == null)
				redPointOnFBActivity = new BadgeView(context);
			redPointOnFBActivity.setTargetView(baseView);
			redPointOnFBActivity.setBackground(50, Color.parseColor("#FF0000"));
			redPointOnFBActivity.setText("");
			redPointOnFBActivity.setTextSize(7);
			redPointOnFBActivity.setPadding(0, 0, 0, 0);
			redPointOnFBActivity.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
			redPointOnFBActivity.setWidth(ViewHelper.getDimenPixelSize(context, ResourceUtil.getResId(context, "dimen", "gamiplay_buoy_redpoint_size_detail_gm")));
			redPointOnFBActivity.setHeight(ViewHelper.getDimenPixelSize(context, ResourceUtil.getResId(context, "dimen", "gamiplay_buoy_redpoint_size_detail_gm")));

			if (canShow && !hasShowed)
				redPointOnFBActivity.setVisibility(View.VISIBLE);
			else
				redPointOnFBActivity.setVisibility(View.GONE);
		}
	}

	/**
	 * Example: config on and never opened gives true. After a click, hasShowed is true and the
	 * result stays false, since the stored flag is reloaded as true.
	 */
	@Override
	public boolean hasRedPoint() {return canShow & (!hasShowed); }

	@Override
	public boolean canShow() {
		return canShow;
	}

	@Override
	public void initConfiguration(Context context) {
		canShow = GamiConfig.isFBActivityOpen(context);
		SharedPreferences perf = context.getSharedPreferences(PREF, android.content.Context.MODE_PRIVATE);
		hasShowed = perf.getBoolean(KEY_STATE, false);
		Log.d(TAG, "canShow=" + canShow);
	}

	@Override
	public void onItemClick(Context context) {
		//clear my ui state
		BuoyViewManager.getInstance().refreshItems();
		if (redPointOnFBActivity != null)
			redPointOnFBActivity.setVisibility(View.GONE);

		//remember that the activity has been shown
		if (!hasShowed) {
			SharedPreferences preferences = context.getSharedPreferences(PREF, android.content.Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(KEY_STATE, true);
			// commit writes synchronously, so the flag is stored before the manager is torn down
			// and the view shown.
			editor.commit();
			hasShowed = true;
		}
		BuoyViewManager.getInstance().onDestroy();

		// With a non-Activity context nothing is shown, though the flag is still saved and the
		// badge hidden.
		if (context instanceof Activity) {
			FacebookActivityViewController controller = FacebookActivityViewController.getInstance(context);
			controller.show((Activity)context);
		}
	}

	@Override
	public void setShowState(Context context,boolean isShow) {
		if (baseView != null) {
			View v = baseView;
			// When the item view sits in a FrameLayout, the parent is toggled instead, so the
			// whole wrapper appears or hides; the badge comes back only if the item was never
			// opened.
			if (baseView.getParent() instanceof FrameLayout) {
				v = (View)baseView.getParent();
			}
			if (isShow) {
				v.setVisibility(View.VISIBLE);
				if (redPointOnFBActivity != null && (!hasShowed)) {
					redPointOnFBActivity.setVisibility(View.VISIBLE);
				}
			} else {
				((FrameLayout) v).setVisibility(View.GONE);
				if (redPointOnFBActivity != null)
					redPointOnFBActivity.setVisibility(View.GONE);
			}
		}
	}
}
