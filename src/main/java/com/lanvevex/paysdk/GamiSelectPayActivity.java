/*
 * Shows an announcement page after login and, when the user dismisses it, reports the login
 * success to SdkCallbackManager. Each OnLoginSuccess overload stores the context and auto-login
 * flag in static fields and builds closeCallback. If the config enables the announce page, the
 * screen pops up and the callback waits for the confirm button; otherwise the callback runs at
 * once and no screen opens. show reopens the same page later but clears closeCallback first, so
 * confirming it then does not report the login again.
 */
package com.lanvevex.paysdk;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.air.dynamic.DynamicManager;
import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.device.ToastUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.account.AccountInfo;
import com.lanvevex.paysdk.account.GamiAccountManager;
import com.lanvevex.paysdk.acitivity.BaseActivity;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.http.gamihttp.ClockScheduler;
import com.lanvevex.paysdk.view.DialogAskToBindAccount;
import com.lanvevex.paysdk.webviews.host.WebPageHost;
import com.lanvevex.paysdk.webviews.GamiWebviewPage;
import com.lanvevex.paysdk.webviews.js.Base_Webview_Js_Interface;
import com.lanvevex.paysdk.webviews.js.Js_Interface;

public class GamiSelectPayActivity extends BaseActivity implements View.OnClickListener, WebPageHost {

	/**
	 * Set by either OnLoginSuccess overload and never reset here; show refuses to open the page
	 * until it is true.
	 */
	static boolean mIsLoginSuccess = false;
	/**
	 * Shared between the static entry points and the instance's onClick; when it is null,
	 * confirming only closes the screen.
	 */
	static Callback closeCallback = null;
	static Context mContext;
	static boolean mIsAutoLogin;

	GamiWebviewPage mWebPage;
	RelativeLayout mWebPageContainer;
	Button mConfirmBtn;

	private static void LoginSuccess() {
		// Reads the account through the stored mContext, so an OnLoginSuccess call must have set
		// it before the callback runs.
		AccountInfo accountInfo = GamiAccountManager.getInstance(mContext).getCurrentAccount();
		SdkCallbackManager.onLoginSuccess(mContext, accountInfo, mIsAutoLogin);
	}

	public static void OnLoginSuccess(Context context, boolean isAutoLogin) {
		mIsAutoLogin = isAutoLogin;
		mContext = context;
		mIsLoginSuccess = true;
		closeCallback = new Callback() {

			@Override
			public void onClose() {
				LoginSuccess();
			}
		};
		if (GamiConfig.getEnableannouncepage(context)) {
			BaseActivity.PopupWindow(context, GamiSelectPayActivity.class);
		} else {
			closeCallback.onClose();
		}
	}

	public static void OnLoginSuccess(Context context, boolean isAutoLogin, final boolean showBindDialog) {
		mIsAutoLogin = isAutoLogin;
		mContext = context;
		mIsLoginSuccess = true;
		// showBindDialog is final so the anonymous callback can capture it; only after the login
		// has been reported does it ask DialogAskToBindAccount to show its prompt, using the SDK's
		// application context.
		closeCallback = new Callback() {

			@Override
			public void onClose() {
				LoginSuccess();
				if (showBindDialog) {
					DialogAskToBindAccount.showDialogWhenLoginIfSuitable(SdkCallbackManager.appContext, DialogAskToBindAccount.KEY_LOGIN);
				}
			}
		};
		if (GamiConfig.getEnableannouncepage(context)) {
			BaseActivity.PopupWindow(context, GamiSelectPayActivity.class);
		} else {
			closeCallback.onClose();
		}
	}

	public static void show(Context context) {
		if (mIsLoginSuccess) {
			// Clearing the callback keeps a manual reopen from firing the login-success report a
			// second time.
			closeCallback = null;
			BaseActivity.PopupWindow(context, GamiSelectPayActivity.class);
		} else {
			// Without a prior login, only a fixed toast is shown and no screen opens.
			ToastUtil.showBottomToastOnMain("请登录", context);
		}
	}

	public void onInit(Context context) {

	}

	@Override
	public void initView() {
		try {
			setupViews();

		} catch (Throwable e) {
			LogUtil.e(e);
		}

	}

	private void setupViews() {
		setContentLayout(ResourceUtil.getResId(getContext(), "layout", "gamiplay_layout_sys_notice"));
		initView2();

		Js_Interface jsObject = (Js_Interface) DynamicManager.getInstance().getJSInterface(getContext(), this, Base_Webview_Js_Interface.class.getName(), getContext(), this);
		mWebPage = new GamiWebviewPage(getContext(), jsObject, 1, this, "", "", 0, false);

		String url = ClockScheduler.appendTimestamp(GamiConfig.getAnnoucepageurl(getContext()));
		mWebPage.loadUrl(url);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mWebPageContainer.addView(mWebPage.getMainLayout(), lp);
	}

	private void initView2() {
		View mainView = getMainView();
		mWebPageContainer = (RelativeLayout) mainView.findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_sys_notice_adv"));
		mConfirmBtn = (Button) mainView.findViewById(ResourceUtil.getResId(getContext(), "id", "gamiplay_sys_notice_confirm"));
		mConfirmBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mConfirmBtn)) {
			// The screen is finished before the callback runs, so the login report and any bind
			// prompt come after it closes.
			this.Finish();
			if (closeCallback != null) {
				closeCallback.onClose();
			}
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

	private interface Callback {
		void onClose();
	}
}
