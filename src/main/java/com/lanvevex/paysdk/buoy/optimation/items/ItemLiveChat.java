/*
 * Buoy item for live chat that shows a numbered badge of unread messages. The count lives in
 * private shared preferences. initConfiguration loads it, and setLiveChatRP writes it, updating
 * the field, the stored value and the badge together. The static helpers let other code reach the
 * registered instance by its key to raise or set the count; they do nothing if the manager has no
 * such item. A click zeroes the count and opens chat either in a dialog or in the web view, as
 * configured.
 */
package com.lanvevex.paysdk.buoy.optimation.items;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.paysdk.GamiWebviewActivity;
import com.lanvevex.paysdk.LiveChatLauncher;
import com.lanvevex.paysdk.ViewHelper;
import com.lanvevex.paysdk.buoy.optimation.BaseBuoyItem;
import com.lanvevex.paysdk.buoy.optimation.BuoyViewManager;
import com.lanvevex.paysdk.config.GamiConfig;
import com.jauker.widget.BadgeView;

public class ItemLiveChat extends BaseBuoyItem {
	boolean canShow = false;
	static final String KEY_NUM = "livechat_num";
	static final String PREF = "livechat_preference";
	BadgeView redPointOnLiveChat;
	int livechatCount = 0;

	/**
	 * Looks up the instance registered under the live-chat key and casts it; the cast throws if
	 * that key maps to another item type.
	 */
	public static void addShowRedPointCountAndRender(Context context) {
		BaseBuoyItem l = BuoyViewManager.getInstance().getItem("gamiplay_buoy_detail_window_livechat");
		if(l != null)
			((ItemLiveChat)l).addLiveChatCount(context);
	}

	public static void setLiveChatReadPointNum(Context context, int num) {
		BaseBuoyItem l = BuoyViewManager.getInstance().getItem("gamiplay_buoy_detail_window_livechat");
		if(l != null)
			((ItemLiveChat)l).setLiveChatRP(context, num);
	}

	public ItemLiveChat(String key) {
		super(key);
	}

	/**
	 * Example: a stored count of 2 becomes 3, which is saved and shown as "3" on the badge.
	 */
	public void addLiveChatCount(Context context) {
		livechatCount++;
		setLiveChatRP(context, livechatCount);
	}

	@Override
	protected void afterInitView(Context context, View parentView) {
		// The badge is created only when chat is enabled, and only once. Later calls leave an
		// existing badge untouched, and its text then comes from setLiveChatRP.
		if (canShow) {
			if (redPointOnLiveChat == null) {
				redPointOnLiveChat = new BadgeView(context);
				redPointOnLiveChat.setTargetView(baseView);
				redPointOnLiveChat.setBackground(50, Color.parseColor("#FF0000"));
				redPointOnLiveChat.setTextSize(7);
				redPointOnLiveChat.setPadding(0, 0, 0, 0);
				redPointOnLiveChat.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
				redPointOnLiveChat.setWidth(ViewHelper.getDimenPixelSize(context, ResourceUtil.getResId(context, "dimen", "gamiplay_buoy_redpoint_size_detail_gm")));
				redPointOnLiveChat.setHeight(ViewHelper.getDimenPixelSize(context, ResourceUtil.getResId(context, "dimen", "gamiplay_buoy_redpoint_size_detail_gm")));
				redPointOnLiveChat.setText(String.valueOf(livechatCount));
				if (livechatCount > 0)
					redPointOnLiveChat.setVisibility(View.VISIBLE);
				else
					redPointOnLiveChat.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean hasRedPoint() {return livechatCount > 0; }

	@Override
	public boolean canShow() {
		return canShow;
	}

	@Override
	public void initConfiguration(Context context) {
		canShow = GamiConfig.isLiveChatOpen(context);
		SharedPreferences perf = context.getSharedPreferences(PREF, android.content.Context.MODE_PRIVATE);
		// A missing key gives 0, so a first run starts with no badge.
		livechatCount = perf.getInt(KEY_NUM, 0);
	}

	/**
	 * The count is reset to zero in the field, in storage and on the badge before chat opens.
	 */
	@Override
	public void onItemClick(Context context) {
		//clean red point
		setLiveChatRP(context, 0);
		BuoyViewManager.getInstance().refreshItems();
		BuoyViewManager.getInstance().onDestroy();
		if (GamiConfig.isLivechat_show_in_dialog(context)) {
			LiveChatLauncher.show(context);
		} else {
			//enter the chat activity
			GamiWebviewActivity.beginLiveChat(context);
		}
	}

	public void setLiveChatRP(Context context, int num) {
		livechatCount = num;
		SharedPreferences preferences = context.getSharedPreferences(PREF, android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(KEY_NUM, num);
		editor.commit();
		if (redPointOnLiveChat != null) {
			// Any non-zero value, negative ones included, shows the badge with that number; zero
			// hides it.
			if (num != 0) {
				redPointOnLiveChat.setText(String.valueOf(num));
				redPointOnLiveChat.setVisibility(View.VISIBLE);
			} else
				redPointOnLiveChat.setVisibility(View.GONE);
		}
		// onDestroy runs on every count change, including those made through the static helpers.
		BuoyViewManager.getInstance().onDestroy();
	}

	@Override
	public void setShowState(Context context,boolean isShow) {
		if (baseView != null) {
			View v = baseView;
			if (baseView.getParent() instanceof FrameLayout) {
				v = (View)baseView.getParent();
			}
			if (isShow) {
				v.setVisibility(View.VISIBLE);
				if (redPointOnLiveChat != null && livechatCount > 0)
					redPointOnLiveChat.setVisibility(View.VISIBLE);
			} else {
				v.setVisibility(View.GONE);
				if (redPointOnLiveChat != null)
					redPointOnLiveChat.setVisibility(View.GONE);
			}
		}
	}
}
