/*
 * Shows a draggable floating button over the host activity through the WindowManager, and a
 * horizontally scrolling menu panel that opens beside it when the button is tapped. A touch
 * listener moves the button, decides which side the panel opens on, and hides the button when it
 * is dropped in the dock zone. The accelerometer callback hides or restores the button when the
 * device is flipped. Unread counts kept in the "buoy_red_point" preferences drive the badges. The
 * outer object and its inner listener share one window manager, context and set of view fields, so
 * attachToActivity must rebind both whenever the activity changes.
 */
package com.lanvevex.paysdk.buoy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.lanvevex.common.GamiDebugConfig;
import com.lanvevex.common.device.DisplayUtil;
import com.lanvevex.common.device.IntentUtil;
import com.lanvevex.common.device.MarketUtil;
import com.lanvevex.common.device.PackageUtil;
import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.device.ToastUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.CustomerServiceActivity;
import com.lanvevex.paysdk.GamiSysNoticeActivity;
import com.lanvevex.paysdk.GamiWebviewActivity;
import com.lanvevex.paysdk.ViewHelper;
import com.lanvevex.paysdk.appstate.PayFlow;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.config.ManifestMetaConfig;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.view.BorderHorizontalScrollView;
import com.jauker.widget.BadgeView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public final class BuoyView2 implements SensorEventListener, BorderHorizontalScrollView.ScrollEdgeListener {
	/**
	 * Single shared object; attachToActivity does nothing while it is still null.
	 */
	private static BuoyView2 instance;
	private static boolean tipsDialogShown = false;
	public static boolean enabled = false;
	private static LayoutParams sLayoutParams;

	/**
	 * Builds non-focusable, top-left anchored overlay parameters at (x, y). A size is applied only
	 * when it is at least WRAP_CONTENT (-2), so WRAP_CONTENT, MATCH_PARENT or a pixel size is
	 * accepted; anything lower keeps the constructor's default.
	 */
	static LayoutParams createLayoutParams(int x, int y, int width, int height) {
		LayoutParams params = new LayoutParams();
		params.type = LayoutParams.TYPE_APPLICATION;
		params.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = x;
		params.y = y;
		if (width >= LayoutParams.WRAP_CONTENT) {
			params.width = width;
		}
		if (height >= LayoutParams.WRAP_CONTENT) {
			params.height = height;
		}
		params.format = PixelFormat.TRANSLUCENT;
		return params;
	}

	/**
	 * Points the shared object and its touch listener at the new activity's window manager, then
	 * removes and re-adds the button (and the panel, if it was open) so they appear in the new
	 * window.
	 */
	public static void attachToActivity(Activity activity) {
		if (instance != null) {
			instance.context = activity;
			instance.windowManager = activity.getWindowManager();
			if (instance.touchListener != null) {
				instance.touchListener.windowManager = instance.windowManager;
			}
			removeCtrlView(instance, true);
		}
	}

	/**
	 * Sets one unread counter to zero with a synchronous commit, so the next panel opening reads
	 * the cleared value.
	 */
	public static void clearRedPoint(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences("buoy_red_point", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit =prefs.edit();
		edit.putInt(key, 0);
		edit.commit();
	}

	private LayoutParams ctrlLayoutParams;
	private void addCtrlView() {
		try {
			windowManager.addView(ctrlView, ctrlLayoutParams);
		} catch (Exception e) {
			LogUtil.d("Failed To Add mCtrlView");
		} finally {
			ctrlViewAdded = true;
		}
	}

	/**
	 * Does nothing unless the button is currently marked as added. With needAdd true, the button
	 * is re-added, and an open panel is closed and reopened so its position is computed again
	 * against the new window. touchListener is used without a null check, so it must be set before
	 * the button is ever added.
	 */
	private static void removeCtrlView(BuoyView2 view, boolean needAdd) {
		if (view.ctrlViewAdded) {
			try {
				view.windowManager.removeViewImmediate(view.ctrlView);
			} catch (Exception e) {
				LogUtil.d("Failed To Remove mCtrlView");
			} finally {
				view.ctrlViewAdded = false;
			}
			if (needAdd) {
				view.addCtrlView();
			}
			if (view.touchListener.detailVisible) {
				view.touchListener.hideDetailView();
				if (needAdd) {
					view.touchListener.showDetailView();
				}
			}
		}
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	/**
	 * Wall-clock time of the last face-up accelerometer reading, used to space out the flip
	 * gesture.
	 */
	private long lastHighAccelTime;
	private boolean wasHighAccel;
	private boolean pendingHide;
	/**
	 * Handles touches on the floating button and owns the panel's open and closed state; it
	 * reaches the outer view state through buoyView.
	 */
	final class CtrlViewTouchListener implements View.OnTouchListener {
		private int[] screenSize;
		float downX;
		float downY;
		boolean dragging;
		boolean detailOnRight;
		private LayoutParams ctrlParams;
		private LayoutParams hideTipsParams;
		WindowManager windowManager;
		boolean detailVisible;
		View hideTipsView;
		TransitionDrawable background;
		long lastMoveTime;
		BuoyView2 buoyView;

		/**
		 * Clamps the button's x to the range 0 to screenWidth - viewWidth and passes y through
		 * unchanged. For example, with a 1080 px screen and a 120 px button, x = 1000 becomes 960
		 * and x = -30 becomes 0.
		 */
		private int[] computeClampedPos(int screenWidth, int viewWidth) {
			int maxX = screenWidth - viewWidth;
			int[] position = new int[2];
			position[0] = buoyView.ctrlLayoutParams.x;
			if (position[0] > maxX) {
				position[0] = maxX;
			} else if (position[0] < 0) {
				position[0] = 0;
			}
			position[1] = buoyView.ctrlLayoutParams.y;
			return position;
		}

		/**
		 * The user's intent is recorded in detailExpanded so that a flip-to-show can reopen the
		 * panel later.
		 */
		private void toggleDetailView() {
			LogUtil.d("reverseDetailViewShowed Before: " + detailVisible);
			if (detailVisible) {
				hideDetailView();
				buoyView.detailExpanded = false;
			} else {
				showDetailView();
				buoyView.detailExpanded = true;
			}
			LogUtil.d("reverseDetailViewShowed After: " + detailVisible);
		}

		/**
		 * Places the panel beside the button and refreshes its badges. The panel is measured
		 * unconstrained, its width is capped to the room beside the button, and it is centred
		 * vertically on the button.
		 */
		private void addDetailToContainer() {
			LogUtil.d("OnCtrlViewTouchListener.addToContainer 1");
			int width = DisplayUtil.getScreenWidth(buoyView.context);
			int widthCtrl = buoyView.ctrlView.getWidth();
			int heightCtrl = buoyView.ctrlView.getHeight();
			int[] position = computeClampedPos(width, widthCtrl);
			LogUtil.d("OnCtrlViewTouchListener.addToContainer 2");
			// After the first opening, hideDetailView leaves detailView inside its old container,
			// so that container is reused instead of inflating another.
			if (buoyView.detailView.getParent() == null) {
				LogUtil.d("OnCtrlViewTouchListener.addToContainer 21");
				buoyView.detailContainer = (LinearLayout) ViewHelper.inflateView(buoyView.context, ResourceUtil.getResId(buoyView.context, "layout", "gamiplay_buoy_detail_window_container"),null);
				buoyView.detailContainer.addView(buoyView.detailView);
			} else {
				buoyView.detailContainer = (LinearLayout) buoyView.detailView.getParent();
			}
			LogUtil.d("OnCtrlViewTouchListener.addToContainer 3");
			buoyView.detailContainer.measure(0, 0);
			int wLayout = buoyView.detailContainer.getMeasuredWidth();
			// Offset that centres the panel on the button: with a 200 px panel and an 80 px
			// button, top is 60, so the panel starts 60 px above the button.
			int top = (buoyView.detailContainer.getMeasuredHeight() - heightCtrl) / 2;
		    // 以防宽度超过屏幕
			if (wLayout > width - widthCtrl) {
				wLayout = width - widthCtrl;
			}
			LogUtil.d("OnCtrlViewTouchListener.addToContainer 4");
			LayoutParams detailParams;
		    // 按钮靠近显示边
			if (position[0] > width / 2 - widthCtrl / 2) {
				LogUtil.d("OnCtrlViewTouchListener.addToContainer 41");
		        // 以防宽度超过离显示边的距离
				if (wLayout > position[0]) {
					ctrlParams.x += (wLayout - position[0]);
					ctrlParams.y += 0;
					windowManager.updateViewLayout(buoyView.ctrlView, ctrlParams);
				}
				position = computeClampedPos(width, widthCtrl);
				detailParams = createLayoutParams(position[0] - wLayout, position[1] - top, wLayout, LayoutParams.WRAP_CONTENT);
				detailOnRight = true;
			} else {
				LogUtil.d("OnCtrlViewTouchListener.addToContainer 41");
		        // 以防宽度超过离显示边的距离
				if (wLayout > width - (position[0] + widthCtrl)) {
					ctrlParams.x -= wLayout - (width - (position[0] + widthCtrl));
					ctrlParams.y += 0;
					windowManager.updateViewLayout(buoyView.ctrlView, ctrlParams);
				}
				position = computeClampedPos(width, widthCtrl);
				detailParams = createLayoutParams(widthCtrl + position[0], position[1] - top, wLayout, LayoutParams.WRAP_CONTENT);
				detailOnRight = false;
			}
			LogUtil.d("OnCtrlViewTouchListener.addToContainer 5");
			buoyView.detailContainer.setVisibility(View.VISIBLE);
			try {
				windowManager.addView(buoyView.detailContainer, detailParams);
			} catch (Exception e) {
				LogUtil.d(e.getMessage());
			}

			// The badge is reattached and reset to hidden on every opening; the counter loop below
			// then decides whether it shows.
			if (buoyView.detailView != null) {
				if (buoyView.liveChatBadge == null) {
					buoyView.liveChatBadge = new BadgeView(buoyView.context);
				}

				buoyView.liveChatBadge.setTargetView(buoyView.detailView.findViewById(ResourceUtil.getResId(buoyView.context, "id", "gamiplay_buoy_detail_window_livechat")));
				buoyView.liveChatBadge.setBackground(50, Color.parseColor("#FF0000"));
				buoyView.liveChatBadge.setTextSize(7.0f);
				buoyView.liveChatBadge.setPadding(0, 0, 0, 0);
				buoyView.liveChatBadge.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
				buoyView.liveChatBadge.setWidth(ViewHelper.getDimenPixelSize(buoyView.context, ResourceUtil.getResId(buoyView.context, "dimen", "gamiplay_buoy_redpoint_size_detail_gm")));
				buoyView.liveChatBadge.setHeight(ViewHelper.getDimenPixelSize(buoyView.context, ResourceUtil.getResId(buoyView.context, "dimen", "gamiplay_buoy_redpoint_size_detail_gm")));
				buoyView.liveChatBadge.setVisibility(View.GONE);
			}

			LogUtil.d("OnCtrlViewTouchListener.addToContainer 6");
			SharedPreferences preferences = buoyView.context.getSharedPreferences("buoy_red_point", Context.MODE_PRIVATE);
			boolean showAll = false;
			// Each stored value is parsed as an integer, so every entry in this preferences file
			// must hold an integer value. Any non-zero count turns on the total badge. A count is
			// written to the badge selected by key, which defaults to the live chat badge.
			for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
				int count = Integer.parseInt(String.valueOf(entry.getValue()));
				if (count != 0) {
					showAll = true;
				}
				String key = entry.getKey();
				BadgeView badge = buoyView.liveChatBadge;
				switch (key) {
					case "live_chat":
						badge = buoyView.liveChatBadge;
						break;
				}
				if (badge != null) {
					if (count == 0) {
						badge.setVisibility(View.GONE);
					} else {
						badge.setText(String.valueOf(count));
						badge.setVisibility(View.VISIBLE);
					}
				}
			}				
			if (buoyView.totalBadge != null) {
				if (!showAll) {
					buoyView.totalBadge.setVisibility(View.GONE);
				} else {
					buoyView.totalBadge.setVisibility(View.VISIBLE);
				}
			}
			detailVisible = true;
		}

		/**
		 * Inflates the panel only on first use. Entries disabled in GamiConfig are hidden and
		 * click handlers are attached at that point only, so later config changes do not affect an
		 * already inflated panel. Any later call just re-adds it.
		 */
		public final void showDetailView() {
			if (!detailVisible) {
				if (buoyView.detailView != null) {
					addDetailToContainer();
				} else {
					LogUtil.d("OnCtrlViewTouchListener.showDetailView 1");
					buoyView.detailView = ViewHelper.inflateView(buoyView.context, ResourceUtil.getResId(buoyView.context, "layout", "gamiplay_buoy_detail_window"),null);
					buoyView.detailView.setBackgroundColor(0);
					if (buoyView.scrollView == null) {
						buoyView.scrollView = (BorderHorizontalScrollView) buoyView.detailView.findViewById(ResourceUtil.getResId(buoyView.context, "id", "gamiplay_buoy_detail_window_horiscrollview"));
					}
					buoyView.scrollView.setScrollListener(buoyView);
					if (!GamiConfig.getBuoyGiftcardcenterEnabled(buoyView.context)) {
						buoyView.detailView.findViewById(ResourceUtil.getResId(buoyView.context, "id", "gamiplay_buoy_detail_window_giftcardcenter")).setVisibility(View.GONE);
					}
					if (!GamiConfig.getBuoyBbsEnabled(buoyView.context)) {
						buoyView.detailView.findViewById(ResourceUtil.getResId(buoyView.context, "id", "gamiplay_buoy_detail_window_bbs")).setVisibility(View.GONE);
					}
					if (!GamiConfig.getBuoyWebpayEnabled(buoyView.context)) {
						buoyView.detailView.findViewById(ResourceUtil.getResId(buoyView.context, "id", "gamiplay_buoy_detail_window_webpay")).setVisibility(View.GONE);
					}
					if (StringUtil.isBlank(GamiConfig.getBuoyFacebookFansUrl(buoyView.context))) {
						buoyView.detailView.findViewById(ResourceUtil.getResId(buoyView.context, "id", "gamiplay_buoy_detail_window_fb_fans")).setVisibility(View.GONE);
					}
					if (StringUtil.isBlank(GamiConfig.getBuoyPaypointUrl(buoyView.context))) {
						buoyView.detailView.findViewById(ResourceUtil.getResId(buoyView.context, "id", "gamiplay_buoy_detail_window_jpoint")).setVisibility(View.GONE);
					}
					if (!GamiConfig.getEnableannouncepage(buoyView.context)) {
						buoyView.detailView.findViewById(ResourceUtil.getResId(buoyView.context, "id", "gamiplay_buoy_detail_window_sys_notice")).setVisibility(View.GONE);
					}
					if (!GamiConfig.getIsOpenHelpCenter(buoyView.context)) {
						buoyView.detailView.findViewById(ResourceUtil.getResId(buoyView.context, "id", "gamiplay_buoy_detail_window_helpcenter")).setVisibility(View.GONE);
					}
					if (!GamiConfig.isLiveChatOpen(buoyView.context)) {
						buoyView.detailView.findViewById(ResourceUtil.getResId(buoyView.context, "id", "gamiplay_buoy_detail_window_livechat")).setVisibility(View.GONE);
					}


					setDetailBtnsListener(SdkCallbackManager.appContext);
					addDetailToContainer();
					LogUtil.d("OnCtrlViewTouchListener.showDetailView 2");
				}
			}
		}

		/**
		 * Every handler closes the panel first. Activities are started from the application
		 * context, which is why the hand-built intents carry FLAG_ACTIVITY_NEW_TASK.
		 */
		private void setDetailBtnsListener(final Context appContext) {
			LogUtil.d("OnCtrlViewTouchListener.setDetailBtnsListener 1");
			buoyView.detailView.findViewById(ResourceUtil.getResId(appContext, "id", "gamiplay_buoy_detail_window_usercenter")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buoyView.touchListener.hideDetailView();
					// The user centre opens only for a logged-in user; otherwise a centred toast
					// asks the user to log in.
					if (SdkCallbackManager.isLoggedIn()) {
						GamiWebviewActivity.start(appContext, "https://account.sdkvendor.example/usercenter/mainpage", 3993, true, null);
					} else {
						ToastUtil.showCenterLongToast(ResourceUtil.getString2(appContext, "gamiplay_buoy_should_login_first", ""), buoyView.context);
					}
				}
			});
			buoyView.detailView.findViewById(ResourceUtil.getResId(appContext, "id", "gamiplay_buoy_detail_window_giftcardcenter")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buoyView.touchListener.hideDetailView();
					String str = ManifestMetaConfig.getInstance(appContext).getCpIdRaw();
					String gameId = ManifestMetaConfig.getInstance(appContext).getGameIdRaw();
					String pn = appContext.getPackageName();
					String url = "https://giftcenter.sdkvendor.example/?cpid=" + str + "&gameid=" + gameId + "&pn=" + pn;
					GamiWebviewActivity.start(appContext, url, 3993, true, null);
				}
			});
			buoyView.detailView.findViewById(ResourceUtil.getResId(appContext, "id", "gamiplay_buoy_detail_window_webpay")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buoyView.touchListener.hideDetailView();
					String cpId = ManifestMetaConfig.getInstance(appContext).getCpIdRaw();
					String gameId = ManifestMetaConfig.getInstance(appContext).getGameIdRaw();
					String redirectUrl = GamiConfig.getBuoyWebpayRedirectUrl(appContext);
					// If encoding fails, redirectUrl keeps the raw configured value assigned just
					// above.
					try {
						redirectUrl = URLEncoder.encode(GamiConfig.getBuoyWebpayRedirectUrl(appContext), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					String url = "https://account.sdkvendor.example/web/mloginAction?cpid=" + cpId + "&gameid=" + gameId + "&redirect=" + redirectUrl;
					GamiWebviewActivity.start(appContext, url, 3843, true, null);
				}
			});
			buoyView.detailView.findViewById(ResourceUtil.getResId(appContext, "id", "gamiplay_buoy_detail_window_fb_fans")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buoyView.touchListener.hideDetailView();
					// A non-empty debug setting sends the tap to customer service instead of the
					// fan page.
					if (!TextUtils.isEmpty(GamiDebugConfig.getDebugConfig(appContext, "injectfblikeobj", null))) {
						CustomerServiceActivity.startWithProblem(appContext, 3, "", "");
					} else {
						PackageInfo mPackageInfo = PackageUtil.getInstalledPackageInfo(appContext, "com.facebook.katana");
						String fanPageUrl = GamiConfig.getBuoyFacebookFansUrl(appContext);
						if (mPackageInfo == null) {
							GamiWebviewActivity.start(appContext, fanPageUrl, 3993, true, null);
						} else {
							Intent i = new Intent("android.intent.action.VIEW", Uri.parse("fb://facewebmodal/f?href=" + fanPageUrl));
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							appContext.startActivity(i);
						}
					}
				}
			});
			buoyView.detailView.findViewById(ResourceUtil.getResId(appContext, "id", "gamiplay_buoy_detail_window_jpoint")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buoyView.touchListener.hideDetailView();
						String url = GamiConfig.getBuoyPaypointUrl(appContext);
						// The configured value is looked up as an installed package. If it is
						// absent, the market page is opened on the main thread; if it is present,
						// its launch intent is started, provided one exists.
						PackageInfo mPackageInfo = PackageUtil.getInstalledPackageInfo(appContext, url);
					if (mPackageInfo == null) {
						LogUtil.d("BuoyView.573");
						ThreadUtil.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								MarketUtil.openMarket(appContext, url,"com.android.vending", false);
							}
						});
						LogUtil.d("BuoyView.583");
					} else {
						Intent intent = IntentUtil.getLaunchIntent(appContext, url);
						if (intent != null) {
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							appContext.getApplicationContext().startActivity(intent);
						}
					}
				}
			});
			buoyView.detailView.findViewById(ResourceUtil.getResId(appContext, "id", "gamiplay_buoy_detail_window_sys_notice")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buoyView.touchListener.hideDetailView();
					// Shown on PayFlow.currentActivity rather than on appContext.
					GamiSysNoticeActivity.show(PayFlow.currentActivity);
				}
			});
			buoyView.detailView.findViewById(ResourceUtil.getResId(appContext, "id", "gamiplay_buoy_detail_window_bbs")).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					buoyView.touchListener.hideDetailView();
					String str = ManifestMetaConfig.getInstance(appContext).getCpIdRaw();
					String gameId = ManifestMetaConfig.getInstance(appContext).getGameIdRaw();
					String redirectUrl = GamiConfig.getBuoyBbsUrl(appContext);
					try {
						redirectUrl = URLEncoder.encode(GamiConfig.getBuoyBbsUrl(appContext), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					String url = "https://account.sdkvendor.example/web/mloginAction?cpid=" + str + "&gameid=" + gameId + "&redirect=" + redirectUrl;
					GamiWebviewActivity.start(appContext, url, 3993, true, null);
				}
			});
			buoyView.detailView.findViewById(ResourceUtil.getResId(appContext, "id", "gamiplay_buoy_detail_window_helpcenter")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buoyView.touchListener.hideDetailView();
					CustomerServiceActivity.startWithProblem(appContext, 1, "", "");
				}
			});
			buoyView.detailView.findViewById(ResourceUtil.getResId(appContext, "id", "gamiplay_buoy_detail_window_livechat")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The counter is cleared before chat opens, so the badge is gone the next time
					// the panel opens.
					clearRedPoint(appContext, "live_chat");
					buoyView.touchListener.hideDetailView();
					CustomerServiceActivity.startWithProblem(appContext, 2, "", "");
				}
			});
			LogUtil.d("OnCtrlViewTouchListener.setDetailBtnsListener 1");
		}

		/**
		 * Removes the whole container window but keeps detailView inside it, so
		 * addDetailToContainer can reuse the container through getParent.
		 */
		public final void hideDetailView() {
			if (detailVisible) {
				LinearLayout parentView = (LinearLayout) buoyView.detailView.getParent();
				if (parentView != null) {
					parentView.setVisibility(View.GONE);
					try {
						windowManager.removeViewImmediate(parentView);
					} catch (Exception e) {
						LogUtil.d("Failed To Remove DetailView");
					}
				}
				detailVisible = false;
			}
		}

		/**
		 * Every event is consumed (returns true). A tap toggles the panel, while a move of 20 px
		 * or more becomes a drag.
		 */
		@Override
		public final boolean onTouch(View view, MotionEvent event) {
			LogUtil.d("OnCtrlViewTouchListener.onTouch 1");
			int action = event.getAction();
			float x = event.getX();
			float touchY = event.getY();
			switch (action) {
				default:
					break;
				case MotionEvent.ACTION_DOWN:
					downX = x;
					downY = touchY;
					// A 1 ms transition switches the background almost at once on press; on
					// release it fades back over 5000 ms.
					background.startTransition(1);
					break;
				case MotionEvent.ACTION_MOVE:
					int moveX = (int) (x - downX);
					int moveY = (int) (touchY - downY);
					// Moves are processed at most once every 20 ms, and only when the finger is at
					// least 20 px (400 = 20²) from where it went down in the view. For example, an
					// offset of (12, 16) gives 144 + 256 = 400 and passes.
					if (System.currentTimeMillis() - lastMoveTime > 20 && moveX * moveX + moveY * moveY >= 400) {
						// The dragger overlay is added once per drag, as a full-height strip as
						// wide as the dragger reports. dragging is set even if adding fails, so
						// this is not retried during the same drag.
						if (!dragging) {
							try {
								int[] ss = buoyView.dragger.getSize();
								windowManager.addView(buoyView.dragger.getView(), createLayoutParams(0, 0, ss[0], LayoutParams.MATCH_PARENT));
							} catch (Exception e) {
							}
							dragging = true;
						}
						ctrlParams.x += moveX;
						ctrlParams.y += moveY;
						windowManager.updateViewLayout(buoyView.ctrlView, ctrlParams);
						// The dragger's background changes to show whether releasing now would
						// hide the button.
						boolean docked = buoyView.dragger.isInDockZone(buoyView.ctrlView, ctrlParams, screenSize);
						buoyView.dragger.applyBackground(docked);
						lastMoveTime = System.currentTimeMillis();
						// Dragging closes an open panel and clears detailExpanded, so a flip will
						// not reopen it.
						if (detailVisible) {
							toggleDetailView();
						}
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					background.reverseTransition(5000);
					if (!dragging) {
						toggleDetailView();
					} else {
						// Dropping in the dock zone hides the button and sets pendingHide. Unless
						// the user has opted out, a tip dialog is then shown, centred on screen.
						if (buoyView.dragger.isDocked()) {
							buoyView.pendingHide = true;
							removeCtrlView(buoyView, false);
							if (!buoyView.isTipsDismissed()) {
								if (hideTipsView == null) {
									hideTipsView = ViewHelper.inflateView(buoyView.context, ResourceUtil.getResId(buoyView.context, "layout", "gamiplay_buoyview_hide_tips_dialog"),null);
									final CheckBox hideTipsCheckbox = (CheckBox) hideTipsView.findViewById(ResourceUtil.getResId(buoyView.context, "id", "gamiplay_buoyview_hide_tips_dialog_checkbox"));
									Button dismiss = (Button) hideTipsView.findViewById(ResourceUtil.getResId(buoyView.context, "id", "gamiplay_buoyview_hide_tips_dialog_btn"));
									dismiss.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (hideTipsCheckbox.isChecked()) {
												// Opting out is kept both in memory and in
												// preferences, so it holds across sessions.
												buoyView.tipsDismissed = true;
												buoyView.prefs.edit().putBoolean("BuoyViewHidedTipsDialogHided", true).apply();
											}
											try {
												windowManager.removeView(hideTipsView);
											} catch (Exception ignored) {

											}
										}
									});
								}
								// The dialog is measured only once, so its size is known before it
								// is centred.
								if (hideTipsView.getMeasuredHeight() == 0 || hideTipsView.getMeasuredWidth() == 0) {
									hideTipsView.measure(0, 0);
								}
								int x1 = (screenSize[0] - hideTipsView.getMeasuredWidth()) / 2;
								int y = (screenSize[1] - hideTipsView.getMeasuredHeight()) / 2;
								// The position is fixed at first creation and reused for later
								// showings.
								if (hideTipsParams == null) {
									hideTipsParams = createLayoutParams(x1, y, hideTipsView.getMeasuredWidth(), hideTipsView.getMeasuredHeight());
								}
								try {
									windowManager.addView(hideTipsView, hideTipsParams);
								} catch (Exception ignored) {
								}
							}
						}
						// The dragger overlay is removed and reset after every drag, docked or
						// not.
						try {
							windowManager.removeView(buoyView.dragger.getView());
						} catch (Exception ignored) {
						}
						buoyView.dragger.reset();
						this.dragging = false;
					}
					break;
			}
			LogUtil.d("OnCtrlViewTouchListener.onTouch 2");
			return true;
		}
	}

	/**
	 * Window wrapper around detailView; it is replaced when a fresh one is inflated.
	 */
	LinearLayout detailContainer;
	View detailView;

	BorderHorizontalScrollView scrollView;

	BadgeView totalBadge;
	BadgeView liveChatBadge;
	private WindowManager windowManager;
	Context context;
	View ctrlView;
	BuoyStateView dragger;
	/**
	 * True after addCtrlView and false after removeCtrlView; the sensor toggle and removal both
	 * depend on it.
	 */
	private boolean ctrlViewAdded;
	/**
	 * Whether the user last left the panel open, so that re-showing the button restores it.
	 */
	private boolean detailExpanded;
	SharedPreferences prefs;
	boolean tipsDismissed;
	CtrlViewTouchListener touchListener;
	/**
	 * values[2] is the z-axis reading. A reading above 7 marks the device face up. Reading z = 9.6
	 * at t = 1000 ms and then z = -9.5 at t = 1300 ms toggles the button, because 300 > 200.
	 * Continued face-up readings keep pushing the window forward.
	 */
	@Override
	public final void onSensorChanged(SensorEvent event) {
		long timestamp = System.currentTimeMillis();
		float[] values = event.values;
		if (values[2] > 7) {
			lastHighAccelTime = timestamp;
			wasHighAccel = true;
		}
        // Device flipped from face up to face down: toggle the buoy
		if (timestamp - lastHighAccelTime > 200 && values[2] < -7 && wasHighAccel) {
			if (ctrlViewAdded) {
				pendingHide = true;
				removeCtrlView(BuoyView2.this, false);
			} else {
				pendingHide = false;
				if (!pendingHide) {
					if (!ctrlViewAdded) {
						addCtrlView();
						if (detailExpanded) {
							touchListener.showDetailView();
						}
					}
				}
			}
			// Clearing the flag means each toggle needs a new face-up reading first.
			wasHighAccel = false;
		}
	}
	/**
	 * Read by the touch listener before it shows the tip dialog.
	 */
	public final boolean isTipsDismissed() {
		return tipsDismissed;
	}
}
