/*
 * Manages a floating control window and its detail panel, both added through the current
 * Activity's WindowManager. The control appears only while PayFlow.paying is set and GamiConfig
 * allows it. A shake pattern on the accelerometer's z axis toggles the control, dragging moves it,
 * dropping it onto a zone at the left edge hides it, and a tap toggles the panel. The flags
 * ctrlAdded, detailAdded, shakeTriggered and detailSuppressed gate each other: a hide by shake or
 * by drop keeps the control hidden until another shake. initWindow must run for an Activity before
 * any add or remove, since it sets context, windowManager, ctrlParams and touchListener.
 */
package com.lanvevex.paysdk.buoy.optimation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanvevex.common.device.DisplayUtil;
import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.ViewHelper;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.config.GamiConfig;
import com.jauker.widget.BadgeView;

public final class BuoyCtrlController implements SensorEventListener {
    private static boolean tipsShownDebug = false;

    private final SensorManager sensorManager;
    private final Sensor accelerometer;

    /**
     * Set by a shake or a drop that hides the control; while it is true showCtrlIfAllowed does
     * nothing, and only a later shake while the control is hidden clears it.
     */
    private boolean shakeTriggered = false;
    //	caution:	deciding if shakeTriggered 	uses ctrlAdded!!!!!!
    private WindowManager windowManager;
    /**
     * Becomes true after every addCtrlView call and false after every removal attempt, so it
     * tracks the calls made rather than what the window manager holds.
     */
    private boolean ctrlAdded = false;
    private boolean detailAdded = false;
    /**
     * When true, the control is neither shown nor re-added after a removal.
     */
    private boolean detailSuppressed = false;
    /**
     * Armed by a z reading above 7 and disarmed after each shake that fires.
     */
    private boolean shakeArmed = false;

    RelativeLayout ctrlLayout;
    ImageView logoView;
    HideTipsView stateHolder;
    LinearLayout detailContainer;
    private long lastShakeTime;
    private WindowManager.LayoutParams ctrlParams;
    BadgeView badge;
    View ctrlView;
    final SharedPreferences prefs;
    /**
     * Starts from the persisted preference and becomes true when the user ticks the checkbox in
     * the hide-tips dialog.
     */
    boolean tipsHidden;
    CtrlTouchListener touchListener;
    /**
     * When non-null, initWindow reuses it as the control's layout params instead of creating new
     * ones.
     */
    private static WindowManager.LayoutParams sharedParams = null;

    private Context context;
    static BuoyCtrlController instance = null;

    BuoyCtrlController(Activity activity) {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        prefs = activity.getSharedPreferences("gamiplay_status", Activity.MODE_PRIVATE);
        tipsHidden = prefs.getBoolean("BuoyViewHidedTipsDialogHided", false);

        // ensureView always inflates here, because ctrlView and detailContainer are still null in
        // the constructor.
        stateHolder = HideTipsView.getInstance(activity);
        ctrlView = ensureView(activity, ctrlView, "gamiplay_buoy_ctrl_window");
        ctrlView.setBackgroundColor(Color.TRANSPARENT);
        detailContainer = (LinearLayout) ensureView(activity, detailContainer, "gamiplay_buoy_detail_window_container");
        ctrlLayout = (RelativeLayout) ctrlView.findViewById(ResourceUtil.getResId(activity, "id", "gamiplay_buoy_ctrl_layout"));
        logoView = (ImageView) ctrlView.findViewById(ResourceUtil.getResId(activity, "id", "gamiplay_buoy_logo"));

        // initWindow runs last because it attaches the touch listener to ctrlView.
        initWindow(activity);
    }

    private static View ensureView(Context context, View view, String str) {
        if (view == null) {
            view = ViewHelper.inflateView(context,
                    ResourceUtil.getResId(context, "layout", str), null);
        } else if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private int[] computeClampedPosition(int screenWidth, int ctrlWidth) {
        // Clamps only x, to the range 0 to screenWidth minus ctrlWidth; y is returned unchanged.
        // Example: screenWidth 1080 and ctrlWidth 120 give a limit of 960, so x 1000 becomes 960
        // and x -30 becomes 0.
        int maxX = screenWidth - ctrlWidth;
        int[] clamped = new int[2];
        clamped[0] = ctrlParams.x;
        if (clamped[0] > maxX) clamped[0] = maxX;
        else if (clamped[0] < 0) clamped[0] = 0;
        clamped[1] = ctrlParams.y;
        return clamped;
    }

    private static WindowManager.LayoutParams createLayoutParams(int x, int y, int width, int height) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // FLAG_NOT_FOCUSABLE keeps key input with the window underneath; LEFT|TOP gravity makes x
        // and y offsets from the top-left corner.
        params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = x;
        params.y = y;
        // Values below -2 leave the default size; -1 and -2 are MATCH_PARENT and WRAP_CONTENT, and
        // larger values are pixel sizes.
        if (width >= -2) {
            params.width = width;
        }
        if (height >= -2) {
            params.height = height;
        }
        params.format = PixelFormat.TRANSLUCENT;
        return params;
    }

    private void removeCtrlView(boolean flag) {
        // Does nothing unless the control is marked as added, and the flag clears in finally even
        // if removal throws. With flag true and detail not suppressed, the control is added back
        // at once, and an open panel is closed and reopened, so both end up in the current
        // windowManager.
        if (ctrlAdded) {
            try {
                windowManager.removeViewImmediate(ctrlView);
            } catch (Exception e) {
                LogUtil.d("Failed To Remove mCtrlView");
            } finally {
                ctrlAdded = false;
            }

            if (flag && !detailSuppressed) {
                addCtrlView();
            }

            if (detailAdded) {
                touchListener.hideDetail();
                if (flag && !detailSuppressed) {
                    touchListener.showDetail();
                }
            }
        }
    }

    private void setBadgeVisible(boolean visible) {
        if (badge != null) {
            if (!visible) {
                badge.setVisibility(View.GONE);
            } else {
                badge.setVisibility(View.VISIBLE);
            }
        }
    }

    private void addCtrlView() {
        try {
            // Nothing is added when GamiConfig forbids the buoy, yet the finally block still marks
            // the control as added.
            if (GamiConfig.isBuoyview_can_show(context)) {
                windowManager.addView(ctrlView, ctrlParams);
                if (ctrlLayout != null) {
                    // The badge is built once, as a red dot at the top right of ctrlLayout sized
                    // by a dimension resource; after that only its visibility changes.
                    if (badge == null) {
                        badge = new BadgeView(context);
                        badge.setTargetView(ctrlLayout);
                        badge.setBackground(50, Color.parseColor("#FF0000"));
                        badge.setText("");
                        badge.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
                        badge.setWidth(ViewHelper.getDimenPixelSize(context, ResourceUtil.getResId(context, "dimen",
                                "gamiplay_buoy_redpoint_size_ctrl")));
                        badge.setHeight(ViewHelper.getDimenPixelSize(context, ResourceUtil.getResId(context, "dimen",
                                "gamiplay_buoy_redpoint_size_ctrl")));
                    }
                    setBadgeVisible(BuoyViewManager.getInstance().getViewState().detailController.checkRedPoint());
                }
            }


        } catch (Exception e) {
            LogUtil.d("Failed To Add mCtrlView");
        } finally {
            ctrlAdded = true;
        }
    }

    private int[] getScreenSize() {
        int width, height;
        // getSize needs API 13; older releases use getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = windowManager.getDefaultDisplay().getWidth();
            height = windowManager.getDefaultDisplay().getHeight();
        }
        return new int[]{width, height};
    }


    public final void hideCtrlView() {
        removeCtrlView(false);
    }

    public final void initWindow(Activity activity) {
        // Repeating the call with the current Activity does nothing; a new Activity gets its own
        // windowManager and a new touch listener bound to the current ctrlParams.
        if (activity != context) {
            context = activity;
            Log.e("BuoyCtrlController", "initWindowConfig at " + activity.getClass().getName());
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

            if (sharedParams != null) {
                ctrlParams = sharedParams;
            } else {
                // Without shared params, the control starts at x 0 and y equal to the screen
                // height, and wraps its content.
                ctrlParams = createLayoutParams(0, DisplayUtil.getScreenHeight(context), -2, -2);
            }

            touchListener = new CtrlTouchListener(windowManager, ctrlParams);
            ctrlView.setOnTouchListener(touchListener);
        }
    }

    public final void addDetailView(View detailView) {
        LogUtil.d("OnCtrlViewTouchListener.addToContainer 1");
        int[] screenSize = getScreenSize();
        int screenWidth = screenSize[0];
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogUtil.d("now the screen orient is landscape");
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            LogUtil.d("now the screen orient is portrait");
        }
        int ctrlW = ctrlView.getWidth();
        int ctrlH = ctrlView.getHeight();
        int[] clamp = computeClampedPosition(screenWidth, ctrlW);
        LogUtil.d("OnCtrlViewTouchListener.addToContainer 2");
        // A panel with no parent gets a freshly inflated container; otherwise its current parent,
        // cast to LinearLayout, is reused.
        if (detailView.getParent() == null) {
            LogUtil.d("OnCtrlViewTouchListener.addToContainer 21");
            detailContainer = (LinearLayout) ViewHelper.inflateView(context, ResourceUtil.getResId(context, "layout", "gamiplay_buoy_detail_window_container"), null);
            detailContainer.addView(detailView);
        } else {
            detailContainer = (LinearLayout) detailView.getParent();
        }

        LogUtil.d("OnCtrlViewTouchListener.addToContainer 3");
        // A measure spec of 0 is UNSPECIFIED, so the container reports its natural size.
        detailContainer.measure(0, 0);
        int detailW = detailContainer.getMeasuredWidth();
        // Half the height difference, subtracted from the control's y, centres the panel
        // vertically on the control.
        int ctrlShow = (detailContainer.getMeasuredHeight() - ctrlH) / 2;

        // The panel width is capped at the screen width minus the control's width.
        if (detailW > screenWidth - ctrlW) {
            detailW = screenWidth - ctrlW;
        }

        LogUtil.d("OnCtrlViewTouchListener.addToContainer 4");
        WindowManager.LayoutParams detailParams;
        // The control counts as on the right when its clamped x exceeds half the screen minus half
        // its width. Example: on a 1080 screen, a control 120 wide at x 900 exceeds 480, so a
        // 700-wide panel goes on the left at x 200. At x 100, a 900-wide panel has only 860 to the
        // right, so the control moves left by 40 to x 60 and the panel starts at 180.
        if (clamp[0] > screenWidth / 2 - ctrlW / 2) {
            LogUtil.d("OnCtrlViewTouchListener.addToContainer 41");
            if (detailW > clamp[0]) {
                ctrlParams.x += detailW - clamp[0];
                ctrlParams.y += 0;
                windowManager.updateViewLayout(ctrlView, ctrlParams);
            }
            clamp = computeClampedPosition(screenWidth, ctrlW);
            // Clamping again after the move gives the control's final x, so the panel's right edge
            // meets the control's left edge.
            detailParams = createLayoutParams(clamp[0] - detailW, clamp[1] - ctrlShow, detailW, -2);
            touchListener.dockRight = true;
        } else {
            LogUtil.d("OnCtrlViewTouchListener.addToContainer 41");
            if (detailW > screenWidth - (clamp[0] + ctrlW)) {
                ctrlParams.x -= detailW - (screenWidth - (clamp[0] + ctrlW));
                ctrlParams.y += 0;
                windowManager.updateViewLayout(ctrlView, ctrlParams);
            }
            clamp = computeClampedPosition(screenWidth, ctrlW);
            detailParams = createLayoutParams(clamp[0] + ctrlW, clamp[1] - ctrlShow, detailW, -2);
            touchListener.dockRight = false;
        }

        LogUtil.d("OnCtrlViewTouchListener.addToContainer 5");
        detailContainer.setVisibility(View.VISIBLE);
        try {
            // A failure to add is only logged; detailAdded still becomes true below.
            windowManager.addView(detailContainer, detailParams);
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        refreshBadge();
        detailAdded = true;
    }

    public final void setDetailSuppressed(boolean suppressed) {
        detailSuppressed = suppressed;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Registering at game rate feeds onSensorChanged; unregistering stops only this listener for
     * the accelerometer.
     */
    public final void registerSensor(boolean register) {
        if (register) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        } else {
            sensorManager.unregisterListener(this, accelerometer);
        }
    }

    /**
     * Sensor - 摇晃提起随手球
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        float[] values = event.values;
        // values[2] is acceleration along the z axis in m/s². A reading above 7 arms the gesture
        // and stamps its time; a reading below -7 fires it only if more than 200 ms have passed
        // since the last stamp. Example: +8 at 1000 ms arms it, -8 at 1150 ms is ignored, and -8
        // at 1250 ms fires.
        if (values[2] > 7F) {
            lastShakeTime = currentTime;
            shakeArmed = true;
        }
        if (currentTime - lastShakeTime > 200 && values[2] < -7F && shakeArmed) {
            // Firing hides a shown control and marks it as hidden by gesture, or clears that mark
            // and tries to show a hidden control.
            if (ctrlAdded) {
                shakeTriggered = true;
                removeCtrlView(false);
            } else {
                shakeTriggered = false;
                showCtrlIfAllowed();
            }
            shakeArmed = false;
        }

    }

    public final boolean isCtrlShown() {
        return ctrlAdded;
    }

    public final void showDetailIfNeeded() {
        if (ctrlAdded) {
            if (!detailAdded) {
                touchListener.showDetail();
            }
        }
    }

    public final boolean isTipsHidden() {
        return tipsHidden;
    }

    public final void resume() {
        showCtrlIfAllowed();
    }


    public final void showCtrlIfAllowed() {
        // Showing requires no gesture or drop hide in force, no suppression, PayFlow.paying set,
        // and the control not already marked as added.
        if (!shakeTriggered && !detailSuppressed) {
            if (PayFlow.paying) {
                if (!ctrlAdded) {
                    addCtrlView();
                    if (detailAdded) {
                        touchListener.showDetail();
                    }
                }
            }
        }
    }

    public final void refreshBadge() {
        // Badge visibility follows the detail controller's red point state; setBadgeVisible
        // ignores the call until addCtrlView has built the badge.
        setBadgeVisible(BuoyViewManager.getInstance().getViewState().detailController.checkRedPoint());
    }

    public final void hideCtrlAndDetail() {
        // Passes true, so the control and any open panel are removed and immediately added back
        // unless detail is suppressed.
        removeCtrlView(true);
    }

    final class CtrlTouchListener implements View.OnTouchListener {
        View detailTips;
        WindowManager windowManager;
        long lastMoveTime;
        float downX, downY;
        final TransitionDrawable logoTransition;
        final int transitionDuration = 5000;
        private WindowManager.LayoutParams tipsParams;

        public CtrlTouchListener(WindowManager windowManager, WindowManager.LayoutParams dragParams) {
            ImageView logoBg = (ImageView) ctrlView.findViewById(ResourceUtil.getResId(context, "id", "gamiplay_buoy_logo_bg"));
            // The logo background must be a TransitionDrawable, or this cast fails.
            logoTransition = (TransitionDrawable) logoBg.getDrawable();
            this.windowManager = windowManager;
            this.dragParams = dragParams;
            // Screen size is read once here, so centring and zone checks use the size at creation
            // time.
            screenSize = getScreenSize();
        }


        private void toggleDetail() {
            LogUtil.d("reverseDetailViewShowed Before: " + detailAdded);
            if (detailAdded) {
                hideDetail();
                detailAdded = false;
            } else {
                showDetail();
                detailAdded = true;
            }
            LogUtil.d("reverseDetailViewShowed After: " + detailAdded);
        }

        public final void showDetail() {
            if (!detailAdded) {
                BuoyViewState viewState = BuoyViewManager.getInstance().getViewState();
                Context currentAcitivity = context;
                // Delegates to the detail controller with the current Activity, then marks the
                // panel as shown.
                viewState.detailController.showDetailView(currentAcitivity);
                detailAdded = true;
            }
        }

        public final void hideDetail() {
            if (detailAdded) {
                // The window removed is the parent container of the controller's detailView; it is
                // hidden before removal, and the flag clears even if removal fails.
                View detailView = BuoyViewManager.getInstance().getViewState().detailController.detailView;
                if (detailView != null) {
                    LinearLayout detailContainer = (LinearLayout) detailView.getParent();
                    if (detailContainer != null) {
                        detailContainer.setVisibility(View.GONE);
                        try {
                            windowManager.removeViewImmediate(detailContainer);
                        } catch (Exception e) {
                            LogUtil.d("Failed To Remove DetailView");
                        }
                    }
                }
                detailAdded = false;
            }
        }


        private int[] screenSize;


        boolean dragging = false;


        /**
         * dockRight is true when the ctrl view sits on the right half and the detail view is placed to its left
         */
        boolean dockRight = false;

        private WindowManager.LayoutParams dragParams;

        @Override
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            LogUtil.d("OnCtrlViewTouchListener.onTouch 1");
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    float currX = motionEvent.getX();
                    float currY = motionEvent.getY();
                    // Stores the touch point in view coordinates; because the window follows the
                    // finger, each later move measures its offset from this fixed point.
                    downX = currX;
                    downY = currY;
                    // Starts the logo transition over 1 ms; touch up reverses it over
                    // transitionDuration, 5000 ms.
                    logoTransition.startTransition(1);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    int dx = (int) (motionEvent.getX() - downX);
                    int dy = (int) (motionEvent.getY() - downY);
                    long moveTime = System.currentTimeMillis();
                    // Moves are throttled to one per 20 ms and need a distance of at least 20 px.
                    // Example: dx 12 and dy 16 give 144 + 256 = 400, exactly 20 squared, so the
                    // window moves.
                    if (moveTime - lastMoveTime > 20 && dx * dx + dy * dy >= 20 * 20) {
                        // The first qualifying move adds the drop zone as a full-height window at
                        // the left edge, as wide as the state holder's tips size.
                        if (!dragging) {
                            try {
                                int[] size = stateHolder.getTipsSize();
                                windowManager.addView(stateHolder.getView(), createLayoutParams(0, 0, size[0], -1));
                            } catch (Exception e) {
                            }
                            dragging = true;
                        }
                        dragParams.x += dx;
                        dragParams.y += dy;
                        windowManager.updateViewLayout(ctrlView, dragParams);
                        // On every move, passes to the state holder whether the control now lies
                        // in the zone.
                        stateHolder.setCrossed(stateHolder.isInArea(ctrlView, dragParams, screenSize));
                        lastMoveTime = System.currentTimeMillis();
                        // An open panel is closed as soon as a drag moves the control.
                        if (detailAdded) {
                            toggleDetail();
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    logoTransition.reverseTransition(transitionDuration);
                    if (dragging) {
                        // When the state holder reports the control over the zone, the control
                        // stays hidden until a later shake, and the tips dialog appears unless the
                        // user opted out.
                        if (stateHolder.isHovered()) {
                            shakeTriggered = true;
                            hideCtrlView();
                            if (!isTipsHidden()) {
                                if (detailTips == null) {
                                    detailTips = ViewHelper.inflateView(context, ResourceUtil.getResId(context, "layout", "gamiplay_buoyview_hide_tips_dialog"), null);
                                    final CheckBox checkBox = (CheckBox) detailTips.findViewById(ResourceUtil.getResId(context, "id", "gamiplay_buoyview_hide_tips_dialog_checkbox"));
                                    Button yesButton = (Button) detailTips.findViewById(ResourceUtil.getResId(context, "id", "gamiplay_buoyview_hide_tips_dialog_btn"));
                                    yesButton.setOnClickListener(new View.OnClickListener() {
                                        public final void onClick(View v) {
                                            // Ticking the checkbox persists the opt-out under the
                                            // key that BuoyService also reads.
                                            if (checkBox.isChecked()) {
                                                tipsHidden = true;
                                                prefs.edit().putBoolean("BuoyViewHidedTipsDialogHided", true).apply();
                                            }
                                            try {
                                                windowManager.removeView(detailTips);
                                            } catch (Exception ex) {
                                            }
                                        }
                                    });
                                }

                                // Measured with unspecified specs so the dialog can be centred on
                                // screen.
                                if (detailTips.getMeasuredHeight() == 0 || detailTips.getMeasuredWidth() == 0) {
                                    detailTips.measure(0, 0);
                                }
                                int x = (screenSize[0] - detailTips.getMeasuredWidth()) / 2;
                                int y = (screenSize[1] - detailTips.getMeasuredHeight()) / 2;
                                // The params are made once, from the first measured size and the
                                // stored screen size.
                                if (tipsParams == null) {
                                    tipsParams = createLayoutParams(x, y, detailTips.getMeasuredWidth(), detailTips.getMeasuredHeight());
                                }
                                try {
                                    windowManager.addView(detailTips, tipsParams);
                                } catch (Exception e) {
                                }
                            }
                        }
                        // The drop zone is removed and reset after every drag, docked or not.
                        try {
                            windowManager.removeView(stateHolder.getView());
                        } catch (Exception e) {
                        }
                        stateHolder.reset();
                        dragging = false;
                    } else {
                        // A touch that never became a drag counts as a tap and toggles the panel.
                        toggleDetail();
                    }
                    break;
                }
            }
            LogUtil.d("OnCtrlViewTouchListener.onTouch 2");
            // Returning true consumes every touch event on the control.
            return true;
        }
    }
}
