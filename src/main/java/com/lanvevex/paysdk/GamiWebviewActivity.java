/*
 * Hosts a portrait web page for the SDK, or the live-chat view when the intent carries
 * LIVE_CHAT_EXTRA. The static start, buildIntent, beginLiveChat and startWithParams helpers build
 * explicit intents with FLAG_ACTIVITY_NEW_TASK. onCreate reads their extras back: the URL, pay
 * type, background flag, optional title and flags, and back-jump values. In live-chat mode the
 * content view and URL come from LiveChatManager and webPage stays null, which onKeyDown uses to
 * route the back key; otherwise a GamiWebviewPage is built with a JS bridge from DynamicManager
 * and then loaded. Lifecycle events are forwarded to LifecycleDispatcher, and also to
 * LiveChatManager while in chat mode.
 */
package com.lanvevex.paysdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.air.dynamic.DynamicManager;
import com.air.jsbridge.WebPageView;
import com.lanvevex.common.device.DisplayUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.auth.HelpCenter;
import com.lanvevex.paysdk.buoy.optimation.BuoyViewManager;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.download.LifecycleDispatcher;
import com.lanvevex.paysdk.livechat.LiveChatManager;
import com.lanvevex.paysdk.util.KeyboardResizer;
import com.lanvevex.paysdk.webviews.host.WebPageHost;
import com.lanvevex.paysdk.webviews.GamiWebviewPage;
import com.lanvevex.paysdk.webviews.ReadyListener;
import com.lanvevex.paysdk.webviews.js.Base_Webview_Js_Interface;
import com.lanvevex.paysdk.webviews.js.Js_Interface;
import com.lanvevex.webbridge.WebCommandManager;
import com.lanvevex.webbridge.WebPageCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class GamiWebviewActivity extends Activity implements View.OnClickListener, WebPageCallback, LiveChatManager.OnCloseListener, WebPageHost {

	/**
	 * Boolean intent extra that switches onCreate into live-chat mode; onNewIntent also checks it
	 * to reload the chat.
	 */
	public static String LIVE_CHAT_EXTRA = "com.lanvevex.start.livechat";

	GamiWebviewPage webPage;

	View loadingView;
	ImageView closeButton;

	boolean cancelable = true;
	/**
	 * Set when LiveChatManager reports that it consumed an activity result.
	 */
	private boolean resultHandled = false;

	String url = null;
	int payType = 0;
	boolean showBackground;

	boolean liveChatMode = false;
	boolean unusedFlag = false;

	private String pageTitle;
	private boolean showTitle = false;

	private String backJumpCode;
	private String backJumpFlag;

	/**
	 * The ReadyListener is handed to SdkCallbackManager before the activity starts, and
	 * FLAG_ACTIVITY_NEW_TASK lets a non-activity context launch it; any failure is logged and the
	 * activity is not started.
	 */
	public static void start(Context context, String url, int payType, boolean showbg, ReadyListener webView) {
		try {
			SdkCallbackManager.setWebView(webView);
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(context.getPackageName(), GamiWebviewActivity.class.getName()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("glc_kbu", url);
			intent.putExtra("glc_pt", payType);
			intent.putExtra("glc_sbg", showbg);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(e);
		}
	}
	
	/**
	 * The returned intent carries only the URL, so onCreate uses pay type 0, no background and the
	 * default flags value 5; if building fails, an empty intent is returned instead of throwing.
	 */
	public static Intent buildIntent(Context context, String url) {
		Intent intent;
		try {
			intent = new Intent();
			intent.setComponent(new ComponentName(context.getPackageName(), GamiWebviewActivity.class.getName()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("glc_kbu", url);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(e);
			
			intent = new Intent();
		}
		
		return intent;
	}

	public static void beginLiveChat(Context context) {
		LogUtil.d("beginLiveChat");
		try {
			Intent intent = new Intent();
			intent.setClass(context, GamiWebviewActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(LIVE_CHAT_EXTRA, true);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(e);
		}
	}

	/**
	 * Each NameValuePair is appended as name=value with the value URL-encoded in UTF-8, the first
	 * after '?' and the rest after '&'; for example, a=1 and q="x y" give url?a=1&q=x+y. A null
	 * list leaves the URL unchanged, and the page always opens with pay type 3993 and the
	 * background shown.
	 */
	public static void startWithParams(Context context, String url, List params, ReadyListener webView) {
		StringBuilder builder = new StringBuilder(url);
		if (params != null) {
			int i = 0;
			for (NameValuePair param : (List<NameValuePair>) params) {
				try {
					builder.append(i == 0 ? "?" : "&").append(param.getName()).append("=").append(URLEncoder.encode(param.getValue(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
				}
				i++;
			}
		}
		start(context, builder.toString(), 3993, true, webView);
	}

	private GamiWebviewPage getWebPageSafe() {
		try {
			return webPage;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public final void onPageStarted() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void onPageFinished(String url) {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onExit() {
		finish();
	}

	@Override
	public final void onClose() {
		finish();
	}

	/**
	 * Results are first offered to LiveChatManager; its return value only sets resultHandled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (LiveChatManager.requireInstance().onActivityResult(requestCode, resultCode, data)) {
			resultHandled = true;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(closeButton)) {
			close();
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
	public WebPageView getWebPage() {
		return getWebPageSafe();
	}

	@Override
	public void loadUrl(String url) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtil.d("onConfigurationChanged");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// BuoyViewManager is told to ignore this activity, and LifecycleDispatcher is flushed
		// before this activity dispatches its own pause, resume, stop and destroy events.
		BuoyViewManager.getInstance().ignoreActivity(this);
		LifecycleDispatcher.flush();
		LogUtil.d("GamiWebviewActivity.onCreate 1");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// requestFeature must come before any setContentView call, which is why it runs before
		// both content branches below.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		LogUtil.d("GamiWebviewActivity.onCreate 2");
		try {
			LogUtil.d("GamiWebviewActivity.onCreate 21");
			Intent intent = super.getIntent();
			if (intent == null) {
				LogUtil.d("GamiWebviewActivity.onCreate 211");
				finish();
				return;
			}

			LogUtil.d("GamiWebviewActivity.onCreate 22");
			// An intent marked exclude-from-recents is also finished in onPause, so such a page
			// lives only while it is in the foreground.
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) > 0) {
				LogUtil.d("GamiWebviewActivity.onCreate 221");
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			// Live-chat mode returns early, which leaves webPage null and skips the layout and
			// setCancelable steps below.
			if (intent.getBooleanExtra(LIVE_CHAT_EXTRA, false)) {
				LogUtil.d("onchat this=" + this);
				liveChatMode = true;
				LinearLayout.LayoutParams chatParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				setContentView(LiveChatManager.requireInstance().getView(this, this), chatParams);

				// KeyboardResizer is attached only when the window already has FLAG_FULLSCREEN
				// set.
				boolean isFS = (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;

				if (isFS) {
					LogUtil.d("it's in fullscreen");
					KeyboardResizer.attach(this);
				}

				LiveChatManager.requireInstance().loadUrl(HelpCenter.getQuestionUrl());
				return;
			}

			LogUtil.d("GamiWebviewActivity.onCreate 23");
			this.url = intent.getStringExtra("glc_kbu");
			payType = intent.getIntExtra("glc_pt", 0);
			showBackground = intent.getBooleanExtra("glc_sbg", false);

			LogUtil.d("GamiWebviewActivity.onCreate 24");
			// Without a URL there is nothing to show, so the activity finishes before any web page
			// is created.
			if (this.url == null) {
				LogUtil.d("GamiWebviewActivity.onCreate 241");
				finish();
				return;
			}
			LogUtil.d("GamiWebviewActivity.onCreate 25");
			pageTitle = intent.getStringExtra("glc_t");
			if (pageTitle == null) {
				LogUtil.d("GamiWebviewActivity.onCreate 251");
				pageTitle = "浏览页";
			}
			LogUtil.d("GamiWebviewActivity.onCreate 26");
			// Defaults to 5 when the extra is absent; bit 4 drives showTitle, so 5 (binary 101)
			// shows titles while 1 does not. The same value is passed on to GamiWebviewPage.
			int kf = intent.getIntExtra("glc_kf", 5);
			
			showTitle = (kf & 4) != 0;

			// The back-jump extras are read in their own try, so a failure leaves them null
			// instead of closing the activity.
			try {
				LogUtil.d("GamiWebviewActivity.onCreate 261");
				this.backJumpCode = intent.getStringExtra("glc_bljc");
				this.backJumpFlag = intent.getStringExtra("glc_bljf");
			} catch (Throwable e) {
				e.printStackTrace();
			}

			LogUtil.d("GamiWebviewActivity.onCreate 27");
			Js_Interface jsObject = (Js_Interface) DynamicManager.getInstance().getJSInterface(this, this, Base_Webview_Js_Interface.class.getName(), this, this);

			this.webPage = new GamiWebviewPage(this, jsObject, kf, this, this.backJumpCode, this.backJumpFlag, payType, showBackground);
			LogUtil.d("GamiWebviewActivity.onCreate 28");
		} catch (Throwable e) {
			e.printStackTrace();
			finish();
			return;
		}

		LogUtil.d("GamiWebviewActivity.onCreate 3");
		float density = DisplayUtil.getDensity(this);
		LinearLayout layout = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(layoutParams);

		RelativeLayout relativeLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams Rel_back = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		relativeLayout.setPadding((int) (0 * density), (int) (0 * density), (int) (0 * density), (int) (0 * density));
		layout.addView(relativeLayout, Rel_back);

		RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// The page fills a RelativeLayout inside a vertical LinearLayout, with a white background
		// and a 200-pixel minimum height.
		webPage.getMainLayout().setMinimumHeight(200);
		webPage.getMainLayout().setBackgroundColor(Color.WHITE);
		relativeLayout.addView(webPage.getMainLayout(), layoutParams3);

		setContentView(layout);

		webPage.loadUrl(this.url);

		// Normal pages start non-cancelable, so cancleAble reports false until setCancelable is
		// called with true.
		setCancelable(false);
		LogUtil.d("GamiWebviewActivity.onCreate 4");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		LifecycleDispatcher.dispatchDestroy(this);

		// Normal page mode skips these releases, since only the chat branch of onCreate used
		// LiveChatManager.
		if (liveChatMode) {
			WebCommandManager.getInstance().release();
			liveChatMode = false;
			LiveChatManager.requireInstance().release();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = true;

			// A null webPage means live-chat mode, where LiveChatManager handles the back key.
			// Otherwise the page's own history is tried first, and only when it cannot go back
			// does the key fall to the default Activity handling. In both of the first two cases
			// the key is reported as consumed.
			if (webPage == null) {
				LiveChatManager.requireInstance().goBackOrClose();
			} else if (webPage.goBack()) {
				// the page consumed the back key
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;

	}

	@Override
	protected void onNewIntent(Intent aIntent) {
		super.onNewIntent(aIntent);
		// When an existing instance receives a live-chat intent, the chat is reloaded instead of
		// being rebuilt.
		if (aIntent.getBooleanExtra(LIVE_CHAT_EXTRA, false)) {
			LiveChatManager.requireInstance().reload();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		LifecycleDispatcher.dispatchPause(this);
		Intent intent = super.getIntent();
		if (intent != null) {
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) > 0) {
				finish();
			}
		}

		// The chat is closed on pause and reopened in onResume, so it is open only while the
		// activity is in the foreground.
		if (liveChatMode) {
			LiveChatManager.requireInstance().closeChat();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("djtest", "onResume2");
		if (liveChatMode) {
			LiveChatManager.requireInstance().openChat();
		}
		LifecycleDispatcher.dispatchResume(this);

		LogUtil.d("Activity:" + this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		LifecycleDispatcher.dispatchStop(this);
	}

	@Override
	public void setCancelable(boolean cancel) {
		// The flag is stored even when closeButton is null, so cancleAble always reflects the last
		// call.
		cancelable = cancel;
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

	@Override
	public void setWebTitle(String title) {
		// Titles from the page reach the activity title only when bit 4 of the glc_kf flags was
		// set.
		if (showTitle) {
			setTitle(title);
		}
	}

}
