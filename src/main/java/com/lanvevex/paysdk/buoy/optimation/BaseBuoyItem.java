/*
 * Defines the base of a buoy menu item bound to a child view found by the resource id name baseId.
 * initView loads the item's configuration, looks up its view and throws if the view is absent,
 * runs the afterInitView hook, then applies canShow(). refreshConfig reloads the configuration,
 * refreshes the floating view's badge and reapplies canShow() once the view exists.
 */
package com.lanvevex.paysdk.buoy.optimation;

import android.content.Context;
import android.view.View;

import com.lanvevex.common.device.ResourceUtil;

public abstract class BaseBuoyItem {
    protected String baseId = "";
    protected View baseView = null;


    public BaseBuoyItem(String baseId) {
        this.baseId = baseId;
    }

    public void initView(Context ct, View view) {
        initConfiguration(ct);
        baseView = (View) view.findViewById(ResourceUtil.getResId(ct, "id", baseId));
        if (baseView == null) {
            throw new RuntimeException("cannot find BuoyItem with id " + baseId + " in calss" + this.getClass().getName());
        }
        afterInitView(ct, view);
        setShowState(ct, canShow());
    }

    protected abstract void afterInitView(Context ct, View view);

    public void refreshConfig(Context ct) {
        initConfiguration(ct);
        // The badge is refreshed even when this item's view was never found.
        BuoyViewManager.getInstance().floatView.refreshBadge();
        if (baseView != null) {
            setShowState(ct, canShow());
        }
    }

    protected abstract void initConfiguration(Context ct);

    protected abstract void onItemClick(Context ct);

    public abstract void setShowState(Context ct, boolean showState);

    public View getItemView() {
        return baseView;
    }


    public abstract boolean canShow();


    public abstract boolean hasRedPoint();


}
