/*
 * Runs a floating button laid over the app's window through WindowManager, with a panel of
 * shortcut entries and red-dot badges. showBuoy adds the button and its badge.
 * OnCtrlViewTouchListener turns taps into opening or closing the panel, and drags into moving the
 * button, hiding it when it is dropped in the positioner's dock zone. The panel is inflated once,
 * trimmed by GamiConfig flags, placed beside the button on whichever side has room, and wired so
 * each entry hides the panel before launching its page. Badge counts live in the "buoy_red_point"
 * preferences plus the static redPointKeys list, updateBadges reconciles the two, and a device
 * flip seen in sensor z readings toggles the button.
 */
package com.lanvevex.paysdk.buoy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanvevex.common.GamiDebugConfig;
import com.lanvevex.common.device.IntentUtil;
import com.lanvevex.common.device.MarketUtil;
import com.lanvevex.common.device.PackageUtil;
import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.device.ToastUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.facebookActivity.FacebookActivityViewController;
import com.lanvevex.limit.rebate.RebateDialog;
import com.lanvevex.paysdk.CustomerServiceActivity;
import com.lanvevex.paysdk.GamiSysNoticeActivity;
import com.lanvevex.paysdk.GamiWebviewActivity;
import com.lanvevex.paysdk.LiveChatLauncher;
import com.lanvevex.paysdk.ViewHelper;
import com.lanvevex.paysdk.account.AccountInfo;
import com.lanvevex.paysdk.account.GamiAccountManager;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.config.ManifestMetaConfig;
import com.lanvevex.paysdk.view.BorderHorizontalScrollView;
import com.jauker.widget.BadgeView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as the scroll view's edge listener, registered in showDetailView, and receives sensor
 * events through onSensorChanged.
 */
public final class BuoyView implements SensorEventListener, BorderHorizontalScrollView.ScrollEdgeListener {

    /**
     * Returned by getInstance, which throws rather than returning null while this is unset.
     */
    private static BuoyView instance = null;

    private static boolean initialized = false;
    private static boolean enabled = false;

    /**
     * Set true when the user hides the button, either by a flip in onSensorChanged or by dropping
     * it in the dock zone in onTouch.
     */
    private boolean hideRequested;

    /**
     * Tracks whether the button counts as added. addCtrlView sets it in its finally block, so it
     * becomes true even when the config check skips addView or addView throws. removeCtrlView
     * clears it the same way.
     */
    private boolean ctrlViewAdded;

    BuoyStateView positioner;
    RelativeLayout container;
    View detailView;
    /**
     * Raw static list of badge keys that still need a red dot. updateBadges drops a key once the
     * preferences hold an entry for it, and lights the button badge while any key remains.
     */
    public static final List redPointKeys = new ArrayList();
    boolean tipsDialogHidden;
    /**
     * Holds the "BuoyViewHidedTipsDialogHided" choice, written when the tips dialog is dismissed
     * with its box checked.
     */
    SharedPreferences prefs;

    private WindowManager windowManager;
    private WindowManager.LayoutParams ctrlLayoutParams;
    View ctrlView;
    Handler uiHandler = new Handler(Looper.getMainLooper());
    Context context;

    /**
     * Must be set before removeCtrlView or a flip in onSensorChanged runs, since both dereference
     * it.
     */
    OnCtrlViewTouchListener touchListener;

    /**
     * Time in ms of the latest z reading above 7; a downward reading counts only once 200 ms have
     * passed since it.
     */
    private long lastPeakTime;
    /**
     * Set by a z reading above 7 and cleared after each toggle, so one flip toggles the button
     * only once.
     */
    private boolean peakSeen;

    private static WindowManager.LayoutParams sharedLayoutParams = null;

    BadgeView badgeCtrl;

    BadgeView badgeFacebook;
    BadgeView badgeRebate;
    BadgeView badgeLiveChat;

    /**
     * When true, addDetailToContainer shows the rebate badge if the rebate entry is visible;
     * clicking the rebate entry clears it.
     */
    boolean rebatePending;

    BorderHorizontalScrollView horizontalScroll;
    private boolean dragging;
    /**
     * Kept in step with the listener's detailVisible by the toggle, show and hide paths.
     */
    private boolean detailShown;

    /**
     * The window-level wrapper around detailView that is added to and removed from WindowManager.
     */
    LinearLayout detailContainer;

    /**
     * Builds parameters for an application-level window anchored at the top left, so x and y are
     * plain offsets from that corner. Width and height are applied only when at least -2, which
     * admits positive pixel sizes plus WRAP_CONTENT (-2) and MATCH_PARENT (-1); any smaller value
     * leaves the constructor's default.
     */
    private static WindowManager.LayoutParams newLayoutParams(int x, int y,
            int width, int height) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;

        // Not focusable, so key input keeps going to the window underneath while the button floats
        // over it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = x;
        layoutParams.y = y;
        if (width >= -2) {
            layoutParams.width = width;
        }
        if (height >= -2) {
            layoutParams.height = height;
        }
        // A translucent format lets the transparent parts of the layouts show what is beneath
        // them.
        layoutParams.format = PixelFormat.TRANSLUCENT;
        return layoutParams;
    }

    public static BuoyView getInstance() {
        if (instance == null) {
            throw new RuntimeException("BuoyView not initialized.");
        }
        return instance;
    }

    /**
     * Zeroes one badge count in the "buoy_red_point" file. commit writes synchronously, so an
     * updateBadges call straight after, as the rebate click makes, already reads the 0.
     */
    public static void resetRedPoint(Context ctx, String key) {
        SharedPreferences me = ctx.getSharedPreferences("buoy_red_point", 0);
        SharedPreferences.Editor edit = me.edit();
        edit.putInt(key, 0);
        edit.commit();
    }

    /**
     * Acts only when the flag says the button is there. The flag is cleared in finally even if
     * removal throws, and an open panel is closed too so it does not float without its button.
     */
    private void removeCtrlView() {
        if (ctrlViewAdded) {
            try {
                windowManager.removeViewImmediate(ctrlView);
            } catch (Exception ex) {
                LogUtil.d("Failed To Remove mCtrlView");
            } finally {
                ctrlViewAdded = false;
            }
            if (touchListener.detailVisible) {
                touchListener.hideDetailView();
            }
        }
    }

    /**
     * Adds the button window only when GamiConfig allows it; failures are logged and the added
     * flag is still set.
     */
    private void addCtrlView() {
        try {
            if(GamiConfig.isBuoyview_can_show(context)){
                windowManager.addView(ctrlView, ctrlLayoutParams);
            }
        } catch (Exception ex) {
            LogUtil.d("Failed To Add mCtrlView");
        } finally {
            ctrlViewAdded = true;
        }
    }

    /**
     * Rebuilds badge state from every entry in "buoy_red_point": any nonzero count, plus any key
     * still in redPointKeys after the loop, lights the button badge. Example: entries {livechat:
     * 3, rebate: 1} with an empty list give the live chat badge text "3" and a visible button
     * badge, because the rebate count sets hasRed before that key is skipped.
     */
    final void updateBadges() {
        boolean hasRed = false;
        SharedPreferences sp = context.getSharedPreferences(
                "buoy_red_point", 0);
        Map map = sp.getAll();
        for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
            Map.Entry ent = (Map.Entry) iter.next();
            // Values are read back through their string form, so a stored value that is not an
            // integer string throws NumberFormatException here.
            int num = Integer.parseInt(String.valueOf(ent.getValue()));
            if (num != 0) {
                hasRed = true;
            }
            String key = (String) ent.getKey();
            // Any key other than the two matched below keeps the live chat badge as its target.
            BadgeView ctl = badgeLiveChat;
            if ("gamiplay_buoy_detail_window_livechat".equals(key)) {
                ctl = badgeLiveChat;
            }
            if ("gamiplay_buoy_detail_window_facebook_activity".equals(key)) {
                ctl = badgeFacebook;
            }
            if("gamiplay_buoy_detail_window_rebate".equals(key)){
                // The rebate key counts toward hasRed but never touches a detail badge or
                // redPointKeys; its badge follows rebatePending instead.
                continue;
            }
            // A key found in the preferences leaves the list, so from then on only its stored
            // count decides its red dot.
            if(redPointKeys.contains(key)){
                redPointKeys.remove(key);
            }
            // Detail badges stay null until the panel is first shown, so before that only hasRed
            // is computed.
            if (ctl != null) {
                if (num == 0) {
                    ctl.setVisibility(View.GONE);
                    continue;
                } else {
                    ctl.setText(String.valueOf(num));
                    ctl.setVisibility(View.VISIBLE);
                }
            }
        }
        if(redPointKeys.size() > 0){
            hasRed = true;
        }
        if (badgeCtrl != null) {
            if(hasRed){
                badgeCtrl.setVisibility(View.VISIBLE);
            }else{
                badgeCtrl.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // Flipping the device (z acceleration from up to down) toggles the floating button.
    @Override
    public final void onSensorChanged(SensorEvent event) {
        // values[2] is the z reading. Example: a reading above 7 at 1000 ms marks a peak; a
        // reading below -7 at 1150 ms is ignored because only 150 ms passed, while one at 1300 ms
        // toggles the button.
        long now = System.currentTimeMillis();
        if (event.values[2] > 7.0f) {
            lastPeakTime = now;
            peakSeen = true;
        }
        if (now - lastPeakTime > 200 && event.values[2] < -7.0f) {
            if (peakSeen) {
                // An added button is removed and marked as hidden by the user; otherwise it is
                // added back, but not while a drag is in progress.
                if (ctrlViewAdded) {
                    hideRequested = true;
                    removeCtrlView();
                } else {
                    hideRequested = false;
                    if (!hideRequested && !dragging
                            && !ctrlViewAdded) {
                        addCtrlView();
                        if (detailShown) {
                            touchListener.showDetailView();
                        }
                    }
                }
                peakSeen = false;
            }
        }
    }

    /**
     * Adds the button, then attaches a square red dot to its container. The dot's first visibility
     * comes from redPointKeys alone, and the closing updateBadges call recomputes it with the
     * stored counts as well.
     */
    public final void showBuoy() {
        addCtrlView();
        if (container != null) {
            if (badgeCtrl == null) {
                badgeCtrl = new BadgeView(context);
            }
            badgeCtrl.setTargetView(container);
            badgeCtrl.setBackground(50, Color.parseColor("#FF0000"));
            badgeCtrl.setText("");
            badgeCtrl.setBadgeGravity(53);
            badgeCtrl.setWidth(ViewHelper.getDimenPixelSize(
                    context,
                    ResourceUtil.getResId(context, "dimen",
                            "gamiplay_buoy_redpoint_size_ctrl")));
            badgeCtrl.setHeight(ViewHelper.getDimenPixelSize(
                    context,
                    ResourceUtil.getResId(context, "dimen",
                            "gamiplay_buoy_redpoint_size_ctrl")));
            if(redPointKeys.size() > 0){
                badgeCtrl.setVisibility(View.VISIBLE);
            }else{
                badgeCtrl.setVisibility(View.GONE);
            }
        }
        updateBadges();
    }

    /**
     * Attaches the rebate red dot to the panel's rebate entry and sets it visible or gone. With no
     * badge yet and shouldBe false it returns early, so no badge is created just to be hidden;
     * otherwise detailView must already be inflated, since it is dereferenced without a check.
     */
    private static void updateRebateBadge(BuoyView owner,
            boolean shouldBe) {
        if (owner.badgeRebate == null) {
            if (!shouldBe) {
                return;
            }
            owner.badgeRebate = new BadgeView(owner.context);
            owner.badgeRebate
                    .setTag("gamiplay_buoy_detail_window_facebook_activity");
        }
        owner.badgeRebate
                .setTargetView(
                        owner.detailView.findViewById(ResourceUtil.getResId(
                                owner.context, "id",
                                "gamiplay_buoy_detail_window_rebate")));
        owner.badgeRebate.setBackground(50, Color.parseColor("#FF0000"));
        owner.badgeRebate.setText("");
        owner.badgeRebate.setTextSize(7);
        owner.badgeRebate.setPadding(0, 0, 0, 0);
        owner.badgeRebate.setBadgeGravity(53);
        owner.badgeRebate.setWidth(ViewHelper.getDimenPixelSize(
                owner.context,
                ResourceUtil.getResId(owner.context, "dimen",
                        "gamiplay_buoy_redpoint_size_detail_gm")));
        owner.badgeRebate.setHeight(ViewHelper.getDimenPixelSize(
                owner.context,
                ResourceUtil.getResId(owner.context, "dimen",
                        "gamiplay_buoy_redpoint_size_detail_gm")));
        owner.badgeRebate.setVisibility(shouldBe ? View.VISIBLE : View.GONE);
    }

    /**
     * Attaches badges to the panel's live chat entry and, when the Facebook activity feature is
     * on, to that entry too. Returns without effect before the panel is inflated.
     */
    private static void updateLiveChatBadge(BuoyView owner) {
        if (owner.detailView == null) {
            return;
        }
        if (owner.badgeLiveChat == null) {
            owner.badgeLiveChat = new BadgeView(owner.context);
            owner.badgeLiveChat.setTag("gamiplay_buoy_detail_window_livechat");
        }
        owner.badgeLiveChat.setTargetView(owner.detailView
                .findViewById(ResourceUtil.getResId(owner.context, "id",
                        "gamiplay_buoy_detail_window_livechat")));
        owner.badgeLiveChat.setBackground(50, Color.parseColor("#FF0000"));
        owner.badgeLiveChat.setTextSize(7);
        owner.badgeLiveChat.setPadding(0, 0, 0, 0);
        owner.badgeLiveChat.setBadgeGravity(53);
        owner.badgeLiveChat.setWidth(ViewHelper.getDimenPixelSize(
                owner.context,
                ResourceUtil.getResId(owner.context, "dimen",
                        "gamiplay_buoy_redpoint_size_detail_gm")));
        owner.badgeLiveChat.setHeight(ViewHelper.getDimenPixelSize(
                owner.context,
                ResourceUtil.getResId(owner.context, "dimen",
                        "gamiplay_buoy_redpoint_size_detail_gm")));
        // The live chat badge always starts hidden here; updateBadges, called right after in
        // addDetailToContainer, shows it with its stored count if that count is nonzero.
        owner.badgeLiveChat.setVisibility(View.GONE);
        if(GamiConfig.isFBActivityOpen(owner.context)){
            if (owner.badgeFacebook == null) {
                owner.badgeFacebook = new BadgeView(owner.context);
                owner.badgeFacebook
                        .setTag("gamiplay_buoy_detail_window_facebook_activity");
            }
            owner.badgeFacebook
                    .setTargetView(
                            owner.detailView.findViewById(ResourceUtil.getResId(
                                    owner.context, "id",
                                    "gamiplay_buoy_detail_window_facebook_activity")));
            owner.badgeFacebook.setBackground(50, Color.parseColor("#FF0000"));
            owner.badgeFacebook.setText("");
            owner.badgeFacebook.setTextSize(7);
            owner.badgeFacebook.setPadding(0, 0, 0, 0);
            owner.badgeFacebook.setBadgeGravity(53);
            owner.badgeFacebook.setWidth(ViewHelper.getDimenPixelSize(
                    owner.context,
                    ResourceUtil.getResId(owner.context, "dimen",
                            "gamiplay_buoy_redpoint_size_detail_gm")));
            owner.badgeFacebook.setHeight(ViewHelper.getDimenPixelSize(
                    owner.context,
                    ResourceUtil.getResId(owner.context, "dimen",
                            "gamiplay_buoy_redpoint_size_detail_gm")));
            // The Facebook dot shows only when its key is still in redPointKeys and its entry
            // exists and is visible. This runs before updateBadges, which removes the key from the
            // list once the preferences hold it, so the order of the two calls matters.
            if(BuoyView.redPointKeys.contains("gamiplay_buoy_detail_window_facebook_activity") && owner.detailView.findViewById(ResourceUtil.getResId(owner.context, "id",
                    "gamiplay_buoy_detail_window_facebook_activity")) != null && owner.detailView.findViewById(ResourceUtil.getResId(owner.context, "id",
                            "gamiplay_buoy_detail_window_facebook_activity")).getVisibility() == View.VISIBLE){
                owner.badgeFacebook.setVisibility(View.VISIBLE);
            }else{
                owner.badgeFacebook.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles touches on the floating button and owns the panel's show and hide logic. A tap
     * toggles the panel. A drag past 20 pixels moves the button and adds the positioner's overlay;
     * on release inside the dock zone it hides the button and may show a tips dialog.
     */
    final class OnCtrlViewTouchListener implements View.OnTouchListener {
        /**
         * Touch-down point in the button's own coordinates; move events measure their offset from
         * it.
         */
        float downX;
        float downY;
        /**
         * Time of the last applied move, used to apply moves at most every 20 ms.
         */
        long lastMoveTime;
        /**
         * Set once a move passes the 20-pixel threshold; on release it selects the drag-ending
         * path instead of toggling the panel.
         */
        boolean moved;

        WindowManager windowManager;
        View tipsDialogView;
        TransitionDrawable transition;
        BuoyView owner;
        /**
         * True while the panel container is added to the window; showDetailView and hideDetailView
         * check it, so repeated calls do nothing.
         */
        boolean detailVisible;

        private WindowManager.LayoutParams ctrlParams;
        private WindowManager.LayoutParams tipsParams;
        private int[] screenSize;
        /**
         * Records the side the button was on when the panel was last placed; true means the panel
         * opened to the button's left.
         */
        boolean onRightSide;

        /**
         * Returns the button position with x held in [0, screenWidth - ctrlWidth] and y unchanged;
         * the layout params themselves are not modified. Example: a screen 1080 wide and a button
         * 120 wide give a limit of 960, so x 1000 becomes 960 and x -30 becomes 0.
         */
        private int[] clampToScreen(int screenWidth, int ctrlWidth) {
            int[] location = new int[2];
            int borderWidth = screenWidth - ctrlWidth;
            location[0] = owner.ctrlLayoutParams.x;
            if (location[0] > borderWidth) {
                location[0] = borderWidth;
            } else if (location[0] < 0) {
                location[0] = 0;
            }
            location[1] = owner.ctrlLayoutParams.y;
            return location;
        }

        /**
         * Flips the panel and keeps owner.detailShown matching the new state.
         */
        private void toggleDetailView() {
            LogUtil.d("reverseDetailViewShowed Before: "
                    + detailVisible);
            if (detailVisible) {
                hideDetailView();
                owner.detailShown = false;
            } else {
                showDetailView();
                owner.detailShown = true;
            }
            LogUtil.d("reverseDetailViewShowed After: "
                    + detailVisible);
        }

        /**
         * Places the panel beside the button on whichever half of the screen leaves room, shifting
         * the button inward when the panel would not fit. It then adds the container window and
         * refreshes every badge.
         */
        private void addDetailToContainer() {
            int width;
            int height;
            LogUtil.d("OnCtrlViewTouchListener.addToContainer 1");
            Display display = this.windowManager.getDefaultDisplay();
            // Display.getSize exists from API 13; older devices fall back to the deprecated width
            // and height getters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point size = new Point();
                display.getSize(size);
                width = size.x;
                height = size.y;
            }else{
                width = display.getWidth();
                height = display.getHeight();
            }
            int[] size = new int[] { width, height };
            int screenWidth = size[0];
            Configuration mConfiguration = owner.context.getResources()
                    .getConfiguration();
            int ori = mConfiguration.orientation;
            // Orientation is only logged; the placement below uses the screen width alone.
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                LogUtil.d("now the screen orient is landscape");
            } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                LogUtil.d("now the screen orient is portrait");
            }
            int ctrlWidth = owner.ctrlView.getWidth();
            int ctrlHeight = owner.ctrlView.getHeight();
            int[] location = clampToScreen(screenWidth, ctrlWidth);
            LogUtil.d("OnCtrlViewTouchListener.addToContainer 2");
            // The first call wraps detailView in a newly inflated container. Later calls reuse the
            // container it already sits in, since a view can have only one parent.
            if (owner.detailView.getParent() == null) {
                LogUtil.d("OnCtrlViewTouchListener.addToContainer 21");
                owner.detailContainer = (LinearLayout) ViewHelper
                        .inflateView(
                                owner.context,
                                ResourceUtil
                                        .getResId(
                                                owner.context,
                                                "layout",
                                                "gamiplay_buoy_detail_window_container"),
                                null);
                owner.detailContainer.addView(owner.detailView);
            } else {
                owner.detailContainer = (LinearLayout) owner.detailView
                        .getParent();
            }
            LogUtil.d("OnCtrlViewTouchListener.addToContainer 3");
            // measure(0, 0) passes UNSPECIFIED specs, so the measured size is the panel's natural
            // size.
            owner.detailContainer.measure(0, 0);
            int detailWidth = owner.detailContainer.getMeasuredWidth();
            int detailHeight = owner.detailContainer.getMeasuredHeight();
            // Offset that centres the panel vertically on the button. Example: a panel 300 high
            // and a button 100 high give 100, so the panel's top sits 100 pixels above the
            // button's top.
            int detailY = (detailHeight - ctrlHeight) / 2;
            // The panel is never wider than the screen minus the button.
            if(detailWidth > screenWidth - ctrlWidth){
                detailWidth = screenWidth - ctrlWidth;
            }

            WindowManager.LayoutParams lp;
            LogUtil.d("OnCtrlViewTouchListener.addToContainer 4");
            // Button centre right of screen centre: the panel opens to its left. When the panel is
            // wider than the space left of the button, the button moves right by the shortfall.
            // Example: screen 1080, button 120 at x 700, panel 900: 900 exceeds 700, so x gains
            // 200 to reach 900 and the panel, placed at x minus its width, starts at 0.
            if (location[0] > (screenWidth / 2 - ctrlWidth / 2)) {
                LogUtil.d("OnCtrlViewTouchListener.addToContainer 41");
                if(detailWidth > location[0]){
                    this.ctrlParams.x = this.ctrlParams.x
                            + (detailWidth - location[0]);
                    this.ctrlParams.y = this.ctrlParams.y + 0;
                    this.windowManager.updateViewLayout(owner.ctrlView,
                            this.ctrlParams);
                }
                int[] tmpLocation = clampToScreen(screenWidth, ctrlWidth);
                lp = newLayoutParams(tmpLocation[0] - detailWidth,
                        tmpLocation[1] - detailY, detailWidth, -2);
                this.onRightSide = true;
            } else {
                LogUtil.d("OnCtrlViewTouchListener.addToContainer 41");
                if(detailWidth > screenWidth - (location[0] + ctrlWidth)){
                    this.ctrlParams.x = this.ctrlParams.x - (detailWidth - (screenWidth - (location[0] + ctrlWidth)));
                    this.ctrlParams.y = this.ctrlParams.y + 0;
                    this.windowManager.updateViewLayout(owner.ctrlView,
                            this.ctrlParams);
                }
                int[] tmpLocation = clampToScreen(screenWidth, ctrlWidth);
                lp = newLayoutParams(tmpLocation[0] + ctrlWidth, tmpLocation[1]
                        - detailY, detailWidth, -2);
                this.onRightSide = false;
            }
            LogUtil.d("OnCtrlViewTouchListener.addToContainer 5");
            owner.detailContainer.setVisibility(View.VISIBLE);
            // An addView failure is only logged; detailVisible is still set true below.
            try {
                this.windowManager.addView(owner.detailContainer, lp);
            } catch (Exception ex) {
                LogUtil.d(ex.getMessage());
            }
            updateLiveChatBadge(owner);
            LogUtil.d("OnCtrlViewTouchListener.addToContainer 6");
            owner.updateBadges();
            detailVisible = true;
            owner.detailShown = true;
            // The rebate dot shows only when a rebate is pending and the rebate entry was left
            // visible by the config check in showDetailView.
            if (owner.rebatePending) {
                if (owner.detailView
                        .findViewById(
                                ResourceUtil.getResId(owner.context, "id",
                                        "gamiplay_buoy_detail_window_rebate"))
                        .getVisibility() != View.VISIBLE) {
                    updateRebateBadge(owner,
                            false);
                } else {
                    updateRebateBadge(owner,
                            true);
                }
            } else {
                updateRebateBadge(owner, false);
            }
        }

        /**
         * Does nothing while the panel is open. The first call inflates the panel, hides each
         * entry whose GamiConfig flag is off or whose URL is blank, and wires the click listeners.
         * Those config checks run only at that first inflation, so later config changes do not
         * reach a panel already built.
         */
        public final void showDetailView() {
            if (!detailVisible) {
                if (owner.detailView != null) {
                    addDetailToContainer();
                } else {
                    LogUtil.d("OnCtrlViewTouchListener.showDetailView 1");
                    owner.detailView = ViewHelper
                            .inflateView(
                                    owner.context,
                                    ResourceUtil
                                            .getResId(
                                                    owner.context,
                                                    "layout",
                                                    "gamiplay_buoy_detail_window"),
                                    null);
                    owner.detailView.setBackgroundColor(Color.TRANSPARENT);
                    if (owner.horizontalScroll == null) {
                        owner.horizontalScroll = (BorderHorizontalScrollView) owner.detailView
                                .findViewById(ResourceUtil.getResId(
                                        owner.context, "id",
                                        "gamiplay_buoy_detail_window_horiscrollview"));
                    }
                    // The panel's horizontal scroller reports its edges to the owning BuoyView.
                    owner.horizontalScroll.setScrollListener(owner);
                    if (!GamiConfig
                            .getBuoyGiftcardcenterEnabled(owner.context)) {
                        owner.detailView
                                .findViewById(
                                        ResourceUtil.getResId(
                                                owner.context,
                                                "id",
                                                "gamiplay_buoy_detail_window_giftcardcenter"))
                                .setVisibility(View.GONE);
                    }
                    if (!GamiConfig.getBuoyBbsEnabled(owner.context)) {
                        owner.detailView
                                .findViewById(
                                        ResourceUtil.getResId(
                                                owner.context,
                                                "id",
                                                "gamiplay_buoy_detail_window_bbs"))
                                .setVisibility(View.GONE);
                    }
                    if (!GamiConfig.getBuoyWebpayEnabled(owner.context)) {
                        owner.detailView
                                .findViewById(
                                        ResourceUtil.getResId(
                                                owner.context,
                                                "id",
                                                "gamiplay_buoy_detail_window_webpay"))
                                .setVisibility(View.GONE);
                    }

                    // A blank configured URL hides the entry, since its click handler needs that
                    // URL.
                    if (StringUtil.isBlank(GamiConfig
                            .getBuoyFacebookFansUrl(owner.context))) {
                        owner.detailView
                                .findViewById(
                                        ResourceUtil.getResId(
                                                owner.context,
                                                "id",
                                                "gamiplay_buoy_detail_window_fb_fans"))
                                .setVisibility(View.GONE);
                    }
                    if (StringUtil.isBlank(GamiConfig
                            .getBuoyPaypointUrl(owner.context))) {
                        owner.detailView
                                .findViewById(
                                        ResourceUtil.getResId(
                                                owner.context,
                                                "id",
                                                "gamiplay_buoy_detail_window_jpoint"))
                                .setVisibility(View.GONE);
                    }
                    if (!GamiConfig.getEnableannouncepage(owner.context)) {
                        owner.detailView
                                .findViewById(
                                        ResourceUtil.getResId(
                                                owner.context,
                                                "id",
                                                "gamiplay_buoy_detail_window_sys_notice"))
                                .setVisibility(View.GONE);
                    }
                    if (!GamiConfig.getIsOpenHelpCenter(owner.context)) {
                        owner.detailView
                                .findViewById(
                                        ResourceUtil.getResId(
                                                owner.context,
                                                "id",
                                                "gamiplay_buoy_detail_window_helpcenter"))
                                .setVisibility(View.GONE);
                    }
                    if (!GamiConfig.isLiveChatOpen(owner.context)) {
                        owner.detailView
                                .findViewById(
                                        ResourceUtil.getResId(
                                                owner.context,
                                                "id",
                                                "gamiplay_buoy_detail_window_livechat"))
                                .setVisibility(View.GONE);
                    }
                    if (!GamiConfig.isFBActivityOpen(owner.context)) {
                        owner.detailView
                                .findViewById(
                                        ResourceUtil.getResId(
                                                owner.context,
                                                "id",
                                                "gamiplay_buoy_detail_window_facebook_activity"))
                                .setVisibility(View.GONE);
                    }
                    if (!GamiConfig.isRebateOpen(owner.context)) {
                        owner.detailView
                                .findViewById(
                                        ResourceUtil.getResId(
                                                owner.context,
                                                "id",
                                                "gamiplay_buoy_detail_window_rebate"))
                                .setVisibility(View.GONE);
                    }
                    // Listeners are wired before the first placement, so the panel is clickable as
                    // soon as it appears.
                    setDetailBtnsListener();
                    addDetailToContainer();
                    LogUtil.d("OnCtrlViewTouchListener.showDetailView 2");
                }
            }
        }

        /**
         * Removes the panel's container window and clears both open flags. The flags are cleared
         * even when removal throws, so a later showDetailView tries again.
         */
        public final void hideDetailView() {
            if (detailVisible) {
                LinearLayout container = (LinearLayout) owner.detailView
                        .getParent();
                if (container != null) {
                    container.setVisibility(View.GONE);
                    try {
                        windowManager.removeViewImmediate(container);
                    } catch (Exception ex) {
                        LogUtil.d("Failed To Remove DetailView");
                    }
                }
                detailVisible = false;
                owner.detailShown = false;
            }
        }

        /**
         * Gives each panel entry a click handler that first hides the panel and then opens its
         * destination; entries hidden by config still get handlers. Every lookup assumes the entry
         * exists in the inflated layout.
         */
        private void setDetailBtnsListener() {
            LogUtil.d("OnCtrlViewTouchListener.setDetailBtnsListener 1");
            owner.detailView
                    .findViewById(
                            ResourceUtil.getResId(owner.context, "id",
                                    "gamiplay_buoy_detail_window_usercenter"))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public final void onClick(View v) {
                            hideDetailView();
                            // Only logged-in users reach the account page; others get a centred
                            // toast.
                            if (SdkCallbackManager.isLoggedIn()) {
                                GamiWebviewActivity.start(owner.context,
                                        "https://account.vendor.example/usercenter/mainpage", 0x0f99, true, null);
                            } else {
                                ToastUtil
                                        .showCenterLongToast(
                                                ResourceUtil
                                                        .getString2(
                                                                owner.context,
                                                                "gamiplay_buoy_should_login_first",
                                                                ""),
                                                owner.context);
                            }
                        }
                    });
            owner.detailView
                    .findViewById(
                            ResourceUtil.getResId(owner.context, "id",
                                    "gamiplay_buoy_detail_window_giftcardcenter"))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public final void onClick(View v) {
                            hideDetailView();
                            String cpId = ManifestMetaConfig.getInstance(
                                    owner.context).getCpIdRaw();
                            String gameId = ManifestMetaConfig.getInstance(
                                    owner.context).getGameIdRaw();
                            String packageName = owner.context.getPackageName();
                            // The IDs and package name are appended without URL encoding.
                            String url = "https://giftcenter.vendor.example/?cpid="
                                    + cpId + "&gameid=" + gameId + "&pn="
                                    + packageName;
                            GamiWebviewActivity.start(owner.context,
                                    url, 0x0f99, true, null);
                        }
                    });
            owner.detailView
                    .findViewById(
                            ResourceUtil.getResId(owner.context, "id",
                                    "gamiplay_buoy_detail_window_webpay"))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public final void onClick(View v) {
                            hideDetailView();
                            String cpId = ManifestMetaConfig.getInstance(
                                    owner.context).getCpIdRaw();
                            String gameId = ManifestMetaConfig.getInstance(
                                    owner.context).getGameIdRaw();
                            String redirectUrl = GamiConfig
                                    .getBuoyWebpayRedirectUrl(owner.context);
                            String packageName = owner.context.getPackageName();
                            String gn = owner.context.getApplicationInfo()
                                    .loadLabel(owner.context.getPackageManager())
                                    .toString();
                            String url = "https://pay.vendor.example/pay/payinfo?cpid="
                                    + cpId + "&gameid=" + gameId + "&pn="
                                    + packageName + "&gn=" + Uri.encode(gn);

                            // With a current role name, the payment page opens directly with
                            // server ID, role ID and the encoded role name. Without one, the user
                            // goes through the login page, which is given the configured pay URL
                            // as its redirect.
                            if (!StringUtil
                                    .isBlank(GamiAccountManager
                                            .getInstance(owner.context)
                                            .getCurrentRoleName(owner.context))) {
                                AccountInfo account = GamiAccountManager
                                        .getInstance(owner.context)
                                        .getCurrentAccount();
                                url = url + "&serverid="
                                        + GamiAccountManager.getInstance(
                                                owner.context).getCurrentServerID(
                                                owner.context)
                                        + "&roleId=" + account.getGameUid()
                                        + "&roleName="
                                        + Uri.encode(GamiAccountManager
                                                .getInstance(owner.context)
                                                .getCurrentRoleName(owner.context));
                                GamiWebviewActivity.start(owner.context,
                                        url, 0x0f99, false, null);
                                LogUtil.d("webpay.UrlStr=" + url);
                                return;
                            }
                            // The redirect target is URL-encoded so its own query string does not
                            // merge with the login URL's; if encoding failed, the raw configured
                            // value would remain.
                            try {
                                redirectUrl = URLEncoder.encode(
                                        GamiConfig
                                                .getBuoyWebpayRedirectUrl(owner.context),
                                        "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            url = "https://account.vendor.example/web/mloginAction?cpid="
                                    + cpId
                                    + "&gameid="
                                    + gameId
                                    + "&redirect=" + redirectUrl;

                            GamiWebviewActivity.start(owner.context,
                                    url, 0x0f03, true, null);
                        }
                    });
            owner.detailView
                    .findViewById(
                            ResourceUtil.getResId(owner.context, "id",
                                    "gamiplay_buoy_detail_window_fb_fans"))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public final void onClick(View v) {
                            hideDetailView();
                            // A non-empty "injectfblikeobj" debug setting sends this entry to the
                            // customer service page instead.
                            String debugConfig = GamiDebugConfig.getDebugConfig(
                                    owner.context, "injectfblikeobj", null);
                            if (!TextUtils.isEmpty(debugConfig)) {
                                CustomerServiceActivity.startWithProblem(
                                        owner.context, 3, "", "");
                            } else {
                                PackageInfo fbApp = PackageUtil
                                        .getInstalledPackageInfo(owner.context,
                                                "com.facebook.katana");
                                String url = GamiConfig
                                        .getBuoyFacebookFansUrl(owner.context);
                                // Without the Facebook app installed, the page opens in the in-app
                                // web view; otherwise a link built from the configured URL is
                                // handed to a VIEW intent.
                                if (fbApp == null) {
                                    GamiWebviewActivity.start(owner.context,
                                            url, 0x0f99, true, null);
                                } else {
                                    String fbUriString = "fb://facewebmodal/f?href="
                                            + url;
                                    Intent intent = new Intent("android.intent.action.VIEW",
                                            Uri.parse(fbUriString));
                                    // NEW_TASK is needed because owner.context is not guaranteed
                                    // to be an Activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    owner.context.startActivity(intent);
                                }
                            }
                        }
                    });

            owner.detailView
                    .findViewById(
                            ResourceUtil.getResId(owner.context, "id",
                                    "gamiplay_buoy_detail_window_jpoint"))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public final void onClick(View v) {
                            hideDetailView();
                            // The configured value is used as a package name for both the install
                            // check and the store lookup.
                            final String paypointPkgName = GamiConfig
                                    .getBuoyPaypointUrl(owner.context);

                            PackageInfo paypointApp = PackageUtil
                                    .getInstalledPackageInfo(owner.context,
                                            paypointPkgName);
                            // When the package is missing, the store page opens on the main
                            // thread; otherwise its launch intent is started, and nothing happens
                            // when there is none.
                            if (paypointApp == null) {
                                LogUtil.d("BuoyView.573");
                                ThreadUtil
                                        .runOnMainThread(new Runnable() {

                                            @Override
                                            public final void run() {
                                                MarketUtil.openMarket(
                                                        owner.context,
                                                        paypointPkgName,
                                                        "com.android.vending",
                                                        false);
                                            }

                                        });
                                LogUtil.d("BuoyView.583");
                            } else {
                                Intent goToMarket = IntentUtil
                                        .getLaunchIntent(owner.context,
                                                paypointPkgName);
                                if (goToMarket != null) {
                                    goToMarket
                                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    owner.context.getApplicationContext()
                                            .startActivity(goToMarket);
                                }
                            }
                        }
                    });

            owner.detailView
                    .findViewById(
                            ResourceUtil.getResId(owner.context, "id",
                                    "gamiplay_buoy_detail_window_sys_notice"))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public final void onClick(View v) {
                            hideDetailView();
                            // The notice opens on the activity PayFlow currently records, not on
                            // owner.context.
                            GamiSysNoticeActivity.show(PayFlow
                                    .currentActivity);
                        }

                    });

            owner.detailView
                    .findViewById(
                            ResourceUtil.getResId(owner.context, "id",
                                    "gamiplay_buoy_detail_window_bbs"))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public final void onClick(View v) {
                            hideDetailView();
                            String cpId = ManifestMetaConfig.getInstance(
                                    owner.context).getCpIdRaw();
                            String gameId = ManifestMetaConfig.getInstance(
                                    owner.context).getGameIdRaw();
                            String redirectUrl = GamiConfig
                                    .getBuoyBbsUrl(owner.context);
                            try {
                                // Same login-redirect pattern as the web pay entry, with the forum
                                // URL as the encoded redirect.
                                redirectUrl = URLEncoder.encode(
                                        GamiConfig
                                                .getBuoyBbsUrl(owner.context),
                                        "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            String url = "https://account.vendor.example/web/mloginAction?cpid="
                                    + cpId
                                    + "&gameid="
                                    + gameId
                                    + "&redirect=" + redirectUrl;

                            GamiWebviewActivity.start(owner.context,
                                    url, 0x0f99, true, null);
                        }
                    });

            owner.detailView
                    .findViewById(
                            ResourceUtil.getResId(owner.context, "id",
                                    "gamiplay_buoy_detail_window_helpcenter"))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public final void onClick(View v) {
                            hideDetailView();
                            CustomerServiceActivity.startWithProblem(
                                    owner.context, 1, "", "");
                        }

                    });

            owner.detailView
                    .findViewById(
                            ResourceUtil.getResId(owner.context, "id",
                                    "gamiplay_buoy_detail_window_rebate"))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public final void onClick(View v) {
                        	// The rebate count is zeroed and rebatePending cleared before
                        	// updateBadges, so the dots go away as the pending rebate dialog
                        	// reopens.
                        	BuoyView.resetRedPoint(owner.context, "gamiplay_buoy_detail_window_rebate");
                            hideDetailView();
                            RebateDialog.getInstance().reopenPending();
                            owner.rebatePending = false;
                            owner.updateBadges();
                        }
                    });

            owner.detailView
                    .findViewById(
                            ResourceUtil.getResId(owner.context, "id",
                                    "gamiplay_buoy_detail_window_livechat"))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public final void onClick(View v) {
                        	BuoyView.resetRedPoint(owner.context, "gamiplay_buoy_detail_window_livechat");
                            hideDetailView();
                            // Config chooses between a dialog and a web view for live chat.
                            if(GamiConfig.isLivechat_show_in_dialog(owner.context)){
                            	LiveChatLauncher.show(owner.context);
                            }else{
                            	GamiWebviewActivity.beginLiveChat(owner.context);
                            }
                        }
                    });
            owner.detailView
                    .findViewById(
                            ResourceUtil.getResId(owner.context, "id",
                                    "gamiplay_buoy_detail_window_facebook_activity"))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public final void onClick(View v) {
                        	BuoyView.resetRedPoint(owner.context, "gamiplay_buoy_detail_window_facebook_activity");
                            hideDetailView();
                            // Only an Activity context can host this page; with any other context
                            // the click just hides the panel.
                            if(owner.context instanceof Activity){
                            	FacebookActivityViewController.getInstance((Context)owner.context).show((Activity)owner.context);
                            }
                        }
                    });
            LogUtil.d("OnCtrlViewTouchListener.setDetailBtnsListener 1");
        }

        /**
         * Always returns true, consuming the whole gesture so down, move and up events all arrive
         * here.
         */
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            LogUtil.d("OnCtrlViewTouchListener.onTouch 1");
            int action = event.getAction();
            float curX = event.getX();
            float curY = event.getY();
            switch (action) {
            // 0 is ACTION_DOWN: remember the grip point and light the button at once.
            case 0: {
                downX = curX;
                downY = curY;
                transition.startTransition(1);
                break;
            }
            // 1 and 3 are ACTION_UP and ACTION_CANCEL; the highlight fades back over 5 seconds.
            case 1:
            case 3: {
                transition.reverseTransition(5 * 1000);
                if (moved) {
                    // Dropped in the dock zone: the button is removed as a user hide and, unless
                    // the user opted out, a centred tips dialog is shown.
                    if(owner.positioner.isDocked()){
                        owner.hideRequested = true;
                        owner.removeCtrlView();
                        if(!owner.isTipsDialogHidden()){
                            if(tipsDialogView == null){
                                tipsDialogView = ViewHelper
                                        .inflateView(
                                                owner.context,
                                                ResourceUtil
                                                        .getResId(
                                                                owner.context,
                                                                "layout",
                                                                "gamiplay_buoyview_hide_tips_dialog"),
                                                null);
                                final CheckBox cb = (CheckBox)tipsDialogView.findViewById(ResourceUtil
                                        .getResId(
                                                owner.context,
                                                "id",
                                                "gamiplay_buoyview_hide_tips_dialog_checkbox"));
                                Button btn = (Button)tipsDialogView.findViewById(ResourceUtil
                                        .getResId(
                                                owner.context,
                                                "id",
                                                "gamiplay_buoyview_hide_tips_dialog_btn"));
                                btn.setOnClickListener(new View.OnClickListener(){

                                    @Override
                                    public void onClick(View v) {
                                        // Checking the box stores the opt-out in prefs, so the
                                        // dialog stays away in later sessions.
                                        if(cb.isChecked()){
                                            owner.tipsDialogHidden = true;
                                            owner.prefs.edit().putBoolean("BuoyViewHidedTipsDialogHided", true).apply();
                                        }
                                        try{
                                            windowManager.removeView(tipsDialogView);
                                        }catch(Exception e){
                                            
                                        }
                                    }});
                            }
                            // Measures only when no size is known yet, so the centring below has
                            // real dimensions.
                            if(tipsDialogView.getMeasuredHeight() == 0 || tipsDialogView.getMeasuredWidth() == 0){
                                tipsDialogView.measure(0, 0);
                            }
                            int x = (screenSize[0]-tipsDialogView.getMeasuredWidth())/2;
                            int y = (screenSize[1]-tipsDialogView.getMeasuredHeight())/2;

                            // Parameters are built once, so later shows reuse the first centred
                            // position.
                            if(tipsParams == null){
                                tipsParams = newLayoutParams(x, y, tipsDialogView.getMeasuredWidth(), tipsDialogView.getMeasuredHeight());
                            }
                            try {
                                this.windowManager.addView(tipsDialogView,
                                        tipsParams);
                            }catch(Exception e){

                            }
                        }
                    }
                    // The positioner overlay is removed after every drag, docked or not, and its
                    // state is reset for the next drag.
                    try {
                        this.windowManager.removeView(owner.positioner.getView());
                    } catch (Exception e) {

                    }
                    owner.positioner.reset();
                    moved = false;
                    break;
                } else {
                    // A release without a drag is a tap and toggles the panel.
                    toggleDetailView();
                    break;
                }
            }
            // 2 is ACTION_MOVE. Offsets are measured from the grip point in the button's
            // coordinates; because the window moves with the finger, each applied step stays
            // relative to that grip.
            case 2: {
                int distanceX = (int) (curX - downX);
                int distanceY = (int) (curY - downY);
                // Moves apply at most every 20 ms and only when the squared offset reaches 20
                // squared. Example: dx 12 and dy 16 give 144 + 256 = 400, exactly 400, so the move
                // applies.
                if (System.currentTimeMillis() - lastMoveTime > 20) {
                    int distance = distanceX * distanceX + distanceY
                            * distanceY;
                    if (distance >= 20 * 20) {
                        // The first qualifying move adds the positioner's overlay at its own width
                        // and full screen height, and marks the gesture as a drag.
                        if (!moved) {
                            try {
                                int[] cts = owner.positioner.getSize();
                                this.windowManager.addView(
                                        owner.positioner.getView(),
                                        newLayoutParams(0, 0, cts[0],
                                                WindowManager.LayoutParams.MATCH_PARENT));
                            } catch (Exception e) {

                            }
                            moved = true;
                        }
                        ctrlParams.x = ctrlParams.x + distanceX;
                        ctrlParams.y = ctrlParams.y + distanceY;
                        this.windowManager.updateViewLayout(owner.ctrlView,
                                ctrlParams);
                        // The overlay's background shows whether the button now lies in the dock
                        // zone.
                        owner.positioner.applyBackground(owner.positioner.isInDockZone(owner.ctrlView, ctrlParams, screenSize));
                        lastMoveTime = System.currentTimeMillis();
                        // Dragging closes an open panel.
                        if (detailVisible) {
                            toggleDetailView();
                        }
                    }
                }
                break;
            }
            }
            LogUtil.d("OnCtrlViewTouchListener.onTouch 2");
            return true;
        }
    }

    /**
     * @return the tipsDialogHidden
     */
    public final boolean isTipsDialogHidden() {
        return tipsDialogHidden;
    }
}
