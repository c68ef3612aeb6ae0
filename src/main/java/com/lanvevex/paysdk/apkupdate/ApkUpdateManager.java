/*
 * Shows an update prompt for the host app, once per process. `start` waits until `AddtionConfig`
 * reports it is ready, then posts a message delayed by 3 seconds; the handler reads the update
 * settings into `config` and chooses a flow. "download" mode either shows a notice overlay whose
 * confirm button starts a download with a bottom progress bar, or downloads silently and shows the
 * notice only after the file passes the MD5 check. "open" mode shows a notice whose confirm button
 * opens a store or `apkUrl`. The overlay views, the current `DownloadTask` and `retryCount` are
 * fields shared by the handler, both download callbacks and the float show/hide methods.
 */
package com.lanvevex.paysdk.apkupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvevex.common.device.HashUtil;
import com.lanvevex.common.device.MarketUtil;
import com.lanvevex.common.device.PackageUtil;
import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.device.ToastUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.ViewHelper;
import com.lanvevex.paysdk.acitivity.BaseActivity;
import com.lanvevex.paysdk.appstate.UnzipManager;
import com.lanvevex.paysdk.buoy.optimation.BuoyViewManager;
import com.lanvevex.paysdk.download.DownloadTask;
import com.lanvevex.paysdk.download.DownloadWorker;
import com.lanvevex.paysdk.download.LifecycleDispatcher;
import com.lanvevex.paysdk.download.LifecycleListener;
import com.lanvevex.paysdk.download.ProgressCallback;

import java.io.File;
import java.io.IOException;

/**
 * Implements `LifecycleListener` so that, while the progress float is registered, pause and resume
 * flip `visible`, which gates progress drawing.
 */
public final class ApkUpdateManager implements LifecycleListener {
    /**
     * Returns a new instance on each call. Because `initialized` is static, only the first
     * instance whose `start` runs does any work.
     */
    public static ApkUpdateManager create() {
        return new ApkUpdateManager();
    }

    public ApkUpdateManager() {
    }


    /**
     * Only the first call in the process proceeds, since the static flag is set before any work.
     * The context stored here is used for the window manager and for intents, while the handler
     * reads config through the context that `onReady` supplies.
     */
    public void start(final Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        this.context = context;
        // The no-argument `Handler` binds to the calling thread's `Looper`. So `start` must run on
        // a looper thread, normally the main thread, and all the view work below runs there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only `what == 1` is handled; it is the message posted from `onReady`, with the
                // ready context in `obj`.
                switch (msg.what) {
                    case 1:
                        Context context = (Context) msg.obj;
                        // `config` is a field, not a local, because the click listeners,
                        // `createDownloader` and the callbacks all read it later.
                        config = new UpdateConfig();
                        config.displayUrl = AddtionConfig.getApkupdate_displayurl(context);
                        config.apkUrl = AddtionConfig.getApkupdate_apkurl(context);
                        config.method = AddtionConfig.getApkupdate_method(context);
                        config.downloadVisible = AddtionConfig.isApkupdate_download_visiable(context);
                        config.md5 = AddtionConfig.getApkupdate_md5(context);

                        // `displayUrl`, `apkUrl` and `method` must all be non-blank. If any is
                        // missing the flow ends with a log line, and since `initialized` stays
                        // true it is never retried.
                        if (StringUtil.isBlank(config.displayUrl)
                                || StringUtil.isBlank(config.apkUrl)
                                || StringUtil.isBlank(config.method)) {
                            LogUtil.d("AddtionTask null config");
                            return;
                        }
                        if (config == null || StringUtil.isBlank(config.apkUrl)) {
                            return;
                        }
                        // `method` is matched exactly and case-sensitively against "download" and
                        // "open"; any other value does nothing.
                        if (UpdateConfig.MODE_DOWNLOAD.equals(config.method)) {
                            if (config.downloadVisible) {//弹出带按钮的窗口，点击按钮开始下载
                                // These calls run before the overlay is added. In open mode the
                                // cancel button later calls `BaseActivity.resume`.
                                BaseActivity.doInterrupt();
                                UnzipManager.cancelUnzip();
                                showNoticeView(context, config, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A tap starts a download only when the URL begins with
                                        // "http" (which also covers "https") and no download is
                                        // flagged as running. So repeated taps during a download
                                        // do nothing until `onResult` clears `downloading`.
                                        if (config.apkUrl.startsWith("http") && !downloading) {
                                            // `contentParams` doubles as a build-once marker. The
                                            // progress float is inflated on the first tap only, so
                                            // orientation is read just then and a later rotation
                                            // keeps the first layout.
                                            if (contentParams == null) {
                                                contentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                                                contentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                                int orientation = ApkUpdateManager.this.context.getResources().getConfiguration().orientation;
                                                LogUtil.d("GamiUnzip.getFloatView 2");
                                                // Landscape and portrait use separate layout
                                                // resources with separately named view ids. Any
                                                // orientation other than landscape takes the
                                                // portrait branch.
                                                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                                    LogUtil.d("GamiUnzip.getFloatView 21");
                                                    floatView = (RelativeLayout) ViewHelper.inflateView(ApkUpdateManager.this.context, ResourceUtil.getResId(ApkUpdateManager.this.context, "layout", "gamiplay_float_landscape"), null);
                                                    progressBar = (ProgressBar) floatView.findViewById(ResourceUtil.getResId(ApkUpdateManager.this.context, "id", "gamiplay_unzip_progress_landscape"));
                                                    belowText = (TextView) floatView.findViewById(ResourceUtil.getResId(ApkUpdateManager.this.context, "id", "gamiplay_unzip_below_landscape"));
                                                } else {
                                                    LogUtil.d("GamiUnzip.getFloatView 21");
                                                    floatView = (RelativeLayout) ViewHelper.inflateView(ApkUpdateManager.this.context, ResourceUtil.getResId(ApkUpdateManager.this.context, "layout", "gamiplay_float_portrait"), null);
                                                    progressBar = (ProgressBar) floatView.findViewById(ResourceUtil.getResId(ApkUpdateManager.this.context, "id", "gamiplay_unzip_progress_portrait"));
                                                    belowText = (TextView) floatView.findViewById(ResourceUtil.getResId(ApkUpdateManager.this.context, "id", "gamiplay_unzip_below_portrait"));
                                                }
                                                floatView.setBackgroundColor(Color.TRANSPARENT);
                                                // The padding is in raw pixels, not dp.
                                                progressBar.setPadding(0, 10, 0, 0);
                                                progressBar.setBackgroundColor(Color.BLACK);
                                                // An alpha of 150 out of 255 makes the black
                                                // backgrounds about 59% opaque, so the notice behind
                                                // stays partly visible.
                                                progressBar.getBackground().setAlpha(150);
                                                belowText.setBackgroundColor(Color.BLACK);
                                                belowText.getBackground().setAlpha(150);

                                                LogUtil.d("GamiUnzip.getFloatView 3");
                                                // `showFloat` docks the float into `rootView` with
                                                // `contentParams`, so that value must be assigned
                                                // first, as it is above.
                                                if (floatView.getParent() == null) {
                                                    showFloat();
                                                } else {
                                                    hideFloat();
                                                }
                                                LogUtil.d("GamiUnzip.getFloatView 4");
                                            }
                                            // Each start builds a fresh `DownloadTask` and
                                            // replaces the `downloader` field, which the callback
                                            // then reads for the file path and MD5.
                                            DownloadWorker downloader = createDownloader(context, new ProgressDownloadCallback());
                                            downloader.start();
                                            downloading = true;
                                        }
                                    }
                                }, null);
                            } else {//静默下载，下载完成后弹窗，点击安装
                                // Silent mode needs no tap; the download begins at once. A URL not
                                // starting with "http" is skipped without a log line.
                                if (config.apkUrl.startsWith("http")) {
                                    DownloadWorker downloader = createDownloader(context, new SilentDownloadCallback());
                                    downloader.start();
                                }
                            }
                        } else if (UpdateConfig.MODE_OPEN.equals(config.method)) {//弹出带按钮的窗口，点击按钮打开指定地址
                            // Same pre-overlay calls as download mode; the cancel listener below
                            // pairs them with `BaseActivity.resume`.
                            BaseActivity.doInterrupt();
                            UnzipManager.cancelUnzip();
                            showNoticeView(context, config, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // If the lookup finds no market app for this package, `apkUrl`
                                    // is opened with a plain VIEW intent. Otherwise the
                                    // "com.android.vending" store is opened for the app's own
                                    // package. The overlay stays attached after either action.
                                    if (MarketUtil.getMarketApps(context, context.getPackageName()).size() == 0) {
                                        Intent intent = new Intent();
                                        intent.setAction("android.intent.action.VIEW");
                                        intent.setData(Uri.parse(config.apkUrl));
                                        // `FLAG_ACTIVITY_NEW_TASK` lets `startActivity` work when
                                        // the stored context is not an `Activity`.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        ApkUpdateManager.this.context.startActivity(intent);
                                    } else {
                                        MarketUtil.openMarket(context, context.getPackageName(), "com.android.vending", false);
                                    }
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Removes the overlay only if it is still attached, so a
                                    // second tap does not throw, then lets `BaseActivity` resume.
                                    if (rootView.getParent() != null) {
                                        windowManager.removeView(rootView);
                                    }
                                    BaseActivity.resume();
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Config is read only after `AddtionConfig` signals readiness. The message then waits 3 *
        // 1000 ms, that is 3 seconds, and carries the context given to `onReady`.
        AddtionConfig.runOn(context, new ConfigCallback() {
            @Override
            public void onReady(Context context2) {
                LogUtil.d("AddtionTask ApkUpdateManager");
                handler.sendMessageDelayed(handler.obtainMessage(1, context2), 3 * 1000);
            }
        });
    }

    /**
     * Starts true; `onPause2` and `onResume2` toggle it, and `onProgress` skips drawing while it
     * is false.
     */
    boolean visible = true;// 是否显示
    /**
     * Last percentage drawn, from 0 to 100.
     */
    int progress = 0;
    /**
     * `retryCount` is shared by both callbacks and never reset. Failures 1 to 4 each start another
     * download, and the fifth failure gives up, so there are at most five attempts per instance.
     */
    private final int MAX_RETRIES = 5;
    private int retryCount = 0;
    /**
     * Static, so it guards every instance for the life of the process.
     */
    static boolean initialized = false;
    UpdateConfig config;
    Handler handler;
    Context context;
    /**
     * Passed unchanged to each new `DownloadTask` by `createDownloader`.
     */
    int mode = 1;
    /**
     * Set once a visible download starts; cleared in `onResult` after success or after the last
     * retry.
     */
    boolean downloading = false;
    /**
     * Most recent task. Both callbacks read `getFilePath` and `getMd5` from it, so a retry
     * repoints them to the new task.
     */
    DownloadTask downloader;
    private String apkSuffix = ".apk";

    /**
     * Holds one set of update settings, filled in `handleMessage`.
     */
    static final class UpdateConfig {
        public String displayUrl;// 显示地址
        public String apkUrl;// 文件下载地址
        public String md5;

        /**
         * `config.method` must equal one of these strings exactly for any flow to run.
         */
        public static String MODE_DOWNLOAD = "download";
        public static String MODE_OPEN = "open";

        /**
         * In download mode, true means a tap starts the download with a progress float, and false
         * means a silent download. It also picks the button layout in `showNoticeView`.
         */
        public boolean downloadVisible;

        public String method;
    }


    /**
     * Builds and stores a new task that saves into the app-specific external files directory,
     * using the current `mode`, the callback, and `apkUrl` and `md5` from `config`. `config` must
     * already be set. The returned worker still has to be started by the caller.
     */
    final DownloadWorker createDownloader(Context context, ProgressCallback callback) {
        this.downloader = new DownloadTask();
        String path = context.getExternalFilesDir(null).getPath();
        downloader.setSaveFolder(path);
        downloader.setMode(mode);
        LogUtil.e("DownloadUtilspath==" + path);
        downloader.setCallback(callback);
        downloader.setUrl(config.apkUrl);
        downloader.setMd5(config.md5);
        return new DownloadWorker(downloader, context);
    }

    /**
     * Callback for the visible download: it draws progress on the float, then installs directly or
     * retries.
     */
    final class ProgressDownloadCallback implements ProgressCallback {

        @Override
        public void onStage(int stage) {

        }

        @Override
        public void onProgress(int total, int current) {
            if (visible) {// 判断是否在前台
                // The ratio is computed in double to avoid integer division. For example, 2500 of
                // 10000 gives 0.25 * 100 = 25; the cast truncates, so 9999 of 10000 shows 99.
                progress = (int) (((double) current / total) * 100);
                progressBar.setProgress(progress);
                belowText.setText("NewApk Download: " + progress + "%");
            }
        }

        @Override
        public void onResult(int code) {
            // The float is hidden first, whatever the result.
            hideFloat();
            // Installs only on code 0 with a passing check. `checkApkMd5` also returns true when
            // the expected MD5 is blank, so any code-0 file is then accepted.
            if (code == 0 && checkApkMd5(downloader.getFilePath(), downloader.getMd5())) {//install
                File file = new File(downloader.getFilePath());
                if (!file.exists()) {
                    ToastUtil.showBottomShortToast("apk下载错误", context);
                } else if (PackageUtil.isUnknownSourcesEnabled(context)) {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("android.intent.action.VIEW");
                    intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file),
                            "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                } else {
                    ToastUtil.showCenterLongToast(ResourceUtil.getString2(context, "gamiplay_nomaket_tips", ""), context);
                    Intent i = new Intent();
                    i.setAction(android.provider.Settings.ACTION_SECURITY_SETTINGS);
                    context.startActivity(i);
                }
            } else {//retry
                // Failure path: the bad or partial file is deleted so the next attempt starts
                // clean. A toast is shown, and a new download starts with this same callback.
                File file = new File(downloader.getFilePath());
                if (file.exists()) {
                    file.delete();
                    LogUtil.d("ExplictDownLoadCallback error check eroor:");
                }
                LogUtil.d("ExplictDownLoadCallback error code:" + code);
                ToastUtil.showBottomShortToast("DownLoad Error Please Try Later", context);
                retryCount++;
                if (retryCount < MAX_RETRIES) {
                    createDownloader(context,this).start();
                    // The early return keeps `downloading` true and the overlay attached while the
                    // retry runs.
                    return;
                }
            }
            // Reached after a successful result or after the last retry. It clears the flag so
            // confirm can start another download, and removes the overlay if it is still attached.
            downloading = false;
            if (rootView.getParent() != null) {
                windowManager.removeView(rootView);
            }
        }

        @Override
        public void onMessage(String msg) {
            // Any message re-shows the float; `showFloat` ignores the call if it is already shown.
            showFloat();
        }

        @Override
        public void onDone() {
            hideFloat();
        }
    }

    /**
     * Callback for the silent download: it shows nothing during the transfer, and the notice
     * appears only for a verified file.
     */
    final class SilentDownloadCallback implements ProgressCallback {

        @Override
        public void onStage(int stage) {

        }

        @Override
        public void onResult(int code) {
            hideFloat();
            if (code == 0 && checkApkMd5(downloader.getFilePath(), downloader.getMd5())) {//install
                // These calls run before the notice appears; the cancel button undoes them with
                // `resumeView` and `showFloatView`.
                BaseActivity.removeView();
                UnzipManager.hideFloatView();
                // `config.downloadVisible` is false on this path, so the notice gets both a cancel
                // and a confirm button.
                showNoticeView(context, config, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same install steps as the visible flow; the overlay stays attached after
                        // confirm.
                        File file = new File(downloader.getFilePath());
                        if (!file.exists()) {
                            ToastUtil.showBottomShortToast("apk下载错误", context);
                        } else if (PackageUtil.isUnknownSourcesEnabled(context)) {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction("android.intent.action.VIEW");
                            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file),
                                    "application/vnd.android.package-archive");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            context.startActivity(intent);
                        } else {
                            ToastUtil.showCenterLongToast(ResourceUtil.getString2(context, "gamiplay_nomaket_tips", ""), context);
                            Intent i = new Intent();
                            i.setAction(android.provider.Settings.ACTION_SECURITY_SETTINGS);
                            context.startActivity(i);
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (rootView.getParent() != null) {
                            windowManager.removeView(rootView);
                        }
                        BaseActivity.resumeView();
                        UnzipManager.showFloatView();
                    }
                });
            } else {//retry
                // On failure the file is deleted and a new download starts until `retryCount`
                // reaches `MAX_RETRIES`. After that it stops with only a log line, and no toast.
                File file = new File(downloader.getFilePath());
                if (file.exists()) {
                    file.delete();
                    LogUtil.d("ExplictDownLoadCallback error check eroor:");
                }
                retryCount++;
                LogUtil.d("ExplictDownLoadCallback error code:" + code);
                downloader.setMode(1);
                if (retryCount < MAX_RETRIES) {
                    createDownloader(context, this).start();
                }
            }
        }

        @Override
        public void onMessage(String msg) {

        }

        @Override
        public void onProgress(int total, int current) {

        }

        @Override
        public void onDone() {

        }

    }

    /**
     * Compares the file's MD5 with the expected value after upper-casing both, so "ab12" matches
     * "AB12". It returns false on a mismatch or an `IOException`, and true on a match or when the
     * expected value is blank, in which case the file is never read.
     */
    private static boolean checkApkMd5(String apkFilePath, String md5) {
        boolean check = false;
        if (!StringUtil.isBlank(md5)) {
            try {
                String value = HashUtil.getFileMd5(new File(apkFilePath));
                LogUtil.d("addtion resource md5==" + value);
                if (value.toUpperCase().equals(md5.toUpperCase())) {
                    check = true;
                } else {
                    LogUtil.d("checkApkMD5 error");
                    return check;
                }
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.d("checkApkMD5 exception");
                return check;
            }
        }
        check = true;
        LogUtil.d("checkApkMD5 succeed");
        return check;
    }

    /**
     * View state shared by `showNoticeView`, the float methods and the callbacks. `rootView` is
     * the overlay root, and `floatView` is nested inside it while shown.
     */
    WebView webView;
    Button confirmButton;
    Button cancelButton;
    WindowManager windowManager;
    RelativeLayout floatView;
    ProgressBar progressBar;
    TextView belowText;
    RelativeLayout.LayoutParams contentParams;
    View rootView;
    WindowManager.LayoutParams windowParams;

    /**
     * Builds the overlay in code on each call and replaces the view fields. An `Activity` context
     * gets an application window. Any other context gets an overlay window (`TYPE_PHONE` before
     * O), which needs the draw-over-other-apps permission. `FLAG_NOT_FOCUSABLE` keeps key focus
     * away from the overlay.
     */
    private void showNoticeView(Context context, UpdateConfig config, View.OnClickListener confirmClick, View.OnClickListener cancelClick) {
        // True gives a single full-width confirm button; false gives cancel and confirm at weight
        // 1 each, sharing the row equally.
        boolean needDownload = config.downloadVisible;
        LogUtil.d("GamiUnzip.getFloatView 1");
        // The window manager and window type come from the context stored by `start`, while views
        // are created with the parameter context; the handler passes the `onReady` context, which
        // may differ.
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        windowParams = new WindowManager.LayoutParams();
        if (this.context instanceof Activity) {//设置window type
            windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else {
            windowParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
        }
        windowParams.format = PixelFormat.RGBA_8888;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        windowParams.width = LayoutParams.MATCH_PARENT;
        windowParams.height = LayoutParams.MATCH_PARENT;
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;

        LayoutInflater.from(this.context);
        int orientation = this.context.getResources().getConfiguration().orientation;
        LogUtil.d("GamiUnzip.getFloatView 2");
        // The `WebView` is fixed at 300x200 dp. At a density of 2.0 that is 600x400 px, and the 10
        // dp margin becomes 20 px.
        float widthDp = 300;
        float heightDp = 200;
        float wdp;
        float hdp;
        wdp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, context.getResources().getDisplayMetrics());
        hdp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, context.getResources().getDisplayMetrics());
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());

        rootView = new RelativeLayout(context);
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rootLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // `setBackground` needs API 16; older versions use `setBackgroundDrawable`.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootLayout.setBackground(ViewHelper.getDrawableRes(context, ResourceUtil.getResId(context, "drawable", "gamiplay_background_shape")));
        } else {
            rootLayout.setBackgroundDrawable(ViewHelper.getDrawableRes(context, ResourceUtil.getResId(context, "drawable", "gamiplay_background_shape")));
        }
        rootLayout.setPadding(20, 20, 20, 20);
        ((RelativeLayout) rootView).addView(rootLayout, rootLayoutParams);

        LinearLayout webViewLayout = new LinearLayout(context);
        LinearLayout.LayoutParams webViewContainerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        webViewContainerParams.setMargins(margin, margin, margin, margin);
        rootLayout.addView(webViewLayout, webViewContainerParams);
        webViewLayout.setPadding(10, 10, 10, 10);
        webView = new WebView(context);
        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams((int) wdp, (int) hdp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webViewLayout.setBackground(ViewHelper.getDrawableRes(context, ResourceUtil.getResId(context, "drawable", "gamiplay_web_notice")));
        } else {
            webViewLayout.setBackgroundDrawable(ViewHelper.getDrawableRes(context, ResourceUtil.getResId(context, "drawable", "gamiplay_web_notice")));
        }
        webViewLayout.addView(webView, webViewParams);
        // Setting a `WebViewClient` that defers to the default keeps link navigation inside this
        // `WebView` instead of handing it to a browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        LinearLayout buttonlayout = new LinearLayout(context);
        buttonlayout.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.addView(buttonlayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        cancelButton = new Button(context);
        cancelButton.setText(ResourceUtil.getString2(context, "gamiplay_apkupdate_cancel", ""));
        // Cancel uses orange text and confirm uses white; both use size 20 in sp.
        cancelButton.setTextColor(Color.parseColor("#ffa800"));
        cancelButton.setTextSize(20);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            cancelButton.setBackground(ViewHelper.getDrawableRes(context, ResourceUtil.getResId(context, "drawable", "gamiplay_btn_quit_cancel")));
        } else {
            cancelButton.setBackgroundDrawable(ViewHelper.getDrawableRes(context, ResourceUtil.getResId(context, "drawable", "gamiplay_btn_quit_cancel")));
        }
        confirmButton = new Button(context);
        confirmButton.setText(ResourceUtil.getString2(context, "gamiplay_apkupdate_confirm", ""));
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setTextSize(20);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            confirmButton.setBackground(ViewHelper.getDrawableRes(context, ResourceUtil.getResId(context, "drawable", "gamiplay_btn_notice_confirm")));
        } else {
            confirmButton.setBackgroundDrawable(ViewHelper.getDrawableRes(context, ResourceUtil.getResId(context, "drawable", "gamiplay_btn_notice_confirm")));
        }
        // When true, the cancel button is never added to the row.
        if (needDownload) {
            LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            confirmParams.setMargins(50, 0, 50, 0);
            buttonlayout.addView(confirmButton, confirmParams);
        } else {
            LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            confirmParams.weight = 1;
            cancelParams.weight = 1;
            cancelParams.setMargins(30, 0, 30, 0);
            buttonlayout.addView(cancelButton, cancelParams);
            confirmParams.setMargins(30, 0, 30, 0);
            buttonlayout.addView(confirmButton, confirmParams);
        }
        RelativeLayout.LayoutParams rootViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // From here `rootView` is attached. The cancel handlers and `onResult` remove it through
        // `windowManager` only while `getParent()` is non-null.
        windowManager.addView(this.rootView, windowParams);

        // The buoy is asked to show only when the view context is an `Activity`.
        if (context instanceof Activity) {
            BuoyViewManager.getInstance().showIfNeeded(context);
        }

        // The page loads after the window is attached. The cancel listener is set only when one is
        // given, so in visible download mode the unused cancel button has none.
        webView.loadUrl(config.displayUrl);
        confirmButton.setOnClickListener(confirmClick);
        if (cancelClick != null) {
            cancelButton.setOnClickListener(cancelClick);
        }
    }

    /**
     * Together with the parent check, this makes `showFloat` and `hideFloat` safe to call
     * repeatedly.
     */
    boolean floatShown = false;

    /**
     * Requires `floatView`, `contentParams` and `rootView` to be set. It resets the bar to 0 and
     * registers for lifecycle events only when it actually adds the view.
     */
    final void showFloat() {
        if (!floatShown && floatView.getParent() == null) {
            ((RelativeLayout) rootView).addView(floatView, contentParams);
            progressBar.setProgress(0);
            floatShown = true;
            LifecycleDispatcher.register(this);
        }
    }

    /**
     * Unregisters only when it actually removes the view, so every registration made by
     * `showFloat` is paired with exactly one unregister.
     */
    final void hideFloat() {
        if (floatShown) {
            if (floatView.getParent() != null) {
                ((RelativeLayout) rootView).removeView(floatView);
                floatShown = false;
                LifecycleDispatcher.unregister(this);
            }
        }
    }

    @Override
    public void onStop(Context context) {

    }

    /**
     * While paused, progress updates are dropped rather than queued; the first update after resume
     * draws the current percentage.
     */
    @Override
    public void onPause2(Context context) {
        visible = false;
    }

    @Override
    public void onResume2(Context context) {
        visible = true;
    }

    @Override
    public void onDestroy(Context context) {

    }
}
