/*
 * Shows screens as full-window dialogs instead of real activities. PopupWindow creates the given
 * subclass by reflection, binds it to one shared static dialog, inflates the base layout, and lets
 * the subclass fill it through initView and setContentLayout. Every screen shares the same static
 * state: the current screen, the dialog, a loading flag that blocks new popups, a stop flag that
 * doInterrupt sets and resume clears, and a hide flag that removeView and resumeView toggle under
 * one lock. Finish dismisses the dialog and drops it, so the next popup builds a fresh one.
 */
package com.lanvevex.paysdk.acitivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanvevex.common.IPublic;
import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.ViewHelper;
import com.lanvevex.paysdk.buoy.BuoyView2;
import com.lanvevex.paysdk.buoy.optimation.BuoyViewManager;

public abstract class BaseActivity implements IPublic {
	/**
	 * showLoadingView sets and clears this; while it is true, PopupWindow ignores every request,
	 * whichever screen raised it.
	 */
	private static boolean mIsLoading = false;

	private static BaseActivity mActivity;

	/**
	 * While this is true, PopupWindow returns without showing anything.
	 */
	static volatile boolean STOP_FLAG = false;

	/**
	 * When this is true, PopupWindow dismisses the dialog right after building it, so screens
	 * opened while hidden stay off screen until resumeView shows the dialog again.
	 */
	static volatile Boolean REMOVE_VIEW_FLAG = false;

	private static final Object REMOVE_VIEW_LOCK = new Object();

	/**
	 * Its window detach is forwarded to the screen that is current at that moment, which may not
	 * be the one passed at construction.
	 */
	public static final class ActivityDialog extends AlertDialog {
		public ActivityDialog(Context context, BaseActivity activity) {
			super(context);
			if (context instanceof Activity)
				setOwnerActivity((Activity) context);
			// PopupWindow also updates mActivity when it reuses the dialog for a new screen.
			mActivity = activity;
		}

		@Override
		public final void onDetachedFromWindow() {
			if (mActivity != null)
				mActivity.onDetachedFromWindow();
		}

	}

	/**
	 * The shared dialog calls this hook when its window detaches; it does nothing by default and
	 * subclasses may override it.
	 */
	public void onDetachedFromWindow() {
	}

	/**
	 * All screens share this one dialog; PopupWindow replaces it when the owner context changes,
	 * and Finish clears it.
	 */
	private static ActivityDialog sAlertDialog = null;

	public static boolean hasExist(Class clazz) {
		return false;
	}

	public static void PopupWindow(Context context, Class clazz) {
		PopupWindow(context, clazz, "default");
	}

	// dialog窗口核心实现
	public static void PopupWindow(Context context, Class clazz, String dialog) {
		try {
			if (mIsLoading) {
				return;
			} else if (STOP_FLAG) {
				return;
			}
			// Holding the lock keeps this build-and-show sequence from interleaving with
			// removeView or resumeView, so the REMOVE_VIEW_FLAG check at the end matches the
			// dialog state.
			synchronized (REMOVE_VIEW_LOCK) {
				// clazz must be a BaseActivity subclass with an accessible no-argument
				// constructor; otherwise the exception is caught and logged below and nothing is
				// shown.
				BaseActivity activity = (BaseActivity) clazz.newInstance();
				activity.setContext(context);
				// The dialog is reused across calls until Finish clears it or the context changes.
				if (sAlertDialog == null || sAlertDialog.getOwnerActivity() != context) {
					// A dialog owned by another context is dismissed before it is replaced, so
					// only one stays on screen.
					if (sAlertDialog != null && sAlertDialog.isShowing())
						sAlertDialog.dismiss();
					sAlertDialog = new ActivityDialog(context, activity);
				}
				mActivity = activity;
				activity.setDialog(sAlertDialog);
				sAlertDialog.setCancelable(false);
				sAlertDialog.show();

				// context must be an Activity here; any other context throws ClassCastException,
				// which is caught and logged while the dialog is already showing.
				BuoyViewManager.getInstance().showIfNeeded(((Activity) context));
				if (BuoyView2.enabled) {
					BuoyView2.attachToActivity((Activity) context);
				}

				// This inflates the base layout and runs the subclass initView before the view is
				// placed into the dialog window below.
				activity.generateMainView();

				// -1 is MATCH_PARENT for both width and height.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				WindowManager.LayoutParams wdparams = sAlertDialog.getWindow()
						.getAttributes();
				wdparams.dimAmount = 0.85f;
				sAlertDialog.getWindow().setAttributes(wdparams);
				sAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);// 调暗背景
				// Without FLAG_FULLSCREEN the status bar stays visible above the dialog.
				if (!BuoyViewManager.isForceShow()) {
					sAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
				sAlertDialog.getWindow().setContentView(activity.getMainView(), params);
				sAlertDialog.getWindow().setLayout(-1, -1);
				// Clearing these flags lets the dialog window take focus and bring up the soft
				// keyboard for input fields; the keyboard is then requested as visible on open.
				sAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				sAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				if (REMOVE_VIEW_FLAG)
					sAlertDialog.dismiss();
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public static void resume() {
		STOP_FLAG = false;
	}

	/**
	 * Blocks further popups and finishes the current screen; popups stay blocked until resume is
	 * called.
	 */
	public static void doInterrupt() {
		STOP_FLAG = true;
		if (mActivity != null) {
			mActivity.Finish();
		}
	}

	/**
	 * The dialog is hidden but its reference is kept, so resumeView can show it again.
	 */
	public static void removeView() {
		synchronized (REMOVE_VIEW_LOCK) {
			if (sAlertDialog != null)
				sAlertDialog.dismiss();
			REMOVE_VIEW_FLAG = true;
		}
	}

	public static void resumeView() {
		synchronized (REMOVE_VIEW_LOCK) {
			if (sAlertDialog != null) {
				// The keyboard stays hidden when the dialog is shown again, unlike the visible
				// state set when a screen first opens.
				sAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				sAlertDialog.show();
			}
			REMOVE_VIEW_FLAG = false;
		}

	}

	RelativeLayout mBase;

	ViewGroup mBaseLoadingLayout;

	RelativeLayout mContentLayout;

	Context mContext;

	View mMainView;

	ActivityDialog mDialog;

	/**
	 * The loading state is cleared first so PopupWindow is not blocked afterwards, then the shared
	 * dialog is dropped so the next PopupWindow creates a new one; nothing happens if no dialog
	 * exists.
	 */
	public void Finish() {
		if (sAlertDialog != null) {
			showLoadingView(false, "");
			if (sAlertDialog.isShowing()) {
				sAlertDialog.dismiss();
			}
			sAlertDialog = null;
		}
	}

	/**
	 * Only dismisses; unlike Finish, it keeps the shared dialog for reuse by the next PopupWindow
	 * call.
	 */
	protected void dismiss() {
		if (mDialog != null)
			mDialog.dismiss();
	}

	/**
	 * Views are looked up by resource name; the loading overlay starts hidden, and initView runs
	 * last so subclasses can already use mContentLayout.
	 */
	public void generateMainView() {
		mMainView = ViewHelper.inflateView(getContext(), ResourceUtil
				.getResId(getContext(), "layout", "gamiplay_base"), null);
		mBase = (RelativeLayout) mMainView.findViewById(ResourceUtil
				.getResId(getContext(), "id", "gamiplay_base"));
		mContentLayout = (RelativeLayout) mMainView
				.findViewById(ResourceUtil.getResId(getContext(), "id",
						"gamiplay_base_content"));
		mBaseLoadingLayout = (ViewGroup) mMainView.findViewById(ResourceUtil
				.getResId(getContext(), "id", "gamiplay_loading_progress_ly"));
		mBaseLoadingLayout.setVisibility(View.GONE);
		initView();
	}

	public Context getContext() {
		return mContext;
	}

	public static BaseActivity getBaseActivity() {
		return mActivity;
	}

	public View getMainView() {
		return mMainView;
	}

	/**
	 * A placeholder text naming the requested resource is passed as the default value.
	 */
	public String getStringByName(String name) {
		return ResourceUtil.getString2(getContext(), name, "没有[" + name
						+ "]资源");
	}

	public static void shutdownGamiDialog() {
	}

	public static boolean isLoadingViewVisible() {
		try {
			return mIsLoading;
		} catch (Throwable e) {
		}
		return false;
	}

	public abstract void initView();

	protected void setContentLayout(int resId) {
		setContentLayout(resId, true);
	}

	/**
	 * Any previous content is replaced by the inflated layout, which fills the content area when
	 * fullscreen is true and wraps its content otherwise; the loading overlay is raised afterwards
	 * so it stays above the new content.
	 */
	protected void setContentLayout(int resId, boolean fullscreen) {
		try {
			View view = ViewHelper.inflateView(getContext(), resId, null);
			mContentLayout.removeAllViews();
			if (fullscreen)
				mContentLayout.addView(view, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			else
				mContentLayout.addView(view, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		} catch (Throwable e) {
			LogUtil.e(e);
		}
		mBaseLoadingLayout.bringToFront();
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public void setDialog(ActivityDialog dialog) {
		mDialog = dialog;
	}

	/**
	 * The static loading flag changes too, so while any screen shows its overlay, PopupWindow
	 * ignores new requests; errors, such as calling this before generateMainView, are swallowed.
	 */
	public void showLoadingView(boolean show, String text) {
		try {
			if (show) {
				mBaseLoadingLayout.bringToFront();
				mBaseLoadingLayout.setVisibility(View.VISIBLE);
				mIsLoading = true;
			} else {
				mBaseLoadingLayout.setVisibility(View.GONE);
				mIsLoading = false;
			}
		} catch (Throwable e) {
		}
	}

	public void toast(String msg) {
		Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
		// 17 is Gravity.CENTER, which places the toast in the middle of the screen.
		toast.setGravity(17, 0, 0);
		toast.show();
	}

	public void toastL(String msg) {
		Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_LONG);
		toast.setGravity(17, 0, 0);
		toast.show();
	}
}
