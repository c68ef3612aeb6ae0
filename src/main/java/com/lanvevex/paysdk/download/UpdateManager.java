/*
 * Runs a download-then-unzip update and shows its progress in a floating window overlay.
 * startUpdate stores the run's settings and builds a DownloadTask. startDownload then waits for
 * AddtionConfig to call onReady, which fills in the URL and MD5 and starts a DownloadWorker.
 * DownloadCallback turns a finished download into an UnzipTask for ZipUtils, and UnzipCallback
 * reports the result, downloading again after a CRC failure. Both callbacks post what codes to the
 * inner handler, which alone touches the overlay views, and forward failures and progress to the
 * caller's handler.
 */
package com.lanvevex.paysdk.download;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.device.ToastUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.ViewHelper;
import com.lanvevex.paysdk.apkupdate.AddtionConfig;
import com.lanvevex.paysdk.apkupdate.ConfigCallback;
import com.lanvevex.paysdk.appstate.UnzipManager;
import com.lanvevex.paysdk.model.UnzipInfo;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @see 1、启动整包下载，2、启动Addition更新
 */
public final class UpdateManager implements LifecycleListener {

    /**
     * These what values are for the internal handler only; the caller's handler receives the
     * separate codes 101, 199 and 200 from the callbacks.
     */
    private final int MSG_DOWNLOAD_PROGRESS = 0;
    private final int MSG_UNZIP_PROGRESS = 1;
    private final int MSG_HIDE = 2;
    private final int MSG_SHOW = 3;
    private final int MSG_INDETERMINATE = 4;
    private static int downloadType = 1;
    private static final String obbDirPrefix = File.separator + "Android"
            + File.separator + "obb" + File.separator;
    private static final String testDirSuffix = File.separator
            + "GAMI_PAYSDK_TEST" + File.separator;
    private String zipExtension = ".zip";
    private SharedPreferences preferences = null;

    private WindowManager windowManager;
    private RelativeLayout floatView;

    private ProgressBar progressBar;
    private TextView progressText;
    private String progressLabel;
    private boolean floatViewAdded = false;
    /**
     * Set by onResume2 and onPause2 while this object is registered with LifecycleDispatcher.
     * Progress messages update the overlay only while it is true.
     */
    public static volatile boolean isForeground = true;

    private WindowManager.LayoutParams layoutParams;

    /**
     * When true, MSG_SHOW and MSG_HIDE leave the overlay alone, and unzip progress goes only to
     * the caller's handler.
     */
    private boolean useCustomActivity;
    private String storagePath;
    private boolean enableOverride;
    private boolean autoDownloadExt;
    private Handler callbackHandler;
    private UnzipInfo info;

    /**
     * Once set, it stops showFloatView and the start of a download. It is set by cancel, by a URL
     * error and by a successful unzip, and startUpdate does not reset it, so later runs on the
     * singleton show no overlay and start no download.
     */
    volatile boolean cancelled;
    /**
     * Static, so it applies to all instances. While it is true, showFloatView removes the overlay
     * again right after adding it.
     */
    volatile static Boolean suspended = false;

    /**
     * The holder class is initialised on the first call, which creates the instance and its
     * Handler. That first call must come from a thread with a Looper, because the no-argument
     * Handler constructor binds to the current thread's Looper and throws otherwise.
     */
    public static UpdateManager getInstance() {
        return SingletonHolder.instance;
    }

    public UpdateManager() {
        cancelled = false;
    }

    /**
     * Works in two passes. When no view exists yet, it inflates one and calls itself; the second
     * pass adds the view to the window unless cancelled is set or UnzipManager.canShowFloatView
     * refuses. Before startUpdate stores a context, no view is created.
     */
    private void showFloatView() {

        if (cancelled) {
            return;
        }
        if (floatView == null) {
            if (context != null) {
                LogUtil.d("GamiUnzip.getFloatView 1");
                windowManager = (WindowManager) context.getSystemService("window");
                layoutParams = new WindowManager.LayoutParams();
                // An Activity context can host an application window. Other contexts need an
                // overlay window type, and from API 26 that type must be TYPE_APPLICATION_OVERLAY
                // instead of TYPE_PHONE.
                if (context instanceof Activity) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                } else {
                    layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE;
                }
                layoutParams.format = 1;
                layoutParams.flags = 40;
                layoutParams.width = -1;
                layoutParams.height = -1;
                layoutParams.gravity = 51;
                LayoutInflater.from(context);
                int orientation = context.getResources().getConfiguration().orientation;
                LogUtil.d("GamiUnzip.getFloatView 2");
                // Landscape and portrait use separate layouts with their own view ids, so
                // progressBar and progressText always come from the layout that was inflated.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    LogUtil.d("GamiUnzip.getFloatView 21");
                    floatView = (RelativeLayout) ViewHelper.inflateView(context,
                            ResourceUtil.getResId(context, "layout", "gamiplay_float_landscape"),
                            null);
                    progressBar = (ProgressBar) floatView
                            .findViewById(ResourceUtil.getResId(context, "id",
                                    "gamiplay_unzip_progress_landscape"));
                    progressText = (TextView) floatView
                            .findViewById(ResourceUtil.getResId(context, "id",
                                    "gamiplay_unzip_below_landscape"));
                } else {
                    LogUtil.d("GamiUnzip.getFloatView 21");
                    floatView = (RelativeLayout) ViewHelper.inflateView(context,
                            ResourceUtil.getResId(context, "layout", "gamiplay_float_portrait"),
                            null);
                    progressBar = (ProgressBar) floatView
                            .findViewById(ResourceUtil.getResId(context, "id",
                                    "gamiplay_unzip_progress_portrait"));
                    progressText = (TextView) floatView
                            .findViewById(ResourceUtil.getResId(context, "id",
                                    "gamiplay_unzip_below_portrait"));
                }
                floatView.setBackgroundColor(Color.TRANSPARENT);

                LogUtil.d("GamiUnzip.getFloatView 3");

                // A fresh view has no parent, so this recursion reaches the add branch below. The
                // hide branch applies only to a view that is already attached.
                if (floatView.getParent() == null) {
                    showFloatView();
                } else {
                    hideFloatView();
                }
                LogUtil.d("GamiUnzip.getFloatView 4");
            }
        } else if (!floatViewAdded && floatView.getParent() == null && UnzipManager.canShowFloatView(context)) {
            windowManager.addView(floatView, layoutParams);
            progressBar.setProgress(0);
            floatViewAdded = true;
            // Registering here and unregistering in hideFloatView limits the isForeground updates
            // to the time the overlay is in the window.
            LifecycleDispatcher.register(this);
            progressText.requestFocus();
        }

        if (suspended) {
            hideFloatView();
        }

    }

    /**
     * A null handler ends the call before any state changes. Otherwise it stores the run's
     * settings, posts MSG_SHOW with the label "Download... ", creates the source and target
     * folders and hands the task to startDownload. The download itself begins only later, in
     * ConfigCallback.onReady.
     */
    public final void startUpdate(Context context, UnzipInfo info,
            Handler unzipHandler) {
        if (unzipHandler == null) {
            LogUtil.e("gami unzip, handler is null");
            return;
        }
        this.context = context;
        this.info = info;
        this.callbackHandler = unzipHandler;
        this.retryCount = 0;
        this.storagePath = info.getStorageFolderAbsolutePath();
        this.enableOverride = info.isEnableOverride();
        this.useCustomActivity = info.isUseCustomizedActivtiy();
        this.autoDownloadExt = info.isAutoDownloadExtFiles();

        // The overlay work goes through the handler, so it runs on the handler's Looper thread
        // whichever thread calls startUpdate.
        handler.sendMessage(handler.obtainMessage(MSG_SHOW, "Download... "));

        LogUtil.e("ExplicitDownload begin");

        String srcPath = UnzipManager.getSrcDirPath(context);

        File srcObbFile = new File(srcPath);
        if (!srcObbFile.exists()) {
            srcObbFile.mkdirs();
        }
        File targetDir = new File(info.getStorageFolderAbsolutePath());
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }

        downloadTask = new DownloadTask();
        downloadTask.url = "http://config.paysdk.example/sdkupdate/android.do";
        downloadTask.setSaveFolder(srcPath);
        downloadTask.setTargetDir(info.getStorageFolderAbsolutePath());
        downloadTask.setDownloadType(downloadType);

        LogUtil.e("DownloadUtilspath==" + srcPath);

        // The callback holds the caller's handler so it can forward results, and the task so a
        // successful download can be unzipped from its output path.
        downloadTask.setCallback(new DownloadCallback(unzipHandler, downloadTask));

        startDownload(context);

    }

    private DownloadTask downloadTask;
    private final int MAX_RETRIES = 5;
    private int retryCount = 0;

    DownloadWorker downloader;

    private Context context;

    /**
     * Reports the download phase. Overlay changes go to UpdateManager's own handler, and failures
     * go to the caller's handler as what 101 with the result code in arg1 (99 for
     * DOWNLOAD_FAILED).
     */
    final class DownloadCallback implements ProgressCallback {
        Handler handler;
        DownloadTask task;

        DownloadCallback(Handler handler, DownloadTask task) {
            this.handler = handler;
            this.task = task;
        }

        @Override
        public final void onDone() {
            UpdateManager.this.handler
                    .sendMessage(UpdateManager.this.handler.obtainMessage(MSG_HIDE));
        }

        @Override
        public final void onResult(int code) {

            UpdateManager.this.handler
                    .sendMessage(UpdateManager.this.handler.obtainMessage(MSG_HIDE));

            switch (code) {
                case 0:
                    LogUtil.d("SUCCEED");
                    // On success, the downloaded file goes to ZipUtils with the task's expected
                    // CRC and MD5, and UnzipCallback takes over the reporting.
                    UnzipTask unzipTask = new UnzipTask(task.getOutputPath(), task.getTargetDir(),
                            new UnzipCallback(handler));
                    unzipTask.setCrc(task.getCrc());
                    unzipTask.setMd5(task.getMd5());
                    ZipUtils.checkAndUnzip(unzipTask);

                    break;
                case 5:
                    LogUtil.d("CRC32_ERRER");
                    handler.sendMessage(handler.obtainMessage(101, 5, 0));
                    break;
                case 6:
                    LogUtil.d("URL_ERROR");
                    handler.sendMessage(handler.obtainMessage(101, 6, 0));
                    // A bad URL ends the run: cancelled blocks any later overlay and download.
                    cancelled = true;
                    break;
                case DOWNLOAD_FAILED:
                    handler.sendMessage(handler.obtainMessage(101, 99, 0));
                    break;
                default:
                    break;
            }
        }

        @Override
        public final void onProgress(int total, int currentProcessed) {
            LogUtil.d("downLoading...total=" + total + "process"
                    + currentProcessed);
            // arg1 is the amount processed and arg2 the total, the reverse of the parameter order.
            // The handler divides arg1 by arg2.
            UpdateManager.this.handler.sendMessage(UpdateManager.this.handler
                    .obtainMessage(MSG_DOWNLOAD_PROGRESS, currentProcessed, total));

            // The caller's handler receives the same pair under what 199.
            this.handler.sendMessage(handler.obtainMessage(199, currentProcessed, total));
        }

        @Override
        public final void onMessage(String message) {
            UpdateManager.this.handler.sendMessage(UpdateManager.this.handler
                    .obtainMessage(MSG_SHOW, message));
        }

        @Override
        public final void onStage(int total) {
            UpdateManager.this.handler.sendMessage(UpdateManager.this.handler
                    .obtainMessage(MSG_INDETERMINATE, total, 0));
        }
    }

    /**
     * Reports the unzip phase to the caller's handler under what 101, and under what 200 for
     * progress. A success also sets cancelled.
     */
    final class UnzipCallback implements ProgressCallback {

        Handler handler;

        UnzipCallback(Handler handler) {
            this.handler = handler;
        }

        @Override
        public final void onDone() {
            UpdateManager.this.handler
                    .sendMessage(UpdateManager.this.handler.obtainMessage(MSG_HIDE));
        }

        @Override
        public final void onResult(int code) {
            UpdateManager.this.handler
                    .sendMessage(UpdateManager.this.handler.obtainMessage(MSG_HIDE));
            switch (code) {
                case 0:
                    LogUtil.d("SUCCEED");
                    handler.sendMessage(handler.obtainMessage(101, 0, 0));
                    cancelled = true;
                    break;
                case 5:
                    LogUtil.d("CRC32_ERRER");
                    ToastUtil.showBottomShortToast("CHECK_ERRER", context);
                    handler.sendMessage(handler.obtainMessage(101, 5, 0));
                    // The broken file is deleted and downloaded again with type 1, reusing
                    // downloadTask and its DownloadCallback. retryCount counts these failures: the
                    // 1st to 4th each start a new download and the 5th stops, so one startUpdate
                    // downloads at most five times.
                    File obbFile = new File(downloadTask.getOutputPath());
                    if (obbFile.exists()) {
                        obbFile.delete();
                    }
                    retryCount++;
                    if (retryCount < MAX_RETRIES) {
                        downloadTask.setDownloadType(1);
                        startDownload(context);
                    }
                    break;
                case 6:
                    LogUtil.d("URL_ERROR");
                    handler.sendMessage(handler.obtainMessage(101, 6, 0));
                    break;
                case DOWNLOAD_FAILED:
                    handler.sendMessage(handler.obtainMessage(101, 99, 0));
                    break;

                default:
                    break;
            }
        }

        @Override
        public final void onProgress(int total, int currentProcessed) {
            LogUtil.d("Unziping...total=" + total + "process"
                    + currentProcessed);
            // With a custom activity the overlay shows no unzip progress, but the caller still
            // receives it under what 200.
            if (!useCustomActivity) {
                UpdateManager.this.handler.sendMessage(UpdateManager.this.handler
                        .obtainMessage(MSG_UNZIP_PROGRESS, currentProcessed, total));
            }
            this.handler.sendMessage(handler.obtainMessage(200, currentProcessed, total));
        }

        @Override
        public final void onMessage(String message) {
            UpdateManager.this.handler.sendMessage(UpdateManager.this.handler
                    .obtainMessage(MSG_SHOW, message));
        }

        @Override
        public final void onStage(int total) {
            UpdateManager.this.handler.sendMessage(UpdateManager.this.handler
                    .obtainMessage(MSG_INDETERMINATE, total, 0));
        }

    }

    /**
     * Removes the overlay only if it was added and is still attached, so repeated calls do nothing
     * after the first. It also unregisters from LifecycleDispatcher, so isForeground stops
     * tracking the activity.
     */
    private void hideFloatView() {
        if (windowManager != null && floatViewAdded && floatView.getParent() != null) {
            windowManager.removeView(floatView);
            floatViewAdded = false;
            LifecycleDispatcher.unregister(this);
        }
    }

    /**
     * Marks the run cancelled, removes the overlay and stops the worker. shutdownNow on the static
     * pool lasts for the whole process: the pool interrupts running tasks and rejects new ones
     * afterwards.
     */
    public final void cancel() {
        this.cancelled = true;
        if (this.windowManager != null) {
            this.hideFloatView();
        }
        if (this.downloader != null) {
            this.downloader.cancel();
        }
        ExecutorHolder.executor.shutdownNow();

    }

    public final void suspend() {
        suspended = true;
        hideFloatView();
    }

    public final void resume() {
        suspended = false;
        showFloatView();
    }

    /**
     * Creates a fresh DownloadWorker for downloadTask and asks AddtionConfig to call onReady. The
     * URL is read only there, and a blank URL or one not ending in .zip is reported as result 6
     * through the task's callback instead of being downloaded.
     */
    private void startDownload(Context context) {

        if (downloadTask != null) {
            downloader = new DownloadWorker(downloadTask, context);

            ConfigCallback configCallback = new ConfigCallback() {

                @Override
                public void onReady(Context context) {

                    LogUtil.d("AddtionTask StartDownLoad");
                    String url = AddtionConfig.getObb_url(context);
                    if (StringUtil.isBlank(url)) {
                        downloadTask.getCallback().onResult(6);
                        return;
                    }
                    downloadTask.setUrl(url);
                    downloadTask.setMd5(AddtionConfig.getObb_md5(context));

                    if (!StringUtil.isBlank(downloadTask.getUrl())
                            && downloadTask.getUrl().endsWith(zipExtension)) {
                        if (cancelled) {
                            return;
                        }
                        downloadTask.setSaveFolder(UnzipManager.getSrcDirPath(context));

                        downloader.start();
                    } else {
                        downloadTask.getCallback().onResult(6);
                    }

                }
            };

            AddtionConfig.runOn(UpdateManager.this.context, configCallback);
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that
     * constructed this object. All overlay changes happen in handleMessage on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int progress = 0;
            int what = 0;
            switch (msg.what) {
                case MSG_DOWNLOAD_PROGRESS:
                    // Computes the percentage from arg1 and arg2; for example, 512 of 2048 gives
                    // 0.25 * 100 = 25. With arg2 of 0, the double division yields infinity or NaN,
                    // which the int cast turns into Integer.MAX_VALUE or 0.
                    progress = (int) ((1.0D * msg.arg1) / msg.arg2 * 100);

                    if (isForeground && progressBar != null) {
                        progressBar.setProgress(progress);

                        // A blank label falls back to "hello". The text then shows the label
                        // followed by the percentage, for example "Download... 25%".
                        if (StringUtil.isBlank(progressLabel)) {
                            progressLabel = "hello";
                        }
                        progressText.setText(progressLabel + progress + "%");
                    }
                    break;
                case MSG_UNZIP_PROGRESS:
                    progress = (int) ((1.0D * msg.arg1) / msg.arg2 * 100);
                    if (isForeground) {
                        progressBar.setProgress(progress);

                        // The label stays Unzip afterwards, so any later download progress is also
                        // prefixed with it.
                        progressLabel = "Unzip";
                        progressText.setText(progressLabel + progress + "%");
                    }
                    break;
                case MSG_HIDE:
                    if (!useCustomActivity) {
                        hideFloatView();
                    }

                    break;
                case MSG_SHOW:
                    if (!useCustomActivity) {
                        showFloatView();
                    }

                    // MSG_SHOW with text replaces the label that later progress messages put in
                    // front of the percentage.
                    if (msg.obj != null && progressText != null) {
                        progressLabel = (String) msg.obj;
                        progressText.setText(progressLabel);
                    }
                    if (progressBar != null) {
                        progressBar.setIndeterminate(false);
                    }

                    break;
                case MSG_INDETERMINATE:
                    what = msg.arg1;
                    if (progressBar == null) {
                        break;
                    }
                    // stage 101 shows an indeterminate progress bar
                    if (what == 101) {
                        progressBar.setIndeterminate(true);
                    } else {
                        progressBar.setIndeterminate(false);
                    }

                    break;

                default:
                    break;

            }

        }

    };

    @Override
    public void onResume2(Context context) {
        isForeground = true;

    }

    @Override
    public void onPause2(Context context) {
        isForeground = false;

    }

    @Override
    public void onStop(Context context) {

    }

    @Override
    public void onDestroy(Context context) {

    }

    static final class SingletonHolder {
        public static UpdateManager instance = new UpdateManager();
    }

    private static final class ExecutorHolder {
        public static ExecutorService executor = Executors.newFixedThreadPool(10);
    }

}
