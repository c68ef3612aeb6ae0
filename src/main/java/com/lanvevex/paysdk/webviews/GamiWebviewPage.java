/*
 * Builds a page from a layout resource, places a ConfigurableWebView and a centred loading spinner
 * in its web container, and is itself that view's page and Chrome listener. Each event updates the
 * spinner, the top progress bar if one is set, and the loading and hasError flags. The event is
 * then passed to the listener set by setChromeListener (start, finish, error) or by
 * setProgressListener (progress, title), and titles also go to the WebPageHost. payMode and
 * showControls choose the bottom buttons, and loadUrl records the last URL so the reselect button
 * can load it again.
 */
package com.lanvevex.paysdk.webviews;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.air.jsbridge.JsWebView;
import com.air.jsbridge.WebPageView;
import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.ViewHelper;
import com.lanvevex.paysdk.support.SdkCallbackManager;
import com.lanvevex.paysdk.config.GamiConfig;
import com.lanvevex.paysdk.pair.Pair;
import com.lanvevex.paysdk.webviews.listener.ChromeEventListener;
import com.lanvevex.paysdk.webviews.listener.PageEventListener;
import com.lanvevex.paysdk.webviews.host.WebPageHost;
import com.lanvevex.paysdk.webviews.js.Js_Interface;

/**
 * 浏览器
 */
public final class GamiWebviewPage implements WebPageView, JsWebView, ChromeEventListener, PageEventListener {
    ConfigurableWebView webView;
    private RelativeLayout mainLayout;
    private Context context;
    ProgressBar topProgressBar;
    ProgressBar loadingSpinner;
    private RelativeLayout webContainer;
    String lastLoadedUrl;
    private ChromeEventListener progressListener;
    private PageEventListener chromeListener;
    private WebPageHost pageHost;
    /**
     * Set by onReceivedError and cleared by the next loadUrl.
     */
    boolean hasError = false;
    /**
     * True from page start until progress reaches 100, the page finishes or an error arrives;
     * loadUrl resets it to false.
     */
    boolean loading = false;
    boolean enabledFlag = true;
    /**
     * 判断当前配置是否允许进度条的展示,默认显示.
     */
    boolean progressVisible = true;

    private int payMode;

    private boolean showControls;

    /**
     * In this constructor payMode stays 0 and showControls false, so buildLayout takes its default
     * branch and hides the back button and bottom bar; the web view also gets WRAP_CONTENT height.
     */
    public GamiWebviewPage(Context context, Js_Interface bridge, int webViewStyle, WebPageHost pageHost, String finishJs, String finishScript) {
        LogUtil.d("GLCWebview.GLCWebviewPage 1");
        this.context = context;
        this.pageHost = pageHost;
        // This page is passed as both the page listener and the Chrome listener, so the events
        // forwarded by ConfigurableWebView arrive at the methods below.
        this.webView = new ConfigurableWebView(context, this, this, bridge, webViewStyle, finishJs, finishScript);
        this.webView.setBackgroundColor(0xd4d2d2);
        // With both hooks on, every finished page calls PageEventTracker and PageStartTracker.
        this.webView.enableFinishHook();
        this.webView.enableStartHook();
        Pair pair = buildLayout(context);
        this.mainLayout = (RelativeLayout) pair.getFirst();
        this.webContainer = (RelativeLayout) pair.getSecond();
        // 添加webview.
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.webContainer.addView(webView, webViewParams);
        // 加载转圈图标.
        this.loadingSpinner = new ProgressBar(context);
        this.setSpinnerDrawable(ResourceUtil.getResId(context, "drawable", "gamiplay_progress_bar"));
        RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.webContainer.addView(loadingSpinner, spinnerParams);
        this.loadingSpinner.bringToFront();
        LogUtil.d("GLCWebview.GLCWebviewPage 2");
        if (this.topProgressBar != null) {
            LogUtil.d("GLCWebview.GLCWebviewPage 21");
            this.topProgressBar.bringToFront();
        }
        // Starts with the spinner hidden (GONE) until a page starts loading.
        this.updateProgress(false, 0);
        LogUtil.d("GLCWebview.GLCWebviewPage 3");
    }

    public GamiWebviewPage(Context context, Js_Interface bridge, int webViewStyle, WebPageHost pageHost, String finishJs, String finishScript,int payMode,boolean showControls) {
        LogUtil.d("GLCWebview.GLCWebviewPage 1");
        // payMode and showControls must be assigned before buildLayout, which reads them to choose
        // the button text, click actions and visibility.
        this.payMode = payMode;
        this.showControls = showControls;
        this.context = context;
        this.pageHost = pageHost;
        this.webView = new ConfigurableWebView(context, this, this, bridge, webViewStyle, finishJs, finishScript);
        this.webView.setBackgroundColor(0xd4d2d2);
        this.webView.enableFinishHook();
        this.webView.enableStartHook();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {       // 仅 Android 4.4 以上会生效
            // This setting covers every WebView in the process, not only this one.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        Pair pair = buildLayout(context);
        this.mainLayout = (RelativeLayout) pair.getFirst();
        this.webContainer = (RelativeLayout) pair.getSecond();
        // 添加webview.
         RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.webContainer.addView(webView, webViewParams);
        // 加载转圈图标.
        this.loadingSpinner = new ProgressBar(context);
        this.setSpinnerDrawable(ResourceUtil.getResId(context, "drawable", "gamiplay_progress_bar"));
        RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.webContainer.addView(loadingSpinner, spinnerParams);
        this.loadingSpinner.bringToFront();
        LogUtil.d("GLCWebview.GLCWebviewPage 2");
        if (this.topProgressBar != null) {
            LogUtil.d("GLCWebview.GLCWebviewPage 21");
            this.topProgressBar.bringToFront();
        }
        LogUtil.d("GLCWebview.GLCWebviewPage 3");
        this.updateProgress(false, 0);
    }

    /**
     * 获取主界面tuple
     * @param context    Context
     * @return Pair<RelativeLayout, RelativeLayout>
     */
    private Pair buildLayout(Context context) {
        // 根控件.
        RelativeLayout rootLayout =
                (RelativeLayout)ViewHelper.inflateView(context, ResourceUtil.getResId(context, "layout", "gamiplay_layout_webviewpage"), null);
        RelativeLayout webviewLayout = (RelativeLayout) rootLayout.findViewById(ResourceUtil.getResId(context, "id", "gamiplay_webview_layout"));
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout bottomLayout = (RelativeLayout)rootLayout.findViewById(ResourceUtil.getResId(context, "id", "gamiplay_bottom_layout"));
        LinearLayout backBtn = (LinearLayout) rootLayout.findViewById(ResourceUtil.getResId(context, "id", "gamiplay_btn_back_to_game"));
        LinearLayout repayBtn = (LinearLayout)rootLayout.findViewById(ResourceUtil.getResId(context, "id", "gamiplay_btn_reselect_pay"));
        TextView repayText = (TextView) rootLayout.findViewById(ResourceUtil.getResId(context, "id", "gamiplay_reselect_pay_text"));
        View vLine = rootLayout.findViewById(ResourceUtil.getResId(context, "id", "gamiplay_v_line"));
        // The back button closes the host and then asks SdkCallbackManager to refresh.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageHost.close();
                SdkCallbackManager.refreshWebView();
            }
        });
        switch (payMode){
            case 3843:
                repayText.setText(ResourceUtil.getString2(this.context, "gamiplay_back_to_pay", ""));
                repayBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.d("GLCWebviewPage.getMainLayoutTuple.1");
                        // The return-to-pay URL from GamiConfig is read and loaded 100 ms later on
                        // the main thread; any exception from either step is logged.
                        ThreadUtil.postDelayedOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    loadUrl(GamiConfig.getBtnReturnToPayUrl(context));
                                }catch (Exception ex){
                                    LogUtil.e(ex);
                                }

                            }
                        }, 100);
                        LogUtil.d("GLCWebviewPage.getMainLayoutTuple.2");
                    }
                });
                break;
            default:
                repayText.setText(ResourceUtil.getString2(this.context, "gamiplay_reselect_pay_method", ""));
                repayBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Loads again whatever loadUrl last recorded; before any load
                        // lastLoadedUrl is null, and loadUrl ignores null.
                        loadUrl(lastLoadedUrl);
                    }
                });
                break;
        }
        // The back button becomes INVISIBLE and keeps its space, while the bottom bar becomes GONE
        // and takes no space.
        if(!showControls){
            backBtn.setVisibility(View.INVISIBLE);
            bottomLayout.setVisibility(View.GONE);
        }

        // Only payModes 3841 and 3843 reveal the divider and the repay button; for other modes
        // they keep whatever visibility the layout resource gives them.
        if(payMode == 3841 || payMode == 3843){
            vLine.setVisibility(View.VISIBLE);
            repayBtn.setVisibility(View.VISIBLE);
        }
        rootLayout.setBackgroundColor(Color.WHITE);
        return new Pair(rootLayout, webviewLayout);
    }


    /**
     * Has an effect only while loadingSpinner is set; the drawable is resolved through ViewHelper
     * with this page's context.
     */
    private void setSpinnerDrawable(int resId) {
        if (loadingSpinner != null) {
            loadingSpinner.setIndeterminateDrawable(ViewHelper.getDrawableRes(this.getContext(), resId));
        }
    }

    @Override
    public final WebView getWebView() {
        return webView;
    }

    /**
     * Progress 40 shows the indicators at 40 and sets loading, while 100 hides them and clears
     * loading; progressListener hears every value afterwards.
     */
    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        try {
            LogUtil.d(String.format("onWebProgressChanged:%d", newProgress));
            if (newProgress < 100) {
                this.updateProgress(true, newProgress);
                this.loading = true;
            } else {
                this.updateProgress(false, newProgress);
                this.loading = false;
            }
            // 反馈进度处理.
            if (this.progressListener != null) {
                this.progressListener.onProgressChanged(view, newProgress);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * An error hides the indicators, marks hasError, and logs the milliseconds since the last page
     * start before forwarding.
     */
    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        try {
            LogUtil.d(String.format("onWebReceivedError => errorCode:%d,%s,%s,cost:%d", errorCode, description, failingUrl, System.currentTimeMillis() - lastStartTime));
            this.updateProgress(false, 0);
            this.loading = false;
            this.hasError = true;
            if (this.chromeListener != null) {
                this.chromeListener.onReceivedError(view, errorCode, description, failingUrl);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        try {
            LogUtil.d(String.format("onWebPageFinished,cost:%d", System.currentTimeMillis() - lastStartTime));
            this.updateProgress(false, 0);
            this.loading = false;
            if (this.chromeListener != null) {
                this.chromeListener.onPageFinished(view, url);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so it is shared by every instance: with two pages loading, the logged cost runs from
     * the latest start in either page. For example, a start at 1000 ms and a finish at 1850 ms
     * logs cost:850.
     */
    public static long lastStartTime = 0;

    /**
     * SdkCallbackManager is notified before the timer is reset and the indicators are shown at 0.
     */
    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        try {
            SdkCallbackManager.notifyPageStarted();
            lastStartTime = System.currentTimeMillis();
            LogUtil.d("onWebPageStarted");
            this.updateProgress(true, 0);
            this.loading = true;
            if (this.chromeListener != null) {
                this.chromeListener.onPageStarted(view, url, favicon);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void setProgressListener(ChromeEventListener progressListener) {
        this.progressListener = progressListener;
    }

    public final void setChromeListener(PageEventListener chromeListener) {
        this.chromeListener = chromeListener;
    }

    /**
     * The flag is stored at once, but the views change on the main thread: false hides both
     * indicators, and true shows them at progress 0 even when nothing is loading.
     */
    @Override
    public final void setProgressVisible(final boolean visible) {
        this.progressVisible = visible;
        LogUtil.d("GLCWebviewPage.getMainLayoutTuple.3");
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                updateProgress(visible, 0);
            }
        });
        LogUtil.d("GLCWebviewPage.getMainLayoutTuple.4");
    }

    /**
     * Showing obeys progressVisible but hiding does not, so with progressVisible false a show
     * request leaves hidden views hidden. The spinner hides with GONE and the bar with INVISIBLE,
     * so the bar keeps its space. The bar's value is set whenever visible is true, even if it
     * stays hidden.
     */
    public final void updateProgress(boolean visible, int progress) {
        if (loadingSpinner != null) {
            if (visible) {
                if (loadingSpinner.getVisibility() != View.VISIBLE && progressVisible == true) {
                    loadingSpinner.setVisibility(View.VISIBLE);
                }
            } else {
                if (loadingSpinner.getVisibility() != View.GONE) {
                    loadingSpinner.setVisibility(View.GONE);
                }
            }
        }
        if (topProgressBar != null) {
            if (visible) {
                if (topProgressBar.getVisibility() != View.VISIBLE && progressVisible == true) {
                    topProgressBar.setVisibility(View.VISIBLE);
                }
                topProgressBar.setProgress(progress);
            } else {
                if (topProgressBar.getVisibility() != View.INVISIBLE) {
                    topProgressBar.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * The host's title is updated before progressListener is told.
     */
    @Override
    public final void onReceivedTitle(WebView view, String title) {
        if (this.pageHost != null) {
            this.pageHost.setWebTitle(title);
        }
        if (this.progressListener != null) {
            this.progressListener.onReceivedTitle(view, title);
        }
    }

    /**
     * Returns true only when a history step was actually taken; DialogWebviewPage closes its
     * window on false. An exception also gives false.
     */
    @Override
    public final boolean goBack() {
        try {
            if (this.webView != null && this.webView.canGoBack()) {
                this.webView.goBack();
                return true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * The URL recorded by onPageStarted, null before the first page starts; this differs from
     * lastLoadedUrl, which is set when a load is requested.
     */
    @Override
    public final String getCurrentUrl() {
        return this.webView == null ? null : this.webView.currentUrl;
    }

    public final RelativeLayout getWebContainer() {
        return this.webContainer;
    }

    /**
     * Drops the reference instead of hiding the view, so updateProgress stops touching the bar and
     * it keeps its current visibility.
     */
    public final void hideTopProgress() {
        this.topProgressBar = null;
    }

    /**
     * Like hideTopProgress: the spinner stays as it is now and is no longer updated.
     */
    public final void hideSpinner() {
        this.loadingSpinner = null;
    }

    public final View getMainLayout() {
        return this.mainLayout;
    }

    @Override
    public final Context getContext() {
        return this.context;
    }

    public final ConfigurableWebView getBridgeWebView() {
        return this.webView;
    }

    public final void reload() {
        try {
            if (this.webView != null) {
                webView.reload();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * A null URL is ignored. Otherwise the flags are reset and lastLoadedUrl is recorded before
     * loading, so the reselect button repeats this request; ConfigurableWebView.loadUrl may add
     * headers for http URLs.
     */
    @Override
    public final void loadUrl(final String url) {
        try {
            if (url != null && this.webView != null) {
                this.loading = false;
                this.hasError = false;
                this.lastLoadedUrl = url;
                this.webView.loadUrl(url);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
