/*
 * Builds the dock-zone indicator shown while the floating control is dragged: an icon and label
 * inflated from named resources and styled in an active or an inactive scheme. The zone is a strip
 * at the left screen edge, as wide as the state width dimension and as tall as the dock height
 * dimension, centred vertically. isInDockZone tests the control's centre against that strip and
 * records the result. isDocked returns that result until reset clears it and restores the inactive
 * look.
 */
package com.lanvevex.paysdk.buoy;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.paysdk.ViewHelper;

//	状态指示器的view
final class BuoyStateView {
    private ImageView icon;
    private TextView label;
    private LinearLayout container;
    private boolean docked;
    private int maxX;
    private int dockHeight;
    /**
     * Loads drawables, colours and views before calling applyBackground(false), which needs all of
     * them already set.
     */
    public BuoyStateView(Activity activity) {
        Activity mActivity = activity;
        activeBackground = ViewHelper.getDrawableRes(mActivity,
                ResourceUtil.getResId(mActivity, "drawable", "gamiplay_buoy_state_bg_active"));
        inactiveBackground = ViewHelper.getDrawableRes(mActivity,
                ResourceUtil.getResId(mActivity, "drawable", "gamiplay_buoy_state_bg_inactive"));
        container = (LinearLayout) ViewHelper.inflateView(mActivity,
                ResourceUtil.getResId(mActivity, "layout", "gamiplay_buoy_ctrl_state"), null);
        icon = (ImageView) container.findViewById(ResourceUtil.getResId(mActivity, "id", "gamiplay_buoy_ctrl_state_icon"));
        label = (TextView) container.findViewById(ResourceUtil.getResId(mActivity, "id", "gamiplay_buoy_ctrl_state_txt"));
        activeColor = mActivity.getResources().getColor(ResourceUtil.getResId(mActivity, "color", "gamiplay_txt_color_orange"));
        inactiveColor = mActivity.getResources().getColor(ResourceUtil.getResId(mActivity, "color", "gamiplay_txt_color_blue_light"));
        applyBackground(false);

        //	根据dimens.xml里面的尺寸来
        dockHeight = ViewHelper.getDimenPixelSize(activity,
                ResourceUtil.getResId(activity, "dimen", "gamiplay_controller_state_dock_h"));
        // maxX is the zone's right edge, measured from the left screen edge.
        maxX = ViewHelper.getDimenPixelSize(activity,
                ResourceUtil.getResId(activity, "dimen", "gamiplay_controller_state_w"));
    }

    public final View getView() {
        return container;
    }

    private Drawable activeBackground;
    private Drawable inactiveBackground;
    private int activeColor;
    private int inactiveColor;

    /**
     * Returns this so calls can be chained; the drawable is set through setBackground on API 16
     * and up, and through setBackgroundDrawable below that.
     */
    public final BuoyStateView applyBackground(boolean isActive) {
        Drawable backgroud;
        if (isActive) {
            backgroud = activeBackground;
            label.setTextColor(activeColor);
        } else {
            backgroud = inactiveBackground;
            label.setTextColor(inactiveColor);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            icon.setBackground(backgroud);
        } else {
            icon.setBackgroundDrawable(backgroud);
        }
        return this;
    }


    /**
     * 检查ctrl view是不是进入stateView的范围
     */
    public final boolean isInDockZone(View ctrlView, WindowManager.LayoutParams ctrllp, int[] screenSize) {
        // maxY is the zone's top edge and minY its bottom edge. Example: a screen height of 1920
        // and a dockHeight of 200 give maxY 860 and minY 1060; a 100×100 control at x 20, y 830
        // has its centre at 70, 880, so it is docked when maxX is at least 70.
        int maxX = this.maxX;
        int maxY = (screenSize[1] - dockHeight) / 2;
        int minY = maxY + dockHeight;
        // 	Center of the ctrl view
        final int xW4Ctrl = (ctrlView.getWidth() >> 1) + ctrllp.x;
        final int yH4Ctrl = (ctrlView.getHeight() >> 1) + ctrllp.y;
        if ((xW4Ctrl >= 0 && xW4Ctrl <= maxX) && (yH4Ctrl >= maxY && yH4Ctrl <= minY)) {
            docked = true;
        } else {
            docked = false;
        }
        return docked;
    }

    /**
     * Returns the zone's width, then its height, in pixels.
     */
    public final int[] getSize() {
        return new int[]{maxX, dockHeight};
    }

    public final boolean isDocked() {
        return docked;
    }

    public final void reset() {
        docked = false;
        applyBackground(false);
    }

}
