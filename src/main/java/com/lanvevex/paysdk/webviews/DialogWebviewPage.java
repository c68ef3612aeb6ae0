/*
 * Shows a GamiWebviewPage in a window added directly through the WindowManager, without an
 * Activity, sized from the screen and dimmed behind. createLayout wraps the page in a framed
 * layout that captures the back key and starts loading the constructor's URL. show builds that
 * layout on the main thread and adds it as a window, and close, or the back key on the first
 * history page, removes it. As WebPageHost it lets the page close it and keeps a cancelable flag;
 * load and title requests sent through the host are ignored.
 */
package com.lanvevex.paysdk.webviews;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.air.dynamic.DynamicManager;
import com.air.jsbridge.WebPageView;
import com.lanvevex.common.device.DisplayUtil;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.DynamicAPK;
import com.lanvevex.paysdk.webviews.host.WebPageHost;
import com.lanvevex.paysdk.webviews.js.Base_Webview_Js_Interface;
import com.lanvevex.paysdk.webviews.js.Js_Interface;

/**
 * 以悬浮窗形式展示网页的弹窗.<br/>
 */
public final class DialogWebviewPage implements WebPageHost, View.OnClickListener {
	GamiWebviewPage webPage;
	Context context;
	WindowManager windowManager;
	/**
	 * The current window content; show and prepare replace it each time they call createLayout,
	 * and close and the back key remove whichever one is current.
	 */
	ViewGroup pageView;
	boolean cancelable = true;
	String url = null;
	ImageView closeButton;

	public DialogWebviewPage(Context context,String url) {
		this.context = context;
		this.url = url;
	}

	/**
	 * Builds the layout on the main thread without adding it to any window; show later assigns
	 * pageView again from its own createLayout call.
	 */
	public final void prepare() {
		LogUtil.d("GLCWebviewPage.readyShow.1");
		ThreadUtil.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				windowManager = (WindowManager) context
						.getApplicationContext().getSystemService(
								Context.WINDOW_SERVICE);
				pageView = createLayout();
			}

		});
		LogUtil.d("GLCWebviewPage.readyShow.2");
	}

	public final void show() {
		LogUtil.d("GLCWebviewPage.show.1");
		ThreadUtil.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					windowManager = (WindowManager) context
							.getApplicationContext().getSystemService(
									Context.WINDOW_SERVICE);
					pageView = createLayout();
					// 初始化悬浮窗参数.
					final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
					// TYPE_PHONE places the window above application windows without an Activity
					// token; the platform ties this type to the system-alert-window permission.
					wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
					wmParams.format = PixelFormat.TRANSLUCENT;
					wmParams.dimAmount = 0.7F;
					// DIM_BEHIND together with dimAmount 0.7 darkens whatever is behind.
					// FLAG_NOT_FOCUSABLE is not set, so the window takes key focus, which lets the
					// back key reach BackKeyLayout.
					wmParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
							| WindowManager.LayoutParams.FLAG_DIM_BEHIND;
					wmParams.gravity = Gravity.CENTER;
					wmParams.x = 0;
					wmParams.y = 0;
					int orientation = DynamicAPK.getResources(context)
							.getConfiguration().orientation;
					// 5dp on each side: at density 3 that is 15px, so a 1080px-wide portrait
					// screen gives a 1050px-wide window.
					int padding = (int) (5 * DisplayUtil.getDensity(context));
					if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						wmParams.width = DisplayUtil.getScreenWidth(context) - padding * 2;
						wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
					} else {
						// In any orientation other than portrait, the width is computed from
						// getScreenHeight instead of getScreenWidth.
						wmParams.width = DisplayUtil.getScreenHeight(context) - padding * 2;
						wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
					}
					wmParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					// Adding a view that is already attached to a window would throw, so the add
					// is skipped when pageView already has a parent.
					if (pageView.getParent() == null) {
						windowManager.addView(pageView, wmParams);
					}
				} catch (Throwable e) {
					// Any failure is logged and no window appears; the caller is not told.
					LogUtil.e(e);
				}
			}
		});
		LogUtil.d("GLCWebviewPage.show.2");
	}

	/**
	 * Builds BackKeyLayout, then a white RelativeLayout inside it, then the page layout, and calls
	 * loadUrl at once, so loading begins before the layout is attached to a window.
	 */
	final ViewGroup createLayout() {
		LogUtil.d("GLCWMWebView.initWebView 1");
		// 获取密度.
		float density = DisplayUtil.getDensity(context);
		// 创建部分值的内联变量.
		int padding = 0 ;
		int leftMargin = 20;
		int topMargin = 20;
		// 创建最外层对象.
		final LinearLayout mainLayout = new BackKeyLayout(
				context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setBackgroundResource(android.R.drawable.alert_dark_frame);
		// 20dp margins become pixels here: at density 2 that gives 40px on every side.
		leftMargin = (int) (leftMargin * density);
		topMargin = (int) (topMargin * density);
		params.setMargins(leftMargin, topMargin, leftMargin, topMargin);
		mainLayout.setLayoutParams(params);
		// 创建承载网页的RelativeLayout
		final RelativeLayout mainRel = new RelativeLayout(context);
		// 创建RelativeLayout的布局参数.
		RelativeLayout.LayoutParams mainRelParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		padding = (int) (density * 0);
		// 为RelativeLayout设置padding
		mainRel.setPadding(padding, padding, padding, padding);
		// 为RelativeLayout添加子对象.
		mainLayout.addView(mainRel, mainRelParams);
		// 为RelativeLayout设置背景颜色.
		mainRel.setBackgroundColor(Color.WHITE);
		// The bridge object comes from DynamicManager, looked up by the Base_Webview_Js_Interface
		// class name, and is cast to Js_Interface.
		Js_Interface bridge = (Js_Interface) DynamicManager.getInstance().getJSInterface(context, this, Base_Webview_Js_Interface.class.getName(),context,this);
		// Style 5 sets bit value 1 (bind the bridge) but not bit value 2 (zoom). payMode 0 takes
		// the default branch in buildLayout, and showControls false hides the back button and the
		// bottom bar.
		webPage = new GamiWebviewPage(context, bridge, 5, this, "", "", 0, false);
		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mainRel.addView(webPage.getMainLayout(), webViewParams);
		this.webPage.loadUrl(url);
		LogUtil.d("GLCWMWebView.initWebView 2");
		return mainLayout;
	}

	/**
	 * Handles the back key for the window, since no Activity is there to receive it.
	 */
	public final class BackKeyLayout extends LinearLayout {
		public BackKeyLayout(Context context) {
			super(context);
		}

		@Override
		public final boolean dispatchKeyEvent(KeyEvent event) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// 尝试在WebView中返回到上一页，若WebView处于初始页，则关闭弹窗.
				if (event.getAction() == KeyEvent.ACTION_UP && !webPage.goBack()) {
					windowManager.removeView(pageView);
				}
				// Both the down and up events are consumed, so the back key never reaches other
				// handlers; acting only on up makes one press do one step.
				return true;
			}
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public final void close() {
		// Does nothing until a layout and WindowManager exist. removeView exceptions, such as the
		// one thrown when the back key has already removed the window, are swallowed.
		if (pageView == null || windowManager == null) {
			return;
		}
		try {
			windowManager.removeView(pageView);
		} catch (Exception e) {
		}
	}

	@Override
	public final WebPageView getWebPage() {
		return webPage;
	}

	/**
	 * Host load requests are dropped; the dialog's initial URL is loaded in createLayout.
	 */
	@Override
	public final void loadUrl(String url) {
	}

	/**
	 * The window has no title bar, so page titles are discarded.
	 */
	@Override
	public final void setWebTitle(String title) {
	}

	@Override
	public final boolean cancleAble() {
		return this.cancelable;
	}

	/**
	 * The flag is stored before the button is touched, so cancleAble reflects it even if updating
	 * the button throws.
	 */
	@Override
	public final void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		try {
			if (cancelable) {
				this.closeButton.setVisibility(View.VISIBLE);
			} else {
				this.closeButton.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public final void onClick(View v) {
		// Only the close button closes the window; clicks on other views are ignored.
		if (v.equals(this.closeButton)) {
			this.close();
		}
	}
}
