/*
 * Singleton overlay built from an inflated layout with a circle and a label, plus a hit box that a
 * dragged view is tested against. The constructor measures the layout and derives the box size.
 * isInArea tests the dragged view's center against the box at the left screen edge, vertically
 * centered, and remembers the result for isHovered. setCrossed switches the circle background and
 * label color between the cross and normal resources, and reset clears the hover flag and restores
 * the normal look.
 */
package com.lanvevex.paysdk.buoy.optimation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.paysdk.ViewHelper;

final class HideTipsView {
    /**
     * Built from the first Context passed to getInstance; contexts passed later are ignored.
     */
    private static HideTipsView instance;
    private Context context;
    private Drawable crossDrawable;
    private int crossTextColor;
    private TextView fontView;
    private ImageView circleView;
    private Drawable normalDrawable;
    private int normalTextColor;
    private LinearLayout tipsLayout;
    private LinearLayout innerLayout;
    private int tipsWidth;
    private int tipsHeight;
    private boolean visible = false;

    private HideTipsView(Context context) {
        this.context = context;

        tipsLayout = (LinearLayout) ViewHelper.inflateView(this.context, ResourceUtil.getResId(context, "layout", "gamiplay_buoyview_hide_tips"), null);
        innerLayout = (LinearLayout) tipsLayout.findViewById(ResourceUtil.getResId(this.context, "id", "gamiplay_buoyview_hide_tips_inner"));
        circleView = (ImageView) tipsLayout.findViewById(ResourceUtil.getResId(this.context, "id", "gamiplay_buoyview_hide_tips_circle"));
        fontView = (TextView) tipsLayout.findViewById(ResourceUtil.getResId(this.context, "id", "gamiplay_buoyview_hide_tips_font"));

        // UNSPECIFIED lets each layout take its natural content size, which the size math below
        // reads.
        innerLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        tipsLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        // 求差
        int fontWidth = (Math.max(fontView.getMeasuredWidth(), circleView.getMeasuredWidth())
                - Math.min(fontView.getMeasuredWidth(), circleView.getMeasuredWidth())) >> 1;
        // Half the width gap between label and circle widens the box once and heightens it twice;
        // e.g. label 120 and circle 80 give 20, so an inner layout of 200 by 150 yields 220 by
        // 190.
        tipsWidth = innerLayout.getMeasuredWidth() + fontWidth;
        tipsHeight = innerLayout.getMeasuredHeight() + (fontWidth << 1);

        crossDrawable = ViewHelper.getDrawableRes(this.context, ResourceUtil.getResId(context, "drawable", "gamiplay_buoyview_hide_tips_circle_cross"));
        normalDrawable = ViewHelper.getDrawableRes(this.context, ResourceUtil.getResId(context, "drawable", "gamiplay_buoyview_hide_tips_circle_normal"));

        crossTextColor = ViewHelper.getColorRes(this.context, ResourceUtil.getResId(context, "color", "gamiplay_buoyview_hide_tips_font_cross"));
        normalTextColor = ViewHelper.getColorRes(this.context, ResourceUtil.getResId(context, "color", "gamiplay_buoyview_hide_tips_font_normal"));
    }

    public static HideTipsView getInstance(Context context) {
        if (instance == null) {
            instance = new HideTipsView(context);
        }
        return instance;
    }

    public View getView() {
        return tipsLayout;
    }

    public HideTipsView setCrossed(boolean cross) {
        Drawable target = cross ? crossDrawable : normalDrawable;
        if(cross) {
            fontView.setTextColor(crossTextColor);
        } else {
            fontView.setTextColor(normalTextColor);
        }

        // setBackground exists only from API 16; older devices use setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            circleView.setBackground(target);
        } else {
            circleView.setBackgroundDrawable(target);
        }
        return this;
    }

    public boolean isInArea(View dragView, WindowManager.LayoutParams params, int[] screenInfo) {
        int minX = 0;
        int maxX = tipsWidth;
        // Index 1 of screenInfo is the vertical extent the box is centered in; e.g. 1920 with
        // tipsHeight 190 gives minY 865 and maxY 1055.
        int minY = (screenInfo[1] - tipsHeight) / 2;
        int maxY = minY + tipsHeight;

        // Tests the center of dragView, taken as the window position plus half its size; all four
        // bounds are inclusive.
        int iconX = params.x + (dragView.getWidth() >> 1);
        int iconY = params.y + (dragView.getHeight() >> 1);
        // Stored so isHovered reports the last test without recomputing it.
        visible = iconX >= minX && iconX <= maxX && iconY >= minY && iconY <= maxY;
        return visible;
    }

    public int[] getTipsSize() {
        return new int[]{tipsWidth, tipsHeight};
    }

    public boolean isHovered() {
        return visible;
    }

    public void reset() {
        visible = false;
        // Applies the normal drawable and text color, since visible is now false.
        setCrossed(visible);
    }
}
