/*
 * Hosts the customer-service chat page in a WebView and links it to native code in both
 * directions. The constructor configures the view, collects device, game and account values into a
 * ChatInfo, and exposes them to page script through JsBridge under the name myAndroid. The page
 * can also call excuteScript, whose string ScriptTask parses and dispatches through the
 * WebCommandManager singleton, which the constructor initialises. ChatWebViewClient reports page
 * starts and finishes to the WebPageCallback, injects an upload helper script after each load, and
 * hands links to other hosts to an outside app. closeChat and reconnect2 call functions in the
 * page, and destroyView tears the view down once.
 */
package com.lanvevex.webbridge;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;

import com.lanvevex.common.device.PackageUtil;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.CustomerServiceActivity;
import com.lanvevex.paysdk.account.AccountInfo;
import com.lanvevex.paysdk.account.GamiAccountManager;
import com.lanvevex.paysdk.auth.HelpCenter;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.config.ManifestMetaConfig;
import com.lanvevex.paysdk.livechat.LiveChatManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.d.builder.Target;

public final class ChatWebView extends WebView {
	/**
	 * Snapshot filled once in the constructor; the JsBridge getters return these fields as they
	 * were then, so later account, role or server changes are not seen until a new view is built.
	 */
	final class ChatInfo {
		public String roleName;
		public String gameId;
		public String email;
		public String cpId;
		public String gameUid;
		public String globalCode;
		public String accountName;
		public String phoneType;
		public String channel;
		public String type;
		public String gamiUid;
		public String gameVc;
		public String serverName;
		public String imei;
		public String networkType;
		public String gamePkg;
		public String phoneVersion;
		public String sdkVersion;
		public String deviceType;
		public String wifi;
		public String puid;
	}

	final class ChatWebViewClient extends WebViewClient {

		/**
		 * After each load, adds a script tag that loads a helper and calls fixAndroidFileUpload
		 * once it arrives. It then clears the back history, so goback finds no earlier page and
		 * exits instead.
		 */
		public final void onPageFinished(WebView view, String url) {
			LogUtil.d((new StringBuilder("WebView onPageFinished url="))
					.append(url).toString());
			// The snippet is sent as a javascript: URL, so it runs in the page that has just
			// finished loading.
			String fixUploadJsText = "";
			fixUploadJsText += "var newscript = document.createElement(\"script\");";
			fixUploadJsText += "newscript.src=\"https://chat.support.example/js/fixupload.js\";";
			fixUploadJsText += "newscript.onload=function(){fixAndroidFileUpload();};";
			String script = fixUploadJsText
					+ "document.body.appendChild(newscript);";
			ChatWebView.this.loadUrl((new StringBuilder("javascript:"))
					.append(script).toString());
			clearHistory();
			if (listener != null)
				listener.onPageFinished(url);
			super.onPageFinished(view, url);
		}

		public final void onPageStarted(WebView view, String url, Bitmap icon) {
			LogUtil.d((new StringBuilder("WebView onPageStarted url="))
					.append(url).toString());
			// onReceivedError reloads against currentUrl. A start on a different URL clears
			// lastFailedUrl, which gives that page its own single retry.
			currentUrl = url;
			if (lastFailedUrl != null && !lastFailedUrl.equals(url))
				lastFailedUrl = null;
			if (listener != null) {
				listener.onPageStarted();
			}
			super.onPageStarted(view, url, icon);
		}

		public final void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			LogUtil.d("WebView onReceivedError");
			// Reloads at most once per URL. Example: page A fails, so lastFailedUrl becomes A and
			// the view reloads; if A fails again the URLs are equal and the error is only logged;
			// a later start on B clears lastFailedUrl.
			if (!StringUtil.isBlank(currentUrl) && !currentUrl.equals(lastFailedUrl)) {
				lastFailedUrl = currentUrl;
				view.reload();
			}
		}

		public final void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			// Stored credentials are used only when the handler allows reuse and the stored pair
			// has exactly two entries; otherwise it proceeds with a null name and password.
			String username = null;
			String password = null;
			boolean reuseHttpAuthUsernamePassword = handler
					.useHttpAuthUsernamePassword();
			if (reuseHttpAuthUsernamePassword && view != null) {
				String credentials[] = view.getHttpAuthUsernamePassword(host,
						realm);
				if (credentials != null && credentials.length == 2) {
					username = credentials[0];
					password = credentials[1];
				}
			}
			handler.proceed(username, password);
		}

		public final void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			// Any certificate error cancels the load rather than continuing it.
			handler.cancel();
		}

		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.d((new StringBuilder("WebView shouldOverrideUrlLoading url="))
					.append(url).toString());
			// Only the chat's own host gets the bridge; a page of another host opens in the browser.
			if (!Uri.parse(HelpCenter.getQuestionUrl()).getHost().equals(Uri.parse(url).getHost())) {
				try {
					// FLAG_ACTIVITY_NEW_TASK is added because context is whatever Context the
					// constructor received. If no app can handle the URL, the error is logged and
					// the URL still counts as handled.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				} catch (ActivityNotFoundException e) {
					LogUtil.e(e);
				}
				// Returning true stops this WebView from loading the foreign page itself.
				return true;
			}
			// A URL on the chat's own host gets the default handling and loads in place.
			return super.shouldOverrideUrlLoading(view, url);
		}

		/**
		 * URL whose error has already triggered a reload; null when no retry is outstanding.
		 */
		String lastFailedUrl;

		ChatWebViewClient() {
			super();
		}
	}

	/**
	 * Methods the page calls as window.myAndroid. WebView runs them on its own background thread
	 * rather than the UI thread, which is why the calls that touch the view are posted to it or
	 * sent through ThreadUtil.runOnMainThread.
	 */
	final class JsBridge {
		@JavascriptInterface
		public final void changeToLeanCloud() {
			// Closes the web chat through onExit, makes sure the live-chat service is running,
			// then opens CustomerServiceActivity with the given context.
			listener.onExit();
			LiveChatManager.requireInstance().startServiceOnce();
			CustomerServiceActivity.startWithProblem(context, 2, "", "");
		}

		@JavascriptInterface
		public final void excuteScript(String evalStr) {
			LogUtil
					.d((new StringBuilder("javscript call:")).append(evalStr)
							.toString());
			ChatWebView.this.post(new ScriptTask(evalStr));
		}

		@JavascriptInterface
		public final String getAccountName() {

			return info.accountName;
		}

		@JavascriptInterface
		public final String getChannel() {
			return info.channel;
		}

		@JavascriptInterface
		public final String getCpid() {
			return info.cpId;
		}

		@JavascriptInterface
		public final String getDeviceType() {

			return info.deviceType;
		}

		@JavascriptInterface
		public final String getEmail() {
			return info.email;
		}

		@JavascriptInterface
		public final String getGamePkg() {
			return info.gamePkg;
		}

		@JavascriptInterface
		public final String getGameVc() {
			return info.gameVc;
		}

		@JavascriptInterface
		public final String getGameid() {
			return info.gameId;
		}

		@JavascriptInterface
		public final String getGameuid() {
			return info.gameUid;
		}

		@JavascriptInterface
		public final String getGamiUID() {

			return info.gamiUid;
		}

		@JavascriptInterface
		public final String getGlobalCode() {
			return info.globalCode;
		}

		@JavascriptInterface
		public final String getImage(String key) {
			// Removing the entry means each image can be fetched only once; a missing key or a
			// second call returns "" rather than null. onActivityResult stores the entries under
			// the image's file path.
			String result = (String) WebCommandManager.getInstance().images.remove(key);
			if (result == null)
				result = "";
			return result;
		}

		@JavascriptInterface
		public final String getImei() {
			return info.imei;
		}

		@JavascriptInterface
		public final String getNetworkType() {
			return info.networkType;
		}

		@JavascriptInterface
		public final String getPhoneType() {
			return info.phoneType;
		}

		@JavascriptInterface
		public final String getPhoneVersion() {
			return info.phoneVersion;
		}

		@JavascriptInterface
		public final String getPuid() {
			return info.puid;
		}

		@JavascriptInterface
		public final String getRoleName() {
			return info.roleName;
		}

		@JavascriptInterface
		public final String getSdkversion() {
			return info.sdkVersion;
		}

		@JavascriptInterface
		public final String getServerName() {
			return info.serverName;
		}

		@JavascriptInterface
		public final String getType() {

			return info.type;
		}

		@JavascriptInterface
		public final String getWifi() {
			return info.wifi;
		}

		@JavascriptInterface
		public final void goback() {
			// On the main thread, steps back through WebView history when it can; with no history
			// left, it closes the chat through onExit.
			ThreadUtil.runOnMainThread(new Runnable() {
				public void run() {
					if (ChatWebView.this.canGoBack())
						ChatWebView.this.goBack();
					else {
						listener.onExit();
					}
				}
			});
		}

		@JavascriptInterface
		public final void goback(final boolean closeDirect) {
			ThreadUtil.runOnMainThread(new Runnable() {
				public void run() {
					if (closeDirect) {
						listener.onExit();
					} else {
						goback();
					}
				}
			});
		}

		@JavascriptInterface
		public final void removeConversationId() {
			// Drops the stored conversation and the WebView's saved form data, then makes sure the
			// service is started.
			LiveChatManager.requireInstance().clearConversation();
			webViewDatabase.clearFormData();
			LiveChatManager.requireInstance().startServiceOnce();
		}

		@JavascriptInterface
		public final void setConversationId(String arg1) {
			// Stores the new id, then clears history on the view's thread so that back navigation
			// cannot return to pages loaded before the conversation was set.
			LiveChatManager.requireInstance().setConversationId(arg1);
			ChatWebView.this.post(new Runnable() {
				public void run() {
					ChatWebView.this.clearHistory();
				}
			});
		}

		JsBridge() {
			super();
		}
	}

	/**
	 * Only logs each new picture the WebView reports.
	 */
	final class PictureHandler implements PictureListener {

		public final void onNewPicture(WebView webView, Picture picture) {
			LogUtil.d("WebView onNewPicture");
		}

		PictureHandler() {
			super();
		}
	}

	/**
	 * Carries the script callback name. ScriptTask sets it as the InvokeParam target, and
	 * UploadImgCmd only records a pending callback when a target is present.
	 */
	final class ScriptCallback implements Target {
		String callbackName;

		ScriptCallback(String callback) {
			callbackName = callback;
		}
	}

	/**
	 * Parses strings of the form command:params|callback, where params are separated by dots, and
	 * runs the named command.
	 */
	final class ScriptTask implements Runnable {
		String script = "";

		/**
		 * Example: "upLoadImg:a.b|done(x)" splits at ':' into "upLoadImg" and "a.b|done(x)"; the
		 * '|' split gives params ["a","b"] and callback "done(x)". "upLoadImg:a.b" gives params
		 * only, and "upLoadImg" alone gives neither. Only the text between the first and second
		 * ':' is read.
		 */
		public final void run() {
			String callback = "";
			String params[] = null;
			String cmdAndParam[] = script.split(":");
			String cmdName = cmdAndParam[0];
			if (cmdAndParam.length > 1)
				if (cmdAndParam[1].contains("|")) {
					// After this reassignment, cmd below is split from the params text rather than
					// from the command name; cmd only appears in the log line.
					cmdAndParam = cmdAndParam[1].split("\\|");
					callback = cmdAndParam[1];
					if (cmdAndParam[0].length() > 0)
						params = cmdAndParam[0].split("\\.");
				} else {
					params = cmdAndParam[1].split("\\.");
				}

			String cmd[] = cmdAndParam[0].split("\\.");
			InvokeParam ctx = (new InvokeParam()).setContext(ChatWebView.this.context);
			if (params != null) {
				ctx.setArgs(params);
			}
			if (!StringUtil.isBlank(callback)) {
				// Cuts off any argument list, so "done(x)" becomes "done". The name is also stored
				// as the manager's pendingCallback, which onActivityResult later calls with the
				// image path.
				callback = callback.split("\\(")[0];
				ScriptCallback scriptCallback1 = new ScriptCallback(callback);
				ctx.setTarget(scriptCallback1);
				WebCommandManager.getInstance().pendingCallback = callback;
			}
			// Dispatches by the text before the first ':'; the manager logs and ignores names it
			// does not know.
			WebCommandManager.getInstance().invoke(cmdName, ctx);
			LogUtil.d(new StringBuilder("script: ")
					.append(script).append(" length:")
					.append(cmd == null ? "null" : (new StringBuilder())
							.append(cmd.length).toString()).append(" callback:")
					.append(callback).append(" cmd:")
					.append(cmdName).append(" params:")
					.append(params).toString());
		}

		ScriptTask(String script1) {
			script = script1;
		}
	}

	/**
	 * Receives page start and finish events and exit requests from the page.
	 */
	WebPageCallback listener;
	ChatInfo info;
	boolean ready;
	boolean destroyed;
	/**
	 * The Context passed to the constructor, used for starting activities and commands, while the
	 * view itself is built on the application context.
	 */
	Context context;
	String currentUrl;
	WebViewDatabase webViewDatabase;

	public ChatWebView(Context context1, WebPageCallback listener1) {
		// UploadImgCmd opens the picker only when the command's context is an Activity, which is
		// why the original context is kept in a field below.
		super(context1.getApplicationContext());
		ready = false;
		destroyed = false;
		currentUrl = "";
		context = context1;
		listener = listener1;
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setUseWideViewPort(true);
		settings.setSaveFormData(true);
		settings.setSavePassword(true);
		settings.setDefaultZoom(android.webkit.WebSettings.ZoomDensity.MEDIUM);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		int sdkInt = Build.VERSION.SDK_INT;
		// PluginState is set only on API levels above 7.
		if (sdkInt > 7) {
			android.webkit.WebSettings.PluginState pluginState = android.webkit.WebSettings.PluginState.ON_DEMAND;
			settings
					.setPluginState(WebSettings.PluginState.valueOf(pluginState.toString()));
		}
		settings.setSupportZoom(true);
		// Remote inspection of web content is switched on only for debuggable builds on KitKat or
		// later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (context1.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		settings.setSupportMultipleWindows(true);
		setLongClickable(false);
		setScrollbarFadingEnabled(true);
		setScrollBarStyle(0);
		setDrawingCacheEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		setWebViewClient(new ChatWebViewClient());
		setMinimumHeight(200);
		setBackgroundColor(-1);
		webViewDatabase = WebViewDatabase.getInstance(context1);
		// Page script reaches JsBridge only under this exact name.
		addJavascriptInterface(new JsBridge(), "myAndroid");
		info = new ChatInfo();
		ChatInfo chatInfo = info;
		Context context2 = context;
		FingerInfo fingerInfo = FingerInfo.getFinger(context2);
		AccountInfo accountInfo;
		String gameUid;
		String gameVc;
		String gamePkg;
		String gameVcCode;

		gamePkg = context2.getPackageName();
		// The installed version code is stored as a decimal string.
		gameVcCode = (new StringBuilder()).append(
				PackageUtil.getInstalledPackageInfo(context2,
						gamePkg).versionCode).toString();
		accountInfo = GamiAccountManager.getInstance(context2)
				.getCurrentAccount();
		// With no current account, the game UID becomes an empty string rather than null;
		// accountName below follows the same rule.
		if (accountInfo != null)
			gameUid = accountInfo.getGameUid();
		else
			gameUid = "";
		gameVc = gameVcCode;
		chatInfo.type = "0";
		chatInfo.gameUid = gameUid;
		chatInfo.gamePkg = gamePkg;
		chatInfo.gameVc = gameVc;
		chatInfo.cpId = ManifestMetaConfig.getInstance(context2).getCpIdRaw();
		chatInfo.gameId = ManifestMetaConfig.getInstance(context2).getGameIdRaw();
		LogUtil.d((new StringBuilder("gameid="))
				.append(chatInfo.gameId).toString());
		chatInfo.channel = ManifestMetaConfig.getInstance(context2).refreshChannelId(
				context2);
		chatInfo.imei = fingerInfo.getImei(context2);
		chatInfo.phoneType = fingerInfo.getDevice();
		chatInfo.phoneVersion = fingerInfo.getOs_release();
		chatInfo.networkType = fingerInfo.getNetworktype();
		chatInfo.wifi = fingerInfo.getWifi();
		chatInfo.globalCode = (new StringBuilder())
				.append(SdkCallbackManager.getGlobalCode(context2)).toString();
		AccountInfo loginAccount = GamiAccountManager.getInstance(context2)
				.getCurrentAccount();
		chatInfo.accountName = loginAccount != null ? loginAccount.getLoginName() : "";
		chatInfo.gamiUid = "";
		if (StringUtil.isBlank(null))
			chatInfo.roleName = GamiAccountManager.getInstance(context2)
					.getCurrentRoleName(context2);
		else
			chatInfo.roleName = null;
		if (StringUtil.isBlank(null))
			chatInfo.serverName = GamiAccountManager.getInstance(context2)
					.getCurrentServerName(context2);
		else
			chatInfo.serverName = null;

		chatInfo.email = "";

		chatInfo.sdkVersion = "4.0.0.2";

		chatInfo.deviceType = "0";

		chatInfo.puid = fingerInfo.getUid(context2);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			if (isHardwareAccelerated())
				LogUtil.d("webview.isHardwareAccelerated");
			// Layer type 1 is software rendering. From Honeycomb on it is applied whether or not
			// hardware acceleration is on; acceleration is only logged.
			setLayerType(1, null);
		}
		setPictureListener(new PictureHandler());
		// Registers the upload command. WebCommandManager.invoke throws if this init has never
		// run.
		WebCommandManager.getInstance().init(context1);
	}

	/**
	 * True when the live-chat manager holds a non-blank conversation id.
	 */
	private static boolean hasConversationId() {
		return !StringUtil.isBlank(LiveChatManager.requireInstance()
				.getConversationId());

	}

	/**
	 * Calls the page's close() only when a conversation exists; otherwise it does nothing.
	 */
	public final void closeChat() {
		if (!hasConversationId())
			return;
		LogUtil.d("javascript:close");
		loadUrl("javascript:close()");
	}

	/**
	 * With force set, the page's reconnect() runs even when there is no conversation id.
	 */
	public final void reconnect2(boolean force) {
		if (hasConversationId() || force) {
			LogUtil.d("javascript:reconnect");
			loadUrl("javascript:reconnect()");
		}
	}

	/**
	 * The destroyed flag turns repeat calls into no-ops, so the WebView is destroyed only once.
	 */
	public final void destroyView() {
		if (!destroyed) {
			clearCache(false);
			removeAllViews();
			destroy();
			destroyed = true;
		}
	}

}
