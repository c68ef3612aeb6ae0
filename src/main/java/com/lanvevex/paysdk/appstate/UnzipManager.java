/*
 * Extracts a game resource zip into a storage folder while showing a full-screen progress overlay.
 * startUnzip or startUnzipDirect records the settings in static fields and builds the overlay
 * unless a custom activity is used. Extraction then runs either through AssetUnzipTask on a
 * bundled asset or through unzipInBackground, which finds a zip in external storage and extracts
 * it on a new thread. Workers report to uiHandler with 200 for progress, fake ticks, and 987654 to
 * remove the overlay. The caller's handler gets 200 progress and 201 results: arg1 0 for success,
 * 1 for no zip, 2 for a missing folder, and 99 for an error. cancelUnzip sets a volatile flag that
 * the workers poll.
 */
package com.lanvevex.paysdk.appstate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvevex.common.device.ResourceUtil;
import com.lanvevex.common.device.ThreadUtil;
import com.lanvevex.common.device.Unzipper;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.ViewHelper;
import com.lanvevex.paysdk.config.ManifestMetaConfig;
import com.lanvevex.paysdk.download.UpdateManager;
import com.lanvevex.paysdk.model.UnzipInfo;
import com.lanvevex.paysdk.util.FieldSetter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * All state is static and shared by every call, so starting again overwrites the fields that a
 * running worker still reads.
 */
public final class UnzipManager {
	private static WindowManager windowManager;
	private static LinearLayout loadingLayout;
	private static WindowManager.LayoutParams layoutParams;
	private static ProgressBar progressBar;
	/**
	 * Number of entries in the external zip, used as the denominator of per-entry progress.
	 */
	private static int entryCount;
	private static TextView progressText;
	private static Context context;
	/**
	 * Destination folder. unzipInBackground appends a trailing separator because entry names are
	 * joined to it by plain concatenation.
	 */
	static String storageFolder;
	/**
	 * When false, a file already on disk is left as it is and its entry is skipped.
	 */
	static boolean enableOverride;
	/**
	 * When true, the overlay is not built and uiHandler gets no progress messages.
	 */
	static boolean useCustomActivity;
	private static Handler callbackHandler;
	private static UnzipInfo unzipInfo;

	/**
	 * Read and written by worker threads and by uiHandler, and its value gates the fake progress
	 * loop.
	 */
	static Boolean fakeProgressRunning = false;
    static int fakeProgress = 0;
    /**
     * With a total of 100, each fake tick adds exactly one percent.
     */
    private static int fakeProgressTotal = 100;

	static int unzipProgress;
	/**
	 * uiHandler codes for one fake progress tick and for forcing the bar to 100%.
	 */
	static int fakeProgressMessage = 123654;
    static int progressCompleteMessage = 100;

	/**
	 * Volatile because workers poll it between entries or read batches while other threads set it
	 * through cancelUnzip.
	 */
	static volatile boolean cancelled = false;
	/**
	 * While true, createFloatView does not attach the overlay, and showFloatView clears it.
	 */
	static volatile Boolean floatViewHidden = false;

	/**
	 * When true, a missing zip starts UpdateManager with callbackHandler, and the caller is not
	 * sent 201 with arg1 1.
	 */
	private static boolean autoDownloadExtFiles;
	static Handler uiHandler;
	private static String loadingHint = "";

	static {
		// new Handler() binds to the Looper of the thread that first loads this class, so the
		// class must first be touched on a thread that has a Looper. Every UI change below runs on
		// that thread.
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 200) {
					// Turns a count and a total into a percent: for example, entry 3 of 12 gives
					// 300 / 12 = 25. The 3ds paths send a total of 100, so arg1 is already the
					// percent.
					int progress = (msg.arg1 * 100) / msg.arg2;
					progressBar.setProgress(progress);
					progressText.setText(loadingHint +  ""+progress+"%");
				}

                if(msg.what == fakeProgressMessage && !cancelled && fakeProgressRunning){
                    fakeProgress++;
                    int progress = (fakeProgress *100) / fakeProgressTotal;
                    progressBar.setProgress(progress);
                    progressText.setText(loadingHint +  ""+progress+"%");
                    // One tick every 500 ms carries the bar to 50% in roughly 25 seconds. After
                    // that the waits grow and are random, band by band. At 99 no tick is
                    // rescheduled, so the bar waits there until progressCompleteMessage.
                    if(fakeProgress > 0 && fakeProgress < 50){
                        uiHandler.sendEmptyMessageDelayed(fakeProgressMessage,500);
                    }else if(fakeProgress >= 50 && fakeProgress < 60){
                        uiHandler.sendEmptyMessageDelayed(fakeProgressMessage,randomDelay(500,1000));
                    }else if(fakeProgress >= 60 && fakeProgress < 65){
                        uiHandler.sendEmptyMessageDelayed(fakeProgressMessage,randomDelay(1000,1300));
                    }else if(fakeProgress >= 65 && fakeProgress < 70){
                        uiHandler.sendEmptyMessageDelayed(fakeProgressMessage,randomDelay(1300,1600));
                    }else if(fakeProgress >= 70 && fakeProgress < 75){
                        uiHandler.sendEmptyMessageDelayed(fakeProgressMessage,randomDelay(1600,1900));
                    }else if(fakeProgress >= 75 && fakeProgress < 80){
                        uiHandler.sendEmptyMessageDelayed(fakeProgressMessage,randomDelay(1900,2200));
                    }else if(fakeProgress >= 80 && fakeProgress < 85){
                        uiHandler.sendEmptyMessageDelayed(fakeProgressMessage,randomDelay(2200,2500));
                    }else if(fakeProgress >= 85 && fakeProgress < 90){
                        uiHandler.sendEmptyMessageDelayed(fakeProgressMessage,randomDelay(2500,2800));
                    }else if(fakeProgress >= 90 && fakeProgress < 95){
                        uiHandler.sendEmptyMessageDelayed(fakeProgressMessage,randomDelay(2800,3100));
                    }else if(fakeProgress >= 95 && fakeProgress < 99){
                        uiHandler.sendEmptyMessageDelayed(fakeProgressMessage,randomDelay(3100,3300));
                    }else{
						LogUtil.e("fakeUnzip == 99");
					}
                }

                if(msg.what == progressCompleteMessage && !cancelled){
                    progressBar.setProgress(100);
                    progressText.setText(loadingHint +  ""+100+"%");
                }

				// Removing the view and nulling windowManager make later cancel or show calls skip
				// the overlay.
				if (msg.what == 987654 && loadingLayout != null && loadingLayout.getParent() != null) {
					windowManager.removeView(loadingLayout);
					windowManager = null;
				}

				// Sent by unzipInBackground when no zip is found. It hands the download to
				// UpdateManager, and any error there is only printed.
				if (msg.what == 201 && msg.arg1 == 1) {
					if (autoDownloadExtFiles) {
						try {
							UpdateManager.getInstance().startUpdate(context, unzipInfo, callbackHandler);
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				}

			}
		};
	}
	private static final String obbDirSuffix = File.separator+"Android"+File.separator+"obb"+File.separator;
	private static final String testDirSuffix = File.separator+"GAMI_PAYSDK_TEST"+File.separator;

	/**
	 * Builds the overlay and attaches it at once. It needs context set first and is called by both
	 * start methods.
	 */
	private static void createFloatView() {
		loadingHint = ResourceUtil.getString2(context,"gamiUnzipLoadingHint","");
		LogUtil.d("GamiUnzip.getFloatView 1");
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		// An Activity context gets an ordinary application window. Any other context needs an
		// overlay window type: TYPE_APPLICATION_OVERLAY from Android O, and TYPE_PHONE before it.
		if (context instanceof Activity) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		} else {
			layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					: WindowManager.LayoutParams.TYPE_PHONE;
		}
		layoutParams.format = PixelFormat.RGBA_8888;
		// The overlay never takes key focus and covers the whole screen.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

		LogUtil.d("GamiUnzip.getFloatView 2");
		LogUtil.d("GamiUnzip.getFloatView 21");

		try {
			loadingLayout = new LinearLayout(context);
			try {
				// The background image comes from an asset. If it is missing or unreadable, the
				// layout falls back to a transparent background.
				InputStream args =  context.getAssets().open("JdUnzipBackGround");
				loadingLayout.setBackground(Drawable.createFromStream(args, null));
				args.close();
			} catch (Exception e) {
                LogUtil.e("set unzip background err:" + e.getMessage());
				loadingLayout.setBackgroundColor(0x0);
			}
			LogUtil.d("GamiUnzip.getFloatView 22");
			loadingLayout.setOrientation(LinearLayout.VERTICAL);
			loadingLayout.setGravity(Gravity.BOTTOM);
			progressBar = new ProgressBar(context);
			progressBar.setMinimumHeight(0x10);
			progressBar.setPadding(0x1e, 0x0, 0x1e, 0x0);
			progressText = new TextView(context);
			progressText.setTextSize(0x10);
			progressText.setTextColor(0xffffffff);
			progressText.setText("Loading...");
			progressText.setGravity(Gravity.CENTER);
			progressBar.setMax(100);
			// 通过反射将 mOnlyIndeterminate 设为 false
			FieldSetter.setFieldValue(progressBar, "mOnlyIndeterminate", new Boolean(false));
			// ProgressBar ignores setIndeterminate(false) while mOnlyIndeterminate is true, which
			// is why the field is cleared just before.
			progressBar.setIndeterminate(false);
			progressBar.setProgressDrawable(ViewHelper
					.getDrawableRes(context, ResourceUtil.getResId(context, "drawable", "gamiplay_pgb_welcome")));
			progressBar.setIndeterminateDrawable(ViewHelper.getDrawableRes(context, android.R.drawable.progress_indeterminate_horizontal));

			// A height of 0 with weight 16 lets the bar take all the height the text leaves in the
			// vertical strip.
			LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 16.0f);
			progressBar.setLayoutParams(tParams);
			LinearLayout progress_layout = new LinearLayout(context);
			progress_layout.setGravity(Gravity.CENTER);
			progress_layout.setOrientation(LinearLayout.VERTICAL);
			progress_layout.setPadding(0x1e, 0x1e, 0x1e, 0xf);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, 0x78, Gravity.CENTER_VERTICAL);
			progress_layout.setLayoutParams(params);
			progress_layout.setAlpha((float) 0.9);
			progress_layout.setBackgroundColor(Color.parseColor("#000000"));
			progress_layout.addView(progressBar);
			progress_layout.addView(progressText);
			loadingLayout.addView(progress_layout);
		} catch (Exception e) {
			// If any step of the styled layout throws, a plain bar and label are built instead so
			// that the overlay can still show.
			Log.e("djtest", "--------------------------------------e------------------------------------------------" + e.toString());
			loadingLayout = new LinearLayout(context);
			loadingLayout.setOrientation(LinearLayout.HORIZONTAL);
			loadingLayout.setGravity(Gravity.BOTTOM);
			loadingLayout.setBackgroundColor(0x0);
			progressBar = new ProgressBar(context);
			progressText = new TextView(context);
			progressText.setTextColor(0xffffffff);
			progressText.setGravity(Gravity.CENTER);
			progressText.setText("Loading...");
			progressText.setTextSize(0x10);
			loadingLayout.addView(progressBar);
			loadingLayout.addView(progressText);
		}
	    LogUtil.d("GamiUnzip.getFloatView 3");

		// Attaches only when the overlay is not hidden by hideFloatView and the app may draw over
		// the current context.
		if (loadingLayout.getParent() == null && !floatViewHidden && canShowFloatView(context)) {
			windowManager.addView(loadingLayout, layoutParams);
		} else if (loadingLayout.getParent() != null) {
			windowManager.removeView(loadingLayout);
		}

		LogUtil.d("GamiUnzip.getFloatView 4");
	}

	/**
	 * Returns a value from i to j inclusive: nextInt(j) is 0 to j - 1, and the modulo maps it to 0
	 * to j - i. For example, randomDelay(500, 1000) takes nextInt(1000) % 501 + 500, so a draw of
	 * 700 gives 699.
	 */
	private static int randomDelay(int i, int j) {
		Random RandomValue = new Random();
		return RandomValue.nextInt(j) % (j - i + 1) + i;
	}

	/**
	 * Set by unzipInBackground on the caller's thread and read by the worker it starts.
	 */
	private static String zipFilePath;

	/**
	 * The obb folder is searched first, then, in a debuggable build, the test folder. Returns null
	 * when neither holds a match.
	 */
	public static String findResourceZip(Context appContext) {
		String obbDir = Environment.getExternalStorageDirectory().toString() + obbDirSuffix + appContext.getPackageName();
		File file2 = new File(obbDir);
		if (file2.isDirectory() && file2.exists()) {
			// Sorts longer names first, then reverse alphabetical order at equal length, so the
			// highest numbered obb comes first. For example, main.10.<package>.obb comes before
			// main.9.<package>.obb, and main.12 comes before main.11.
			Comparator comparator = new Comparator<File>() {
				public int compare(File lhs, File rhs) {
					String str1 = lhs.getName();
					String str2 = rhs.getName();
					if (str1.length() > str2.length())
						return -1;
					if (str1.length() < str2.length())
						return 1;
					return str2.compareTo(str1);
				}
			};
			File[] files = file2.listFiles();
			List mList = new ArrayList();
			for (File file1 : files) {
				mList.add(file1);
			}
			Collections.sort(mList, comparator);
			Iterator iterator = mList.iterator();
			while (iterator.hasNext()) {
				File file3 = (File) iterator.next();
				// A file qualifies only when its name starts with main. and contains the package
				// name between a dot and .obb.
				if ((file3.getName().startsWith("main.")) && (file3.getName().contains("." + appContext.getPackageName() + ".obb"))) {
					return file3.getAbsolutePath();
				}
			}
		}

		String testDir = Environment.getExternalStorageDirectory()
				.toString()+testDirSuffix+appContext.getPackageName();
		File file3 = new File(testDir);
		// Any app may write to shared storage, so only a debuggable build reads the test folder.
		if (file3.isDirectory() && file3.exists() && (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			Comparator comparator = new Comparator<File>() {
				public int compare(File lhs, File rhs) {
					// Sorts by oldest modification time first, so the earliest .zip in the test
					// folder wins.
					return Long.compare(lhs.lastModified(), rhs.lastModified());
				}
			};
			File[] files = file3.listFiles();
			List mList = new ArrayList();
			for (File file1 : files) {
				mList.add(file1);
			}
			Collections.sort(mList, comparator);
			Iterator iterator = mList.iterator();
			while (iterator.hasNext()) {
				File file4 = (File) iterator.next();
				if (file4.getName().endsWith(".zip")) {
					return file4.getAbsolutePath();
				}
			}
		}
		return null;
	}


	/**
	 * Workers poll the flag and return without sending 201. The overlay is removed here, and
	 * UpdateManager is stopped as well.
	 */
	public static void cancelUnzip() {
		cancelled = true;
		if (windowManager != null && loadingLayout.getParent() != null) {
			windowManager.removeView(loadingLayout);
		}
		UpdateManager.getInstance().cancel();

	}

	/**
	 * Returns at once, with no message, if handler is null. A bundled asset named by assetZipName
	 * takes precedence over any zip in external storage.
	 */
	public static void startUnzip(Context appContext, UnzipInfo unzipInfo, Handler handler) {
		LogUtil.d("gami unzip, currentUnzip isMainThread=" + ThreadUtil.isOnMainThread());
		if (handler == null) {
			LogUtil.e("gami unzip, handler is null");
			return;
		}
		context = appContext;
		cancelled = false;
		UnzipManager.unzipInfo = unzipInfo;
		callbackHandler = handler;
		storageFolder = unzipInfo.getStorageFolderAbsolutePath();
		enableOverride = unzipInfo.isEnableOverride();
		useCustomActivity = unzipInfo.isUseCustomizedActivtiy();
		autoDownloadExtFiles = unzipInfo.isAutoDownloadExtFiles();
		if (!useCustomActivity) {
			createFloatView();
		}

		if (assetExists(context, assetZipName)) {
			boolean is3ds = false;
			// Game ids that start with either prefix switch to the single data.png extraction
			// mode. An empty id keeps the full extraction.
			String gameId = ManifestMetaConfig.getInstance(appContext).getGameId();
			if(!TextUtils.isEmpty(gameId)){
				if (gameId.startsWith("koudaidazuozhan")||gameId.startsWith("koudaixunlianshi")) {
					is3ds = true ;
				}
			}
            new Thread(new AssetUnzipTask(is3ds,
					context, assetZipName, handler, storageFolder)).start();
		} else {
			unzipInBackground(handler);
		}
	}

	/**
	 * Unlike startUnzip, it never looks at the asset, and it leaves unzipInfo and
	 * autoDownloadExtFiles as the last startUnzip set them.
	 */
	public static void startUnzipDirect(Context appContext, String folderPath, boolean override, boolean customActivity, Handler handler) {
		LogUtil.d("gami unzip, currentUnzip isMainThread=" + ThreadUtil.isOnMainThread());
		if (handler == null) {
			LogUtil.e("gami unzip, handler is null");
			return;
		}
		context = appContext;
		cancelled = false;
		storageFolder = folderPath;
		enableOverride = override;
		useCustomActivity = customActivity;
		if (!useCustomActivity) {
			createFloatView();
		}
		unzipInBackground(handler);
	}


	/**
	 * Runs on a worker thread. Failures are logged, and 201 with arg1 99 is sent to handler.
	 */
	private static void unzipZipFile(Handler handler){
		ZipFile zipFile = null;
		try {
			LogUtil.d("gami unzip, before unzip");
			zipFile = new ZipFile(zipFilePath);
			// Progress is counted per entry, so a huge file and an empty folder each move the bar
			// by the same step.
			entryCount = zipFile.size();

			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			int readCount = 0;
			byte[] buffer = new byte[1024];
			unzipProgress = 0;

			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entries whose canonical path would fall outside storageFolder are skipped but
				// still counted toward progress.
				if (!isInsideFolder(storageFolder, entry.getName())) {
					LogUtil.e("upZipFile, skip entry outside folder: " + entry.getName());
				} else if (entry.isDirectory()) {
					LogUtil.d("upZipFile, dir ze.getName() = " + entry.getName());
					String dirStr = storageFolder + entry.getName();
					File dir = new File(dirStr);
					// mkdir makes one level only, so a nested directory needs its parent created
					// by an earlier entry. A file whose folder is missing throws and ends the run
					// as 99.
					dir.mkdir();
				} else {
					LogUtil.d("upZipFile, file ze.getName() = " + entry.getName());
					if (!Unzipper.getFile(storageFolder, entry.getName()).exists() || enableOverride) {
						OutputStream os = new BufferedOutputStream(new FileOutputStream(Unzipper.getFile(storageFolder, entry.getName()), false));
						InputStream is = null;
						try {
							is = new BufferedInputStream(zipFile.getInputStream(entry));
							while ((readCount = is.read(buffer, 0, 1024)) != -1)
								os.write(buffer, 0, readCount);
						} finally {
							try {
								if (is != null) {
									is.close();
								}
							} finally {
								os.close();
							}
						}
					}
				}

				// Cancel is checked after each entry. Returning here sends no 201, and the finally
				// block still closes the zip.
				unzipProgress++;
                if (cancelled) {
					return;
                }
                if (!useCustomActivity) {
					uiHandler.sendMessage(uiHandler.obtainMessage(200, unzipProgress, entryCount));
                }
                // The caller gets progress even when the overlay is in use, with arg1 as the
                // entries done and arg2 as the total.
                handler.sendMessage(handler.obtainMessage(200, unzipProgress, entryCount));
			}
			zipFile.close();
			LogUtil.d("gami unzip, finish");
			LogUtil.d("gami unzip, after unzip");

			uiHandler.sendMessage(uiHandler.obtainMessage(987654));
            handler.sendMessage(handler.obtainMessage(201, 0, 0));
            LogUtil.d("gami unzip, return result:0");

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d("gami unzip, unzip error");
			uiHandler.sendMessage(uiHandler.obtainMessage(987654));
			handler.sendMessage(handler.obtainMessage(201, 99, 0));
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	private static String assetZipName = "gamiobbfile";

	/**
	 * Compares canonical paths, which resolve .. and symbolic links. For example, folder /data/f
	 * with name ../x gives /data/x, which lacks the /data/f/ prefix, so it is rejected. Adding the
	 * separator to the prefix also stops /data/fx from passing.
	 */
	private static boolean isInsideFolder(String folder, String name) throws IOException {
		String base = new File(folder).getCanonicalPath();
		String target = new File(folder, name).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}





	/**
	 * Only the "data.png" entry is extracted. A zip without it throws on getSize, and that is
	 * reported as 201 with arg1 99.
	 */
	private static void unzip3dsFile(Handler handler,String filePath) {
		try {
			LogUtil.d("gami 3ds unzip, before unzip");
			ZipFile zipFile = new ZipFile(filePath);
			ZipEntry entry = zipFile.getEntry("data.png");
			// The size is in KB, and the gap is a hundredth of it, so one tick comes per 1% of 1
			// KB reads. For example, 50,000 KB gives a gap of 500. Under 100 KB the gap is 1.
			Integer entrySize = Integer.valueOf("" + entry.getSize() / 1024);
			Integer entrySizeGap = Math.max(1, entrySize / 100);
			int readCount = 0;
			unzipProgress = 0;
			byte[] buffer = new byte[1024];
			// A directory entry named data.png is only created as a folder, and success is still
			// reported.
			if (entry.isDirectory()) {
				LogUtil.d("upZipFile, dir ze.getName() = " + entry.getName());
				String dirStr = storageFolder + entry.getName();
				File dir = new File(dirStr);
				dir.mkdir();
			} else {
				LogUtil.d("upZipFile, file ze.getName() = " + entry.getName());
				if (!Unzipper.getFile(storageFolder, "data.png").exists() || enableOverride) {
					OutputStream os = new BufferedOutputStream(new FileOutputStream(Unzipper.getFile(storageFolder, "data.png"), false));
					InputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
					int failCount = 0;
					while ((readCount = is.read(buffer, 0, 1024)) != -1) {
						os.write(buffer, 0, readCount);
						failCount = failCount + 1;
						if (failCount == entrySizeGap) {
							failCount = 0;
                            // A cancel deletes the partial data.png and returns without sending
                            // 987654 or 201.
                            if (cancelled) {
								is.close();
								os.close();
								zipFile.close();
								Unzipper.getFile(storageFolder, "data.png").delete();
								return;
                            }
                            if (!useCustomActivity && unzipProgress < 100) {
								unzipProgress++;
								uiHandler.sendMessage(uiHandler.obtainMessage(200, unzipProgress, 100));
                            }
                        }

					}
					is.close();
					os.close();
				}
			}


			zipFile.close();
			LogUtil.d("gami unzip, finish");
			LogUtil.d("gami unzip, after unzip");

			uiHandler.sendMessage(uiHandler.obtainMessage(987654));
			handler.sendMessage(handler.obtainMessage(201, 0, 0));
			LogUtil.d("gami unzip, return result:0");

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d("gami unzip, unzip error");
			uiHandler.sendMessage(uiHandler.obtainMessage(987654));
			handler.sendMessage(handler.obtainMessage(201, 99, 0));
		}
	}


	/**
	 * Runs the lookup on the calling thread and the extraction on a new thread. Reports 201 with
	 * arg1 1 when no zip is found, 2 when storageFolder is not an existing directory, and 99 when
	 * setup throws.
	 */
	private static void unzipInBackground(final Handler handler) {
		try {
			LogUtil.d("gami unzip, enter");

			if (!storageFolder.endsWith(File.separator))
				storageFolder = storageFolder + File.separator;
			zipFilePath = findResourceZip(context);

			LogUtil.d("gami unzip, zipFile: " + zipFilePath);

			if (zipFilePath == null) {
                // With no zip, the overlay is taken down here, since no worker will send 987654.
                if(!useCustomActivity){
					if (loadingLayout.getParent() != null) {
						windowManager.removeView(loadingLayout);
					}
					windowManager = null;
                }
				// Sent to uiHandler so that its 201 branch can start the auto download.
				uiHandler.sendMessage(uiHandler.obtainMessage(201, 1, 0));
				LogUtil.d("gami unzip, 资源包不存在,autoDownloadExtFiles:" + autoDownloadExtFiles);
				if(!autoDownloadExtFiles){
					handler.sendMessage(handler.obtainMessage(201, 1, 0));
				}
				LogUtil.d("gami unzip, return result: 1");
			} else {
				File file = new File(storageFolder);
				if (file.exists() && file.isDirectory()) {
					LogUtil.d("gami unzip, before run");
					Runnable r2 = new Runnable() {

						public void run() {
							try {
								// If reading the game id throws, extraction falls back to the full
								// zip path.
								String gameId = ManifestMetaConfig.getInstance(context).getGameId();
								if(!TextUtils.isEmpty(gameId)){
									if (gameId.startsWith("koudaidazuozhan")||gameId.startsWith("koudaixunlianshi")) {
										unzip3dsFile(handler,zipFilePath);
									}else{
										unzipZipFile(handler);
									}
								}else{
									unzipZipFile(handler);
								}
							}catch (Exception e){
								unzipZipFile(handler);
							}
						}
					};
					new Thread(r2).start();
					LogUtil.d("gami unzip, after run");
				} else {
					handler.sendMessage(handler.obtainMessage(201, 2, 0));
					LogUtil.d("gami unzip, return result: 2");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d("gami unzip, outer error");
			handler.sendMessage(handler.obtainMessage(201, 99, 0));
		}
	}

	/**
	 * An Activity hosts the overlay; any other context needs the user's leave to draw over apps.
	 */
	public static boolean canShowFloatView(Context context) {
		// Below Android M, the overlay permission is granted at install time, so no runtime check
		// is made.
		return context instanceof Activity || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
	}

	private static boolean assetExists(Context context, String file) {
		AssetManager assetManager = context.getAssets();
		boolean exists = false;
		try {
			// Opening the asset is the existence test: any exception, not only a missing file,
			// counts as absent.
			assetManager.open(file).close();
			exists = true;
		} catch (Exception e) {

		}
		return exists;
	}


    public static void showFloatView(){
        synchronized (floatViewHidden) {
            floatViewHidden = false;
            // Re-attaches only while the overlay still exists. windowManager is null after 987654
            // or a missing zip, and getParent guards against adding the view twice.
            if(windowManager != null && loadingLayout != null && loadingLayout.getParent() == null && canShowFloatView(context)){
                windowManager.addView(loadingLayout, layoutParams);
            }
            UpdateManager.getInstance().resume();
        }
    }

    public static void hideFloatView(){
        synchronized (floatViewHidden) {
            if(windowManager != null && loadingLayout != null && loadingLayout.getParent() != null){
                windowManager.removeView(loadingLayout);
            }
            // The flag is set even when there is no overlay, so a later createFloatView will not
            // attach one until showFloatView runs.
            floatViewHidden = true;
            UpdateManager.getInstance().suspend();
        }
    }

	public static String getSrcDirPath(Context context) {
		// Only builds the path under the external cache directory; no folder is created.
		String path = context.getExternalCacheDir() + File.separator + "SrcDir";
		return path;
	}
}
