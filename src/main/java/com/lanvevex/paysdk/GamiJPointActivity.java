/*
 * Hosts a full-screen web page for the pay flow. openWithParams builds a query URL, stores the
 * ready listener in SdkCallbackManager and starts this activity with the URL, a pay type and a
 * background flag as extras. onCreate reads those extras, gets a JS interface from DynamicManager,
 * wraps both in a GamiWebviewPage and loads the URL; it finishes early when the intent, the URL or
 * the page setup fails. The page is reloaded on every resume and whenever a package-install
 * broadcast names an app that counts as a valid pay channel. The activity is also the page's
 * WebPageHost, so the page calls back into close, setCancelable and setWebTitle.
 */
package com.lanvevex.paysdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.air.dynamic.DynamicManager;
import com.air.jsbridge.WebPageView;
import com.lanvevex.common.device.DisplayUtil;
import com.lanvevex.common.device.PayChannelChecker;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.webviews.GamiWebviewPage;
import com.lanvevex.paysdk.webviews.ReadyListener;
import com.lanvevex.paysdk.webviews.host.WebPageHost;
import com.lanvevex.paysdk.webviews.js.Base_Webview_Js_Interface;
import com.lanvevex.paysdk.webviews.js.Js_Interface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class GamiJPointActivity extends Activity implements WebPageHost,
		View.OnClickListener {

	public static GamiJPointActivity instance = null;

	ImageView closeButton;
	GamiWebviewPage webView;
	boolean cancelable = true;
	boolean showBackground;
	String url = null;
	int payType = 0;
	private boolean showTitle = false;
	private String title;

	private String leftButtonText;
	private String rightButtonText;

	@Override
	public void loadUrl(String url) {

	}

	private GamiWebviewPage currentWebView() {
		GamiWebviewPage webPage = null;
		try {
			webPage = webView;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return webPage;
	}

	public static void openWithParams(Context ctx, String uri,
			List<NameValuePair> params, boolean showBg, ReadyListener readyLis) {
		// Names are appended as given and only values are URL-encoded in UTF-8. The first pair
		// gets '?' and later pairs get '&', so uri "pay/index" with a="1 2" and b="x" yields
		// "pay/index?a=1+2&b=x".
		StringBuilder sb = new StringBuilder(uri);
		int i = 0;
		for (NameValuePair pair : params) {
			try {
				sb.append(i++ == 0 ? "?" : "&").append(pair.getName()).append("=")
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
		}
		String url = sb.toString();
		try {
			SdkCallbackManager.setWebView(readyLis);
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(ctx.getPackageName(),
					GamiJPointActivity.class.getName()));
			// NEW_TASK lets ctx be any Context, not only an Activity, and it is set for every
			// caller.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// These three extras are read back in onCreate under the same keys; if glc_kbu is
			// missing there, the activity finishes at once.
			intent.putExtra("glc_kbu", url);

			intent.putExtra("glc_pt", 3993);
			intent.putExtra("glc_sbg", showBg);

			ctx.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();

			LogUtil.e(e);
		}
	}

	@Override
	public boolean cancleAble() {
		return cancelable;
	}

	@Override
	public void close() {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(closeButton)) {
			close();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtil.d("GamiJPointActivity.onCreate 1");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The no-title feature has to be requested before setContentView, which runs near the end
		// of this method.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		LogUtil.d("GamiJPointActivity.onCreate 2");
		try {

			LogUtil.d("GamiJPointActivity.onCreate 21");
			Intent intent = this.getIntent();
			if (intent == null) {
				LogUtil.d("GamiJPointActivity.onCreate 211");
				finish();
				return;
			}
			LogUtil.d("GamiJPointActivity.onCreate 22");
			// For launches flagged EXCLUDE_FROM_RECENTS, portrait is set again here, and onPause
			// finishes the screen as soon as it leaves the foreground.
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) > 0) {
				LogUtil.d("GamiJPointActivity.onCreate 221");
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			LogUtil.d("GamiJPointActivity.onCreate 23");
			url = intent.getStringExtra("glc_kbu");
			payType = intent.getIntExtra("glc_pt", 0);
			showBackground = intent.getBooleanExtra("glc_sbg", false);

			LogUtil.d("GamiJPointActivity.onCreate 24");
			// Without a URL there is nothing to load, so the screen closes before any view is
			// built.
			if (url == null) {
				LogUtil.d("GamiJPointActivity.onCreate 241");
				finish();
				return;
			}
			LogUtil.d("GamiJPointActivity.onCreate 25");
			title = intent.getStringExtra("glc_t");
			if (title == null)
				title = "浏览页";
			LogUtil.d("GamiJPointActivity.onCreate 26");
			// keyFlags defaults to 5 when the extra is absent. That value turns showTitle on, and
			// it is also passed to GamiWebviewPage.
			int keyFlags = intent.getIntExtra("glc_kf", 5);
			// bit 4 of the key flags enables the window title
			showTitle = (keyFlags & 4) != 0;

			try {
				LogUtil.d("GamiJPointActivity.onCreate 261");
				leftButtonText = intent.getStringExtra("glc_bljc");
				rightButtonText = intent.getStringExtra("glc_bljf");
			} catch (Throwable e) {
				e.printStackTrace();
			}
			LogUtil.d("GamiJPointActivity.onCreate 27");
			// The JS interface is looked up by the class name of Base_Webview_Js_Interface and
			// cast to Js_Interface. Any Throwable in this block is printed and the screen finishes.
			Js_Interface jsGamiJPoint = (Js_Interface) DynamicManager
					.getInstance().getJSInterface(this, this,
							Base_Webview_Js_Interface.class.getName(), this,
							this);
			webView = new GamiWebviewPage(this, jsGamiJPoint, keyFlags, this,
					leftButtonText, rightButtonText, payType, showBackground);
			LogUtil.d("GamiJPointActivity.onCreate 28");

		} catch (Throwable e) {
			// Every failure while reading extras or building the page ends here, so the layout
			// code below can assume webView is set.
			e.printStackTrace();
			finish();
			return;
		}
		LogUtil.d("GamiJPointActivity.onCreate 3");

		float dpi = DisplayUtil.getDensity(this);

		LinearLayout mainLayout = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(layoutParams);

		RelativeLayout webViewParent = new RelativeLayout(this);
		RelativeLayout.LayoutParams webViewParentParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// The padding is zero pixels at any density, because the dp factor is 0.
		int background_width = (int) (0 * dpi);
		webViewParent.setPadding(background_width, background_width,
				background_width, background_width);
		mainLayout.addView(webViewParent, webViewParentParams);

		RelativeLayout.LayoutParams webViewParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		webView.getMainLayout().setMinimumHeight(200);
		webView.getMainLayout().setBackgroundColor(Color.WHITE);
		webViewParent.addView(webView.getMainLayout(), webViewParam);

		setContentView(mainLayout);
		webView.loadUrl(url);

		// Turning cancelable off right after loading hides the close button if one exists, and it
		// is the value cancleAble reports to the page.
		setCancelable(false);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.setPriority(1000);
		// PACKAGE_ADDED broadcasts carry a package: URI, so the filter needs this data scheme or
		// it would never match.
		filter.addDataScheme("package");
		packageReceiver = new PackageInstallReceiver();
		this.registerReceiver(packageReceiver, filter);

		LogUtil.d("GamiJPointActivity.onCreate 4");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onCreate may have finished before the receiver was registered
		if (packageReceiver != null) {
			unregisterReceiver(packageReceiver);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is first offered to the page. Only when goBack returns false does the default
		// Activity handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.goBack())
				return true;
			return super.onKeyDown(keyCode, event);
		} else
			return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onPause() {
		super.onPause();
		Intent i = this.getIntent();
		if (i != null) {
			int flag = i.getFlags();

			// Screens launched with EXCLUDE_FROM_RECENTS do not survive going to the background:
			// any pause finishes them.
			if ((flag & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) > 0) {
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume fetches the page again after the user leaves the screen and
		// comes back.
		webView.reload();
	}

	@Override
	public void setCancelable(boolean cancelable) {
		// Stores the flag that cancleAble reports, then shows or hides the close button; while the
		// button is null it is left untouched.
		this.cancelable = cancelable;
		try {
			if (cancelable) {
				if (closeButton != null) {
					closeButton.setVisibility(View.VISIBLE);
				}
			} else {
				if (closeButton != null) {
					closeButton.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private PackageInstallReceiver packageReceiver;

	@Override
	public void setWebTitle(String title) {
		// Titles from the page are applied only when keyFlags had its 4 flag set at creation.
		if (showTitle)
			this.setTitle(title);
	}

	@Override
	public WebPageView getWebPage() {
		return currentWebView();
	}

	/**
	 * Reloads the page when a newly installed package is one that PayChannelChecker accepts as a
	 * pay channel; other installs are ignored.
	 */
	private final class PackageInstallReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context ctx, Intent intent) {
			// getSchemeSpecificPart strips the package: prefix, so package:a.b.c gives a.b.c.
			final String pkn = intent.getData().getSchemeSpecificPart();

			boolean isPayApkInstalled = PayChannelChecker.isPayChannelValid(pkn, ctx);
			if (isPayApkInstalled) {
				// The reload runs on the UI thread and is skipped when webView was never built.
				GamiJPointActivity.this.runOnUiThread(new Runnable() {
					public final void run() {
						if (webView != null)
							webView.reload();
					}
				});
			}

		}
	}
}
