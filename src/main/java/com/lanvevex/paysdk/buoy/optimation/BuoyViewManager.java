/*
 * Coordinator for the floating buoy: it owns the control controller, the detail controller and the
 * BuoyViewState linking them, and forwards show, hide and refresh requests to the control
 * controller. init must run once with an Activity before getInstance, which throws until then.
 * init also registers a lifecycle listener that sets up the window, turns the sensor on and shows
 * the control on resume, and undoes the sensor and visibility on pause. Activity classes passed to
 * ignoreActivity are skipped by those hooks and the show helpers.
 */
package com.lanvevex.paysdk.buoy.optimation;

import android.app.Activity;
import android.content.Context;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.download.LifecycleDispatcher;
import com.lanvevex.paysdk.download.LifecycleListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class BuoyViewManager {
    /**
     * Gate checked by getInstance; init sets it before calling getInstance.
     */
    static Boolean initialized = false;
    private static boolean forceShow = false;
    BuoyCtrlController floatView = null;
    BuoyDetailController detailController = null;
    private BuoyViewState viewState = new BuoyViewState();
    /**
     * Holds Activity classes, not instances, so ignoring one instance ignores every instance of
     * that class.
     */
    private List ignoredActivities = new ArrayList();

    public static BuoyViewManager getInstance() {
        if (initialized.booleanValue()) {
            return InstanceHolder.instance;
        }
        throw new RuntimeException("BuoyViewManager should init first");
    }

    public static void init(final Activity activity) {
        synchronized (initialized) {
            if (!initialized.booleanValue()) {
                // Must come before getInstance below, which throws while this is still false.
                initialized = true;
                final BuoyViewManager buoyViewManager = getInstance();
                buoyViewManager.floatView = new BuoyCtrlController(activity);
                buoyViewManager.detailController = new BuoyDetailController();
                buoyViewManager.viewState.floatView = buoyViewManager.floatView;
                buoyViewManager.viewState.detailController = buoyViewManager.detailController;
                LifecycleDispatcher.register(new LifecycleListener() {
                    @Override
                    public final void onResume2(Context context) {
                        // Non-Activity contexts always pass; only Activities get a window set up,
                        // so initWindow is limited to them.
                        if (!(context instanceof Activity) || buoyViewManager.shouldShow((Activity) context)) {
                            if (context instanceof Activity) {
                                buoyViewManager.floatView.initWindow((Activity) context);
                            }
                            buoyViewManager.floatView.registerSensor(true);
                            buoyViewManager.floatView.showCtrlIfAllowed();
                        }
                    }

                    @Override
                    public final void onPause2(Context context) {
                        // Same filter as onResume2, so the sensor registered there is released and
                        // the control hidden for the same contexts.
                        if (!(context instanceof Activity) || buoyViewManager.shouldShow((Activity) context)) {
                            buoyViewManager.floatView.registerSensor(false);
                            buoyViewManager.floatView.hideCtrlView();
                        }
                    }

                    @Override
                    public final void onStop(Context context) {
                    }

                    @Override
                    public final void onDestroy(Context context) {
                    }
                });
            }
        }
    }

    public static void setForceShow(boolean z) {
        forceShow = z;
    }

    public static boolean isForceShow() {
        return forceShow;
    }

    public final BaseBuoyItem getItem(String str) {
        // Returns null before the detail controller has built its item map, and also for any key
        // absent from it.
        Map map = this.detailController.itemMap;
        if (map == null) {
            return null;
        }
        return (BaseBuoyItem) map.get(str);
    }

    private boolean shouldShow(Context context) {
        return !this.ignoredActivities.contains(context.getClass());
    }

    public final void showIfNeeded(Context context) {
        // Hides both control and detail panel only while PayFlow.paying is set and the context's
        // class is not ignored.
        if (shouldShow(context) && PayFlow.paying) {
            this.floatView.hideCtrlAndDetail();
        }
    }

    public final void show() {
        // Marks the detail panel suppressed before hiding the control; hide() clears the flag and
        // calls resume.
        this.floatView.setDetailSuppressed(true);
        this.floatView.hideCtrlView();
    }

    public final void ignoreActivity(Activity activity) {
        if (shouldShow(activity)) {
            // The shouldShow check keeps duplicate classes out of the list.
            this.ignoredActivities.add(activity.getClass());
        }
    }

    public final void onShowFinished(Context context) {
        if (shouldShow(context)) {
            this.floatView.showCtrlIfAllowed();
            LogUtil.d("showBuoyView finish at " + context.getClass().getName());
        }
    }

    public final void hide() {
        this.floatView.setDetailSuppressed(false);
        this.floatView.resume();
    }

    public final void autoExpandIfNeeded(Context context) {
        // Expands only when the control is currently shown and the auto-expand setting for this
        // context is on.
        if (this.floatView != null && this.floatView.isCtrlShown() && GamiConfig.getBuoyAutoexpand(context)) {
            this.floatView.showDetailIfNeeded();
        }
    }

    public final void refreshItems() {
        this.floatView.touchListener.hideDetail();
    }

    public final void refreshItemConfigs(Context context) {
        this.detailController.refreshItemConfig(context);
    }

    public final void onDestroy() {
        this.floatView.refreshBadge();
    }

    public final BuoyViewState getViewState() {
        return this.viewState;
    }

    static final class InstanceHolder {
        static BuoyViewManager instance = new BuoyViewManager();
    }
}
