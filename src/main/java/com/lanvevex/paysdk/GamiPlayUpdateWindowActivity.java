/*
 * Drives an update prompt whose state lives in static fields shared by the static API and the
 * activity instance. popupUpdateChoiceBox stores the context and listener, opens this window only
 * when popupUpdateWindow is set, and then dispatches on the update type. No update reports
 * onNoUpdate; a forced or optional update either calls onUpdateNow directly when popups are off or
 * switches the ViewFlipper to the matching box. setupViews finds the flipper and renders whichever
 * index is current, and each render switches the child, looks up that box's widgets and rebinds
 * the buttons.
 */
package com.lanvevex.paysdk;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.acitivity.BaseActivity;

/**
 * 检测更新时显示的窗口
 * 
 */
public class GamiPlayUpdateWindowActivity extends BaseActivity {
	/**
	 * Index of the flipper child to show; the WINDOW_INDEX constants below must match the order of
	 * the children in the layout.
	 */
	static int mWindowIndex = 0;
	static ViewFlipper mViewFlipper;
	private static Context mContext;
	private static ProgressBar mShowProgress;// 下载进度条
	private static Button mUpdateRightnowBtn;
	private static Button mUpdateLaterBtn;
	private static UpdateChoiceListener updateChoice;// 更新选择监听
	/**
	 * Off by default, so unless a caller turns it on no window opens and both update types go
	 * straight to onUpdateNow.
	 */
	private static boolean popupUpdateWindow = false;
	private static final int WINDOW_INDEX_UPDATE_OPTION = 0; // 可选更新
	private static final int WINDOW_INDEX_UPDATE_FORCE = 1; // 强制更新
	private static final int WINDOW_INDEX_UPDATE_UPDATING = 2; // 更新中

	public interface UpdateChoiceListener {
		public void onUpdateNow();// 立即更新
		public void onUpdateLater();// 稍后更新
		public void onNoUpdate();// 不需要更新
	}

	/**
	 * 切换视图
	 */
	static void changeView() {
		// Animates and switches only when a different child is showing, so rendering the same box
		// again has no transition.
		if (mViewFlipper.getDisplayedChild() != mWindowIndex) {
			ViewHelper.setInAnimation(mContext, mViewFlipper, ResourceUtil.getResId(mContext, "anim", "gamiplay_slide_up_in"));
			ViewHelper.setOutAnimation(mContext, mViewFlipper, ResourceUtil.getResId(mContext, "anim", "gamiplay_slide_down_out"));
			mViewFlipper.setDisplayedChild(mWindowIndex);
		}
	}

	/**
	 * 可选更新选择框
	 */
	static void gotoUpdateOptionBox() {
		mWindowIndex = WINDOW_INDEX_UPDATE_OPTION;
		renderView();
	}

	/**
	 * 强制更新选择框
	 */
	static void gotoUpdateForceBox() {
		mWindowIndex = WINDOW_INDEX_UPDATE_FORCE;
		renderView();
	}

	/**
	 * 正在更新进度条显示
	 */
	static void gotoUpdatingBox() {
		mWindowIndex = WINDOW_INDEX_UPDATE_UPDATING;
		renderView();
	}

	static void initViews() {
		// Widgets are looked up in the child that changeView just displayed, which is why
		// renderView calls changeView first.
		final View innerView = mViewFlipper.getCurrentView();
		switch (mWindowIndex) {
		case WINDOW_INDEX_UPDATE_OPTION:
			initUpdateOptionBox(innerView);
			break;
		case WINDOW_INDEX_UPDATE_FORCE:
			initUpdateForceBox(innerView);
			break;
		case WINDOW_INDEX_UPDATE_UPDATING:
			initUpdatingBox(innerView);
			break;
		}
		initListener();

	}

	/**
	 * 更新选项框
	 */
	static void initUpdateOptionBox(View view) {
		mUpdateRightnowBtn = (Button) view.findViewById(ResourceUtil.getResId(mContext, "id", "gamiplay_updateRightnow"));
		mUpdateLaterBtn = (Button) view.findViewById(ResourceUtil.getResId(mContext, "id", "gamiplay_updateLater"));
	}

	/**
	 * 强制更新选项框
	 */
	static void initUpdateForceBox(View view) {
		mUpdateRightnowBtn = (Button) view.findViewById(ResourceUtil.getResId(mContext, "id", "gamiplay_updateRightnow"));
	}

	/**
	 * 正在更新进度条
	 */
	static void initUpdatingBox(View view) {
		mShowProgress = (ProgressBar) view.findViewById(ResourceUtil.getResId(mContext, "id", "gamiplay_update_progressbar"));
	}

	/**
	 * 按钮添加监听
	 */
	private static void initListener() {
		if (mUpdateRightnowBtn != null) {
			mUpdateRightnowBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// After the listener is notified, switching to the updating box finds the
					// progress bar that setProgress drives.
					updateChoice.onUpdateNow();// 立即更新
					gotoUpdatingBox();// 进入下载显示状态
				}
			});
		}
		if (mUpdateLaterBtn != null) {
			mUpdateLaterBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateChoice.onUpdateLater();// 稍后更新
				}
			});
		}
	}

	@Override
	public void initView() {
		try {
			setupViews();
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	protected void setupViews() {
		final View innerView = getMainView();
		setContentLayout(ResourceUtil.getResId(getContext(), "layout", "gamiplay_update_window"));
		mViewFlipper = (ViewFlipper) innerView.findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_init_window_viewfilper"));
		renderView();
	}

	static void renderView() {
		changeView();
		initViews();
	}

	/**
	 * 
	 * 更新类型：不需要更新、强制更新、可选更新.
	 * 
	 */
	public static final class UpdateType {

		/**
		 * These type codes 1 to 3 are separate from the flipper indices 0 to 2;
		 * showUpdateWindowByType maps between them.
		 */
		public static final int NO_UPDATE = 1;// 提示不需要更新
		public static final int FORCE_UPDATE = 2;// 强制更新
		public static final int OPTIONAL_UPDATE = 3;// 可选更新

		private static final int[] ALL_TYPES = new int[] { NO_UPDATE, FORCE_UPDATE, OPTIONAL_UPDATE };

		protected UpdateType() {

		}
	}

	/**
	 * @param type
	 *            申明以上三种类型
	 */
	static void showUpdateWindowByType(final int type) {
		// Type values other than the three constants are ignored.
		if (type == UpdateType.NO_UPDATE) { // 不需要更新
			updateChoice.onNoUpdate();
		} else if (type == UpdateType.FORCE_UPDATE) { // 强制更新
			if (!popupUpdateWindow) {
				updateChoice.onUpdateNow();// 不显示弹出框时直接更新
			} else {
				gotoUpdateForceBox();
			}
		} else if (type == UpdateType.OPTIONAL_UPDATE) { // 可选更新
			if (!popupUpdateWindow) {
				updateChoice.onUpdateNow();// 不显示弹出框时直接更新
			} else {
				gotoUpdateOptionBox();
			}
		}
	}

	public static boolean isPopupUpdateWindow() {
		return popupUpdateWindow;
	}

	public static void setPopupUpdateWindow(final boolean popupUpdateWindow) {
		GamiPlayUpdateWindowActivity.popupUpdateWindow = popupUpdateWindow;
	}

	public static void setProgress(final int percent) {
		// Progress values are dropped until the updating box has been rendered and its bar found.
		if (mShowProgress != null) {
			mShowProgress.setProgress(percent);
		}
	}

	/**
	 * 弹出自动更新选择框
	 * 
	 */
	public static void popupUpdateChoiceBox(final Context context, final int updateType, final UpdateChoiceListener listener) {
		// Context and listener must be set before showUpdateWindowByType runs, because it and the
		// button handlers use them.
		mContext = context;
		updateChoice = listener;
		if (popupUpdateWindow) {
			PopupWindow(mContext, GamiPlayUpdateWindowActivity.class);
		}
		showUpdateWindowByType(updateType);
	}
}
