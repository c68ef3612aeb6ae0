/*
 * A WebView subclass that applies fixed settings when built and acts as its own page and Chrome
 * event listener. It forwards progress and title events to the ChromeEventListener and page start,
 * finish and error events to the PageEventListener given in the constructor. Clients made by
 * WebViewCompat from this view are installed, and bit flags in webViewStyle choose zoom and
 * JavaScript-bridge binding. When a page finishes, tracker hooks (switched on by enableFinishHook
 * and enableStartHook) and configured scripts run before the listener is told. Both loadUrl
 * overloads can add per-URL headers taken from a CompatWebViewClient.
 */
package com.lanvevex.paysdk.webviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvevex.paysdk.webviews.listener.ChromeEventListener;
import com.lanvevex.paysdk.webviews.listener.PageEventListener;
import com.lanvevex.paysdk.webviews.hook.PageEventTracker;
import com.lanvevex.paysdk.webviews.hook.PageStartTracker;
import com.lanvevex.paysdk.webviews.hook.ScriptInjector;
import com.lanvevex.paysdk.webviews.js.Js_Interface;

import java.util.Map;

/** 定制的WebView，用于屏蔽一些API等级差异. */
public final class ConfigurableWebView extends WebView implements
		ChromeEventListener, PageEventListener {

	/** 准备加载的URL. */
	String currentUrl;
	/**
	 * Script handed to ScriptInjector when a page finishes; null skips that step.
	 */
	private String finishScript;
	/**
	 * Raw JavaScript run as a javascript: URL when a page finishes; null skips that step.
	 */
	private String finishJs;
	private String pageStartJs = null;
	private String pageStartScript = null;
	/**
	 * Receives forwarded progress and title events; may be null.
	 */
	private ChromeEventListener chromeDelegate;
	/**
	 * Receives forwarded page start, finish and error events; may be null.
	 */
	private PageEventListener userPageListener;
	private WebViewClient pageClient;
	private WebChromeClient chromeClient;
	Js_Interface jsInterface;
	Context context;
	/** 判断页面完成后是否交给PageEventTracker处理. */
	private boolean finishHookEnabled = false;
	/** 判断页面完成后是否交给PageStartTracker处理. */
	private boolean startHookEnabled = false;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            Context
	 * @param userPageListener
	 *            PageEventListener
	 * @param chromeDelegate
	 *            ChromeEventListener
	 * @param jsInterface
	 *            Js_Interface
	 * @param webViewStyle
	 *            Int32
	 * @param finishJs
	 *            String
	 * @param finishScript
	 *            String
	 */
	public ConfigurableWebView(Context context,
			final PageEventListener userPageListener,
			ChromeEventListener chromeDelegate, Js_Interface jsInterface,
			int webViewStyle, String finishJs, String finishScript) {
		// Everything after super is wrapped in Throwable catches, so a failing setup step is
		// printed and the view is still returned with whatever was configured before that step.
		super(context);
		try {
			this.context = context;
			this.pageStartJs = null;
			this.pageStartScript = null;
			this.finishJs = finishJs;
			this.finishScript = finishScript;
			this.chromeDelegate = chromeDelegate;
			this.userPageListener = userPageListener;
			this.jsInterface = jsInterface;
			// 设置滚动条.
			this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			// 设置WebSettings的.
			try {
				WebSettings webSettings = this.getSettings();
				webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
				webSettings.setAllowFileAccess(true);
				webSettings.setJavaScriptEnabled(true);
				// 是否启用缩放
				boolean hasZoom = ((webViewStyle & 2) != 0);
				webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
				// 启用开关
				webSettings.setSupportZoom(hasZoom);
				// hasZoom comes from bit value 2 of webViewStyle: style 5 (binary 101) gives
				// false, while styles 2, 3, 6 or 7 give true.
				webSettings.setBuiltInZoomControls(hasZoom);
				// /密码保存和表单保存
				webSettings.setSavePassword(true);
				webSettings.setSaveFormData(true);
				// /存储模型
				webSettings.setDomStorageEnabled(true);
				// 应用额外的WebSettings配置.
				WebViewCompat.applySettings(context, webSettings);
			} catch (Throwable e) {
				// A settings failure is printed, and the download listener, clients and bridge are
				// still set up.
				e.printStackTrace();
			}
			// 设置下载监听.
			try {
				// Downloads are not handled in the WebView; the URL is handed to whatever app
				// answers an ACTION_VIEW intent.
				this.setDownloadListener(new DownloadListener() {
					@Override
					public void onDownloadStart(String url, String userAgent,
							String contentDisposition, String mimetype,
							long contentLength) {
						try {
							Intent intent = new Intent("android.intent.action.VIEW",
									Uri.parse(url));
							// NEW_TASK is needed because getContext may not be an Activity, and
							// starting an activity from a non-Activity context requires it.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getContext().startActivity(intent);
							try {
								if(jsInterface != null){
									jsInterface.callbackOverrideEnterAnim();
								}
							} catch (Throwable e) {
								e.printStackTrace();
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Throwable e) {
				e.printStackTrace();
			}
			try {
				// When WebViewCompat returns null the view keeps the platform default client, and
				// then loadUrl never adds headers, because pageClient is not a
				// CompatWebViewClient.
				this.pageClient = WebViewCompat.createWebViewClient(this);
				if (null != this.pageClient) {
					ConfigurableWebView.this.setWebViewClient(this.pageClient);
				}
			} catch (Throwable e) {
			}
			try {
				// As with the page client, a null result leaves the platform default in place.
				this.chromeClient = WebViewCompat.createChromeClient(this);
				if (null != this.chromeClient) {
					ConfigurableWebView.this
							.setWebChromeClient(this.chromeClient);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// 如果似使用JS桥接类的话，执行初始化.
			Js_Interface bridge = this.jsInterface;
			// Binding needs bit value 1 of webViewStyle and a non-null bridge; style 5 has that
			// bit, so a non-null bridge is exposed to page scripts as the global object sharesdk.
			boolean bindJs = (webViewStyle & 1) != 0 && bridge != null;
			if (bindJs) {
				try {
					this.addJavascriptInterface(bridge, "sharesdk");
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes onPageFinished call PageEventTracker; nothing in this class clears the flag once it is
	 * set.
	 */
	final void enableFinishHook() {
		this.finishHookEnabled = true;
	}

	/**
	 * Passes progress straight to chromeDelegate; exceptions it throws are printed and not
	 * rethrown.
	 */
	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		try {
			// 反馈进度处理.
			if (null != this.chromeDelegate) {
				this.chromeDelegate.onProgressChanged(view, newProgress);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Errors go to userPageListener only; this view keeps no error state of its own.
	 */
	@Override
	public final void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		try {
			// 反馈错误处理.
			if (null != this.userPageListener) {
				this.userPageListener.onReceivedError(view, errorCode,
						description, failingUrl);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Five independent steps run in a fixed order: finish tracker, start tracker, finishJs,
	 * finishScript, then the listener. Each step has its own try, so a failure in one still lets
	 * the later ones run and the listener is still notified.
	 */
	@Override
	public final void onPageFinished(WebView view, String url) {
		// 页面渲染完成.
		try {
			if (this.finishHookEnabled) {
				PageEventTracker.getInstance().trackPageFinished(this, url);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		try {
			if (this.startHookEnabled) {
				// The start tracker runs here, after the page has finished, not from
				// onPageStarted, and it is also given the Context.
				PageStartTracker.getInstance().trackPageStart(context,this, url);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		try {
			if (this.finishJs != null) {
				// The javascript: prefix makes loadUrl evaluate the string inside the current page
				// instead of navigating away.
				view.loadUrl("javascript:" + this.finishJs);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		try {
			if (this.finishScript != null) {
				ScriptInjector.inject(context, view, finishScript);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		try {
			if (null != this.userPageListener) {
				this.userPageListener.onPageFinished(view, url);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * The URL is recorded before anyone is notified, so GamiWebviewPage.getCurrentUrl reports the
	 * page now loading. The listener is told first, and the start scripts run afterwards through
	 * the same javascript: and ScriptInjector paths as the finish scripts.
	 */
	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		// 开始加载.
		this.currentUrl = url;
		try {
			if (null != this.userPageListener) {
				this.userPageListener.onPageStarted(view, url, favicon);
			}

			// 脚本注入.
			try {
				if (this.pageStartJs != null) {
					view.loadUrl("javascript:" + this.pageStartJs);
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
			try {
				if (this.pageStartScript != null) {
					ScriptInjector.inject(context, view, pageStartScript);
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onReceivedTitle(WebView view, String title) {
		try {
			// 反馈页面标题.
			if (null != this.chromeDelegate) {
				this.chromeDelegate.onReceivedTitle(view, title);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes onPageFinished call PageStartTracker; as with the finish hook, the flag is never
	 * cleared here.
	 */
	final void enableStartHook() {
		this.startHookEnabled = true;
	}

	/**
	 * Headers are added only on API 8 and up, for a non-null URL starting with http (https
	 * included), and when pageClient is a CompatWebViewClient; headersFor(url) then goes through
	 * the overload below. A file: URL or a null URL goes straight to the platform loadUrl.
	 */
	@Override
	public final void loadUrl(String url) {
		if (WebViewCompat.getSdkInt() >= 8 && pageClient != null
				&& pageClient instanceof CompatWebViewClient && url != null
				&& url.startsWith("http")) {
			this.loadUrl(url,
					((CompatWebViewClient) pageClient).headersFor(url));
		} else {
			super.loadUrl(url);
		}
	}

	/**
	 * Caller-supplied headers win: headersFor is consulted only when extraHeaders is null or empty
	 * and the same http and client conditions hold; this overload makes no SDK-level check of its
	 * own.
	 */
	@SuppressLint("NewApi")
	@Override
	public final void loadUrl(String url, Map extraHeaders) {
		if ((extraHeaders == null
				|| extraHeaders.size() <= 0)
				&& url != null
				&& url.startsWith("http")
				&& this.pageClient != null
				&& this.pageClient instanceof CompatWebViewClient) {
			super.loadUrl(url,
					((CompatWebViewClient) this.pageClient).headersFor(url));
		} else {
			super.loadUrl(url, extraHeaders);
		}
	}
}
