/*
 * Downloads one file through the system DownloadManager into the public downloads folder and
 * reports progress and outcome through a CallbackDispatcher. start() looks for an earlier finished
 * copy, then enqueues the request and registers a completion receiver and a content observer. Each
 * observer change and each updateProgress call queries the download and posts a status message to
 * ProgressHandler, which turns it into onProgress, onResult or onMessage calls. The download id is
 * kept in default preferences under the file name, and -1 there marks a completed download.
 * release() unregisters both listeners and sets finished, after which the handler and receiver
 * return without reporting.
 */
package com.lanvevex.paysdk.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.lanvevex.common.device.PrefsUtil;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.util.LogUtil;

import java.io.File;

public final class DownloadWorker {

    public String saveFolder = "";

    public String downloadIdKey = "downloadId";
    private DownloadManager downloadManager;
    private DownloadManagerWrapper downloadQuery;
    private ProgressHandler handler;
    private DownloadCompleteReceiver receiver;
    private DownloadObserver observer;
    private String fileName  = "SampleApp.apk";
    /**
     * Holds the id returned by enqueue; it stays 0 until a request is queued and is written to
     * preferences under downloadIdKey.
     */
    private long downloadId = 0;
    DownloadTask task;
    Context context;
    CallbackDispatcher progressCallback;
    /**
     * Highest percent already reported, so onProgress fires only when the whole-number percent
     * rises.
     */
    int lastPercent = 0;
    String downloadUrl;
    int downloadedBytes = 0;
    int totalBytes = 0;
    int percent = 0;
    /**
     * Set by release() or by an early success in start(). It is volatile so a read on another
     * thread sees the update, and the handler and receiver check it first.
     */
    volatile boolean finished = false;

    public DownloadWorker(DownloadTask task, Context context) {
        // The dispatcher is built here, so listener calls are delivered on the thread that
        // constructs the worker.
        progressCallback = new CallbackDispatcher(task.getListener());
        this.task = task;
        this.context = context;
    }

    /**
     * Both listeners are nulled after unregistering, so a second call does not unregister them
     * twice.
     */
    private void release() {

        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }

        this.finished = true;
    }

    public final void start() {

        downloadUrl = task.getUrl();
        fileName = task.getFileName();
        saveFolder = Environment.DIRECTORY_DOWNLOADS;
        // The preference key is the file name, so two tasks with the same name share one stored
        // download id.
        downloadIdKey = task.getFileName();

        task.setSaveDir(new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
                .append(File.separator).append(saveFolder).toString());

        LogUtil.d("GamiDownLoadWorker: path" + task.getFilePath());
        File file = new File(task.getFilePath());
        // An existing file counts as complete only when the stored id is -1, the value written
        // after a successful download. Any other stored value means an earlier download did not
        // finish, so the partial file is deleted and downloaded again.
        if (file.exists()) {
            long newDownloadId = PrefsUtil.getDefaultLongOrMinusOne(context, downloadIdKey);
            if (newDownloadId == -1) {
                progressCallback.onResult(ProgressCallback.DOWNLOAD_SUCCESS);
                finished = true;
                return;
            } else {
                file.delete();
            }
        }

        // This check comes after the early return, so an already-downloaded file is reported from
        // any thread, but a real download needs the main Looper for the handler and the observer.
        if (!ThreadUtil.isOnMainThread()) {
            throw new RuntimeException("GamiDownLoadWorker must run on main Thread");
        }

        // The handler must exist before DownloadObserver is built, because the observer's
        // constructor passes it to ContentObserver to choose where onChange runs.
        handler = new ProgressHandler();
        this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.downloadQuery = new DownloadManagerWrapper(downloadManager);


        progressCallback.onMessage("Download Manager ");
        File storagePath = Environment.getExternalStoragePublicDirectory(saveFolder);
        if (!storagePath.exists() || !storagePath.isDirectory()) {
            storagePath.mkdirs();
        }
        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDestinationInExternalPublicDir(saveFolder, fileName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        }
        request.setVisibleInDownloadsUi(false);


        if (!this.finished) {
            this.downloadId = downloadManager.enqueue(request);
            observer = new DownloadObserver();
            receiver = new DownloadCompleteReceiver();
            context.registerReceiver(receiver, new IntentFilter(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            // The observer watches the downloads content URI including descendants, so each row
            // update triggers onChange and a fresh query.
            context.getContentResolver().registerContentObserver(DownloadManagerWrapper.MY_DOWNLOADS_URI, true, observer);
        }
        PrefsUtil.setLongDefault(context, downloadIdKey, downloadId);
        // An immediate query reports the starting state without waiting for the first observer
        // change.
        updateProgress();
    }

    /**
     * Posting instead of handling directly keeps processing on the handler's thread. arg1 is read
     * as downloaded bytes, arg2 as total bytes and obj as the status code.
     */
    public final void updateProgress() {
        int[] progressInfo = this.downloadQuery.getProgressInfo(this.downloadId);
        this.handler.sendMessage(this.handler.obtainMessage(0, progressInfo[0], progressInfo[1], Integer.valueOf(progressInfo[2])));
    }

    public final void cancel() {
        // Does nothing unless start() got as far as obtaining the DownloadManager.
        if (this.downloadManager != null) {
            this.downloadManager.remove(this.downloadId);
            // When cancel runs on the handler's thread, this posted query is handled after
            // release() below has set finished, so onDone is the only notification of a cancel.
            updateProgress();
            progressCallback.onDone();
            release();
        }
    }

    private final class ProgressHandler extends Handler {
        private ProgressHandler() {
        }

        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            if (DownloadWorker.this.finished) {
                return;
            }
            switch (message.what) {
                case 0:
                    int i = ((Integer) message.obj).intValue();

                    // Running, paused and pending all count as in progress. A negative total skips
                    // the update and falls through to break without any callback.
                    if (DownloadManager.STATUS_RUNNING == i || DownloadManager.STATUS_PAUSED == i || DownloadManager.STATUS_PENDING == i) {
                        if (message.arg2 >= 0) {
                            DownloadWorker.this.downloadedBytes = message.arg1;
                            DownloadWorker.this.totalBytes = message.arg2;
                            // For example, 512 of 2048 bytes gives 0.25 * 100 = 25. A total of 0
                            // gives NaN, which the int cast turns into 0, so nothing is reported.
                            DownloadWorker.this.percent = (int) ((float) DownloadWorker.this.downloadedBytes / DownloadWorker.this.totalBytes * 100.0F);
                            if (DownloadWorker.this.percent > DownloadWorker.this.lastPercent) {
                                DownloadWorker.this.lastPercent = DownloadWorker.this.percent;
                                DownloadWorker.this.progressCallback.onProgress(DownloadWorker.this.totalBytes, DownloadWorker.this.downloadedBytes);
                            }
                            return;
                        }
                    } else {
                        // A failure sends onResult and then onDone, but success below sends no
                        // onDone, so a listener must treat either onResult value as terminal.
                        if (DownloadManager.STATUS_FAILED == i) {
                            if (!finished) {
                                DownloadWorker.this.progressCallback.onResult(ProgressCallback.DOWNLOAD_FAILED);
                                DownloadWorker.this.progressCallback.onDone();
                                release();
                            }
                            return;
                        }

                        if (i == DownloadManager.STATUS_SUCCESSFUL) {
                            if (!finished) {
                                DownloadWorker.this.progressCallback.onResult(ProgressCallback.DOWNLOAD_SUCCESS);
                                // Writing -1 marks the file complete, so a later start() with the
                                // same file name reports success without downloading.
                                PrefsUtil.setLongDefault(context, downloadIdKey, -1);
                                release();
                            }
                            return;
                        }

                        // Any other status sends only a status text.
                        DownloadWorker.this.progressCallback.onMessage("Download Manager ");
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    }


    final class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (finished) {
                return;
            }
            // This broadcast arrives for every download on the device, so ids other than this
            // worker's are ignored.
            long id = intent.getLongExtra("extra_download_id", -1);
            if (id != downloadId) {
                return;
            }

            // The id is reread from preferences, where start() stored the same value.
            downloadId = PrefsUtil.getDefaultLongOrMinusOne(DownloadWorker.this.context, downloadIdKey);
            updateProgress();
            updateProgress();

            // The status is queried directly instead of waiting for the posted updates. The
            // !finished check below stops a second success report when the handler path got there
            // first.
            int status = downloadQuery.getStatus(downloadId);
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                StringBuilder outputName = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
                        .append(File.separator).append(saveFolder).append(File.separator).append(fileName);
                if (!finished) {
                    progressCallback.onResult(ProgressCallback.DOWNLOAD_SUCCESS);
                    PrefsUtil.setLongDefault(context, downloadIdKey, -1);
                    release();
                }
            }
        }
    }

    final class DownloadObserver extends ContentObserver {
        public DownloadObserver() {
            super(DownloadWorker.this.handler);
        }

        @Override
        public final void onChange(boolean selfChange) {
            // Runs on the worker's handler thread. A change to any download row triggers a query,
            // which is limited to this worker's id.
            updateProgress();
        }
    }
}
