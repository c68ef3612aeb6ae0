/*
 * Shows a quit-confirmation screen that embeds a web page and lets the player either confirm
 * quitting or cancel. The static show stores the caller's callback in a static field and opens the
 * screen through BaseActivity.PopupWindow. initView then builds the layout, wires the two buttons
 * and loads the configured quit-page URL, with a timestamp appended, into a GamiWebviewPage. Only
 * the confirm button reaches the callback, and only after the screen has been finished.
 */
package com.lanvevex.paysdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.air.dynamic.DynamicManager;
import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.acitivity.BaseActivity;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.http.gamihttp.ClockScheduler;
import com.lanvevex.paysdk.webviews.host.WebPageHost;
import com.lanvevex.paysdk.webviews.GamiWebviewPage;
import com.lanvevex.paysdk.webviews.js.Base_Webview_Js_Interface;
import com.lanvevex.paysdk.webviews.js.Js_Interface;

public class GamiQuitActivity extends BaseActivity implements View.OnClickListener, WebPageHost {

	private static Activity mActivity;
	GamiWebviewPage mWebPage;
	TitleBarView mTitle;
	Button mQuitBtn;
	Button mQuitCancelBtn;
	RelativeLayout mWebPageContainer;

	/**
	 * Static so that show can set it before any instance exists; each call to show replaces the
	 * callback from the previous call.
	 */
	private static QuitCallback mQuitSDKCallback;

	public static void show(Activity context, QuitCallback callback) {
		mActivity = context;
		mQuitSDKCallback = callback;
		PopupWindow(context, GamiQuitActivity.class);
	}

	public void onInit(Context context) {

	}

	@Override
	public void initView() {
		// Any failure while building the views is logged and swallowed, so initView itself never
		// throws.
		try {
			setupViews();

		} catch (Throwable e) {
			LogUtil.e(e);
		}

	}

	private void setupViews() {
		setContentLayout(ResourceUtil.getResId(getContext(), "layout", "gamiplay_layout_quit"));
		// Must run after setContentLayout, because it looks up the buttons and the container
		// inside the main view; initWebView then needs the container it sets.
		initView2();
		initWebView();

		mTitle = TitleBarView.getInstance(getContext(), getMainView(), "gamiplay_title_quit");
		mTitle.setCloseVisible(true).setTitle("gamiplay_title_quit_game").setCloseListener(new TitleBarView.OnCloseListener() {

			@Override
			public void onClose(Object host) {
				// The host is the object passed as the last argument to setCloseListener, here
				// this activity, so the cast holds.
				BaseActivity act = (BaseActivity) host;
				act.Finish();
			}
		}, this);

	}

	private void initView2() {
		View mainView = getMainView();
		mWebPageContainer = (RelativeLayout) mainView.findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_quit_adv"));
		mQuitBtn = (Button) mainView.findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_quit_game"));
		mQuitBtn.setOnClickListener(this);
		mQuitCancelBtn = (Button) mainView.findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_quit_game_cancel"));
		mQuitCancelBtn.setOnClickListener(this);
	}

	private void initWebView() {
		Js_Interface jsObject = (Js_Interface) DynamicManager.getInstance().getJSInterface(getContext(), this, Base_Webview_Js_Interface.class.getName(), getContext(), this);
		// The JS bridge object built above is handed to the page; 1 sits in the same position
		// where GamiWebviewActivity passes its glc_kf flags.
		mWebPage = new GamiWebviewPage(getContext(), jsObject, 1, this, "", "", 0, false);

		String url = ClockScheduler.appendTimestamp(GamiConfig.getQuitpageurl(getContext()));
		mWebPage.loadUrl(url);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mWebPageContainer.addView(mWebPage.getMainLayout(), lp);
	}

	@Override
	public void onClick(View v) {
		// Confirm closes the screen first and then notifies the callback if one was given; cancel
		// only closes the screen and the callback is never called.
		if (v.equals(mQuitBtn)) {
			this.Finish();
			if (mQuitSDKCallback != null) {
				mQuitSDKCallback.onQuit();
			}
		} else if (v.equals(mQuitCancelBtn)) {
			this.Finish();
		}
	}

	@Override
	public boolean cancleAble() {
		return false;
	}

	@Override
	public void close() {

	}

	@Override
	public void setCancelable(boolean cancel) {

	}

	@Override
	public GamiWebviewPage getWebPage() {
		return mWebPage;
	}

	public void initSettings(Context context) {

	}

	public void initClient(Context context) {

	}

	public void initJsInterface(Context context) {

	}

	@Override
	public void loadUrl(String url) {

	}

	@Override
	public void setWebTitle(String title) {

	}

	public interface QuitCallback {
		public void onQuit();
	}

}
