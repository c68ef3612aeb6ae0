/*
 * Buoy item whose visibility and red dot are driven at run time through the static setHitedState,
 * as well as by config. A hit sets both the dot and the show flag, applies them to the view, then
 * calls the manager's onDestroy followed by showIfNeeded. A click clears the dot, calls
 * reopenPending on the rebate dialog, then calls onDestroy; the show flag is left as it is.
 */
package com.lanvevex.paysdk.buoy.optimation.items;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.limit.rebate.RebateDialog;
import com.lanvevex.paysdk.ViewHelper;
import com.lanvevex.paysdk.buoy.optimation.BaseBuoyItem;
import com.lanvevex.paysdk.buoy.optimation.BuoyViewManager;
import com.lanvevex.paysdk.config.GamiConfig;
import com.jauker.widget.BadgeView;

public class ItemRebate extends BaseBuoyItem {
	boolean canShow = false;
	BadgeView redPointOnRebate;
	boolean redPointState = false;

	public ItemRebate(String key) {
		super(key);
	}

	/**
	 * Passing false also clears canShow, hiding the item even if config enabled it, until
	 * initConfiguration runs again.
	 */
	private void setHitState(Context context, boolean isHited) {
		redPointState = isHited;
		canShow = isHited;
		this.setShowState(context, canShow);
		BuoyViewManager.getInstance().onDestroy();
		BuoyViewManager.getInstance().showIfNeeded(context);
	}

	public static void setHitedState(Context context, boolean isHited) {
		LogUtil.d("setHitedState " + isHited);
		BaseBuoyItem l = BuoyViewManager.getInstance().getItem("gamiplay_buoy_detail_window_rebate");
		if(l != null)
			((ItemRebate)l).setHitState(context, isHited);
	}

	@Override
	protected void afterInitView(Context context, View parentView) {
		if (redPointOnRebate == null)
			redPointOnRebate = new BadgeView(context);
		redPointOnRebate.setTargetView(baseView);
		redPointOnRebate.setBackground(50, Color.parseColor("#FF0000"));
		redPointOnRebate.setText("");
		redPointOnRebate.setTextSize(7);
		redPointOnRebate.setPadding(0, 0, 0, 0);
		redPointOnRebate.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
		redPointOnRebate.setWidth(ViewHelper.getDimenPixelSize(context, ResourceUtil.getResId(context, "dimen", "gamiplay_buoy_redpoint_size_detail_gm")));
		redPointOnRebate.setHeight(ViewHelper.getDimenPixelSize(context, ResourceUtil.getResId(context, "dimen", "gamiplay_buoy_redpoint_size_detail_gm")));
		// The dot shows only when both flags hold; for example, canShow true with redPointState
		// false gives GONE.
		redPointOnRebate.setVisibility(canShow & redPointState ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean canShow() {
		return canShow;
	}

	@Override
	public boolean hasRedPoint() {return redPointState; }

	@Override
	public void initConfiguration(Context context) {
		// The OR keeps a true set by an earlier hit. A hit of true with config off still shows the
		// item, and only setHitState(false) turns it off.
		canShow |= GamiConfig.isRebateOpen(context);
	}

	@Override
	public void onItemClick(Context context) {
		BuoyViewManager.getInstance().refreshItems();
		RebateDialog.getInstance().reopenPending();
		redPointState = false;
		if (redPointOnRebate != null)
			redPointOnRebate.setVisibility(View.GONE);
		BuoyViewManager.getInstance().onDestroy();
	}

	@Override
	public void setShowState(Context context,boolean isShow) {
		if (baseView != null) {
			View v = baseView;
			// When the item view sits in a FrameLayout, the parent is toggled, so the whole
			// wrapper appears or hides.
			if (baseView.getParent() instanceof FrameLayout) {
				v = (View)baseView.getParent();
			}
			if (isShow) {
				v.setVisibility(View.VISIBLE);
				// The dot is touched only when redPointState is true, so a shown item without a
				// hit keeps whatever visibility the dot already had.
				if (redPointState)
					redPointOnRebate.setVisibility(canShow & redPointState ? View.VISIBLE : View.GONE);
			} else {
				v.setVisibility(View.GONE);
				if (redPointOnRebate != null)
					redPointOnRebate.setVisibility(View.GONE);
			}
		}
	}
}
