/*
 * Downloads an extension obb file through the system DownloadManager while a full-screen overlay
 * shows progress, then hands the file to UnzipManager. startDownload builds a signed request URL,
 * stores the context, unzip info and event handler in static fields, registers a completion
 * receiver and a content observer on the downloads provider, adds the overlay and enqueues the
 * request. The observer sends progress to progressHandler, which updates the bar and text. The
 * receiver reacts to completion: on success it unregisters both listeners, removes the overlay and
 * starts unzipping; on failure it removes the overlay, notifies the event handler and removes the
 * download. All state is static, so a later startDownload call replaces the state of the earlier
 * one.
 */
package com.lanvevex.paysdk.appstate;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.ViewManager;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvevex.common.device.PackageUtil;
import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.DynamicAPK;
import com.lanvevex.paysdk.ViewHelper;
import com.lanvevex.paysdk.config.ManifestMetaConfig;
import com.lanvevex.paysdk.model.UnzipInfo;
import com.lanvevex.paysdk.download.DownloadManagerWrapper;

import java.io.File;

public final class GamiDownload {

	/**
	 * This context is set by startDownload and used later by the receiver and observer to
	 * unregister themselves.
	 */
	private static Context appContext;

	private static DownloadManagerWrapper downloader;
	/**
	 * Holds the id returned by enqueue2, or -1 when no download was queued. The observer and the
	 * receiver use it to query progress.
	 */
	private static long downloadId;

	// 下载界面
	private static RelativeLayout downloadView;
	private static ProgressBar progressBar;
	private static TextView progressText;

	private static ViewManager windowManager;
	private static UnzipInfo unzipInfo;
	private static Handler eventHandler;

	private static DownloadObserver contentObserver;

	private static boolean autoDownloadExtFiles;
	/**
	 * Only the part up to and including '?' is kept on each call; startDownload rebuilds the query
	 * after it.
	 */
	private static String downloadUrl = "https://res.example/resource/down?";

	/**
	 * The observer is registered on this provider URI with descendants included, so a change to
	 * any download row triggers a progress query.
	 */
	private static final Uri downloadsUri = Uri
			.parse("content://downloads/my_downloads");

	/**
	 * This handler is created without a Looper argument, so it is bound to the looper of the
	 * thread that initialises the class, and the view updates run there.
	 */
	static Handler progressHandler = new Handler() {
		public final void handleMessage(android.os.Message msg) {
			// 77: download progress update
			if (msg.what == 77) {
				long download_cursize = msg.arg1, download_total_size = msg.arg2;
				LogUtil.d("gami unzip, download_cursize:" + download_cursize
						+ ",download_total_size:" + download_total_size);
				// arg1 and arg2 are widened to long before multiplying by 100, so the product does
				// not overflow int. For example, 512 of 2048 bytes gives 51200 / 2048 = 25.
				int progress = (int) (download_cursize * 100L / download_total_size);
				LogUtil.d("gami unzip, progress:" + progress);
				progressBar.setProgress(progress);
				progressText.setText("Download... " + progress + "%");
			}
		};
	};

	static final class DownloadObserver extends ContentObserver {

		public DownloadObserver() {
			// No handler is given, so onChange runs on the thread that delivers the notification;
			// the progress is therefore posted to progressHandler instead of touching views here.
			super(null);
		}

		@Override
		public final void onChange(boolean selfChange) {
			LogUtil.d("gami unzip, downloading...");
			// Index 0 is the current size and index 1 the total size, which become arg1 and arg2
			// of message 77.
			int[] progress = downloader.getProgressInfo(downloadId);
			progressHandler
					.sendMessage(progressHandler.obtainMessage(
							77, progress[0],
							progress[1]));
		}

	}

	private static BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context context, Intent intent) {
			LogUtil.d("gami unzip, receiver");
			int[] progress = downloader.getProgressInfo(downloadId);
			// Index 2 of the progress array is the DownloadManager status. Paused, pending and
			// running all fall through to the same break and only log, so the overlay stays up
			// until the download succeeds or fails.
			switch (progress[2]) {
			case DownloadManager.STATUS_PAUSED:
				LogUtil.v("gami unzip, STATUS_PAUSED");
			case DownloadManager.STATUS_PENDING:
				LogUtil.v("gami unzip, STATUS_PENDING");
			case DownloadManager.STATUS_RUNNING:
				LogUtil.v("gami unzip, STATUS_RUNNING");
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				LogUtil.v("gami unzip, 下载完成");
				if (downloadReceiver != null)
					appContext.unregisterReceiver(downloadReceiver);

				if (contentObserver != null)
					appContext.getContentResolver().unregisterContentObserver(
							contentObserver);

				windowManager.removeView(downloadView);
				// Unzipping uses the same unzip info and event handler that were passed to
				// startDownload.
				UnzipManager.startUnzip(context, unzipInfo, eventHandler);

				break;
			case DownloadManager.STATUS_FAILED:
				LogUtil.v("gami unzip, 下载失败");
				LogUtil.d("gami unzip, eventHandler:" + eventHandler);
				windowManager.removeView(downloadView);
				// The event handler receives what 201 with arg1 1 and arg2 0 as the only signal of
				// a failed download.
				eventHandler.sendMessage(eventHandler.obtainMessage(
						201, 1, 0));
				LogUtil.d("gami unzip, after hanlder.");
				downloader.remove2(new long[] { downloadId });

				if (downloadReceiver != null)
					appContext.unregisterReceiver(downloadReceiver);

				if (contentObserver != null)
					appContext.getContentResolver().unregisterContentObserver(
							contentObserver);

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Call this once per download from a context that can register receivers and add overlay
	 * windows. Every static field is overwritten here.
	 */
	public static void startDownload(Context context, UnzipInfo uninfo,
			Handler events) {
		LogUtil.d("GamiDownload.startDownload 1");
		appContext = context;
		// The config is initialised before getInstance is read for the cp id, game id and channel
		// id.
		ManifestMetaConfig.init(context);
		String cpid = ManifestMetaConfig.getInstance(context).getCpIdRaw();
		String gameid = ManifestMetaConfig.getInstance(context).getGameIdRaw();
		String channelid = ManifestMetaConfig.getInstance(context)
				.refreshChannelId(appContext);
		String gameVc = String.valueOf(PackageUtil.getVersionCode(appContext));
		String packageName = appContext.getPackageName();
		String push_uid = FingerInfo.getFinger(appContext).getUid(context);
		// The signature is computed over the cp id, game id, channel id, package name, version
		// code and push uid joined in this order; the same values follow as query parameters.
		String psw = PayFlow.md5Sign(cpid + gameid + channelid + packageName
				+ gameVc + push_uid);
		downloadUrl = downloadUrl.substring(0, downloadUrl.indexOf('?') + 1)
				+ "channel=" + channelid + "&cpid=" + cpid
				+ "&gameid=" + gameid + "&push_uid=" + push_uid + "&gameVc="
				+ gameVc + "&gamePkg=" + packageName + "&psw=" + psw;

		unzipInfo = uninfo;

		autoDownloadExtFiles = unzipInfo.isAutoDownloadExtFiles();

		eventHandler = events;

		downloader = new DownloadManagerWrapper(appContext, false);
		appContext.registerReceiver(downloadReceiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);

		// 获取WindowManagerParams
		LayoutParams windowParams = new LayoutParams();
		// Android O and later require TYPE_APPLICATION_OVERLAY for this kind of window; older
		// versions use TYPE_PHONE.
		windowParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? LayoutParams.TYPE_APPLICATION_OVERLAY
				: LayoutParams.TYPE_PHONE;
		windowParams.format = PixelFormat.RGBA_8888;
		// The overlay takes no key focus, and touches outside its bounds go to the windows behind
		// it.
		windowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL;
		windowParams.width = LayoutParams.MATCH_PARENT;
		windowParams.height = LayoutParams.MATCH_PARENT;

		LayoutInflater.from(appContext);
		Configuration configuration = DynamicAPK.getResources(appContext)
				.getConfiguration();
		// portrait landscape
		int orientation = configuration.orientation;
		LogUtil.d("GamiDownload.getDownloadView 2");
		// The orientation of the DynamicAPK resources picks the landscape or portrait layout,
		// together with the matching progress bar and text ids.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LogUtil.d("GamiDownload.getDownloadView 21");
			downloadView = (RelativeLayout) ViewHelper.inflateView(appContext,
					ResourceUtil.getResId(appContext, "layout",
							"gamiplay_download_landscape"), null);
			progressBar = (ProgressBar) downloadView.findViewById(ResourceUtil
					.getResId(appContext, "id", "gamiplay_download_progress_landscape"));
			progressText = (TextView) downloadView.findViewById(ResourceUtil
					.getResId(appContext, "id", "gamiplay_download_below_landscape"));
		} else {
			downloadView = (RelativeLayout) ViewHelper.inflateView(appContext,
					ResourceUtil.getResId(appContext, "layout",
							"gamiplay_download_portrait"), null);
			LogUtil.d("GamiDownload.getDownloadView 21");
			downloadView = (RelativeLayout) ViewHelper.inflateView(appContext,
					ResourceUtil.getResId(appContext, "layout",
							"gamiplay_download_portrait"), null);
			progressBar = (ProgressBar) downloadView.findViewById(ResourceUtil
					.getResId(appContext, "id", "gamiplay_download_progress_portrait"));
			progressText = (TextView) downloadView.findViewById(ResourceUtil
					.getResId(appContext, "id", "gamiplay_download_below_portrait"));
		}

		LogUtil.d("GamiDownload.getDownloadView 3");
		// The freshly inflated view normally has no parent, so it is added as an overlay here.
		if (downloadView.getParent() == null) {
			LogUtil.d("GamiDownload.getDownloadView 31");
			windowManager.addView(downloadView, windowParams);
		} else {
			LogUtil.d("GamiDownload.getDownloadView 31");
			windowManager.removeView(downloadView);
		}

		LogUtil.d("GamiDownload.getDownloadView 4");

		contentObserver = new DownloadObserver();

		appContext.getContentResolver().registerContentObserver(downloadsUri,
				true, contentObserver);

		LogUtil.d("GamiDownload.startDownloadExtFiles 1");

		// When the unzip info does not ask for automatic downloading, the receiver, the observer
		// and the overlay that were just set up are removed again at once, and downloadId is set
		// to -1.
		if (autoDownloadExtFiles) {
			LogUtil.d("GamiDownload.startDownloadExtFiles 12");
			Uri resource = Uri.parse(downloadUrl);
			Request request = new Request(resource);
			request.setAllowedNetworkTypes(Request.NETWORK_MOBILE
					| Request.NETWORK_WIFI);
			request.setAllowedOverRoaming(false);
			String mimeString = MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(
							MimeTypeMap.getFileExtensionFromUrl(downloadUrl));
			request.setMimeType(mimeString);
			request.setShowRunningNotification(true);
			request.setVisibleInDownloadsUi(true);
			
			AppInfo appInfo = AppInfo.fromContext(
					appContext);
			request.setTitle(appInfo.getAppName());
			
			
			
			String obbPath = null;
			// From Honeycomb on, the app's own obb directory is used; before that, the path
			// external storage/Android/obb/<package>/ is built by hand.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				obbPath = appContext.getObbDir().getPath() + File.separator;
			} else {
				obbPath = Environment.getExternalStorageDirectory().getPath()
						+ File.separator + "Android" + File.separator + "obb"
						+ File.separator + appContext.getPackageName()
						+ File.separator;
			}
			// 设置下载后文件存放的位置
			String fileName = appInfo.getAppName();
			// The file name is main.<time>.<package>.obb. The time joins the year, the month plus
			// one, the day, the hour and the minute without zero padding, so each field's width
			// varies.
			Time t = new Time();
			t.setToNow(); // 取得系统时间
			String time = t.year + "";
			time += t.month + 1;
			time += t.monthDay + "" + t.hour + "" + t.minute;
			fileName = "main." + time + "." + appContext.getPackageName() + ".obb";
			
			request.setDestinationUri(Uri.fromFile(new File(obbPath, fileName)));

			// 将下载请求放入队列
			downloadId = downloader.enqueue2(request);
			LogUtil.d("GamiDownload.startDownloadExtFiles 13");
		} else {
			LogUtil.d("GamiDownload.startDownloadExtFiles 2");
			downloadId = -1;
			appContext.unregisterReceiver(downloadReceiver);
			appContext.getContentResolver().unregisterContentObserver(
					contentObserver);
			windowManager.removeView(downloadView);
		}

		LogUtil.d("GamiDownload.startDownload 2");
	}

}
