/*
 * Extracts a zip bundled in the APK assets on a worker thread and reports the outcome through
 * Android Handlers. In 3ds mode it copies only the first entry's bytes into data.png under
 * UnzipManager.storageFolder and sends progress ticks to UnzipManager.uiHandler. Otherwise it
 * writes every entry under targetDir while UnzipManager's fake progress animation runs. Both modes
 * read and write UnzipManager's static state, such as cancelled, useCustomActivity, enableOverride
 * and the fake progress fields. On finish, uiHandler gets 987654 to drop the overlay, and the
 * caller's handler gets 201 with arg1 0 for success or 99 for any exception.
 */
package com.lanvevex.paysdk.appstate;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.util.Log;

import com.lanvevex.common.device.Unzipper;
import com.lanvevex.common.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 从Asset里解压文件到指定目录
 */
final class AssetUnzipTask implements Runnable {
    final Context context;
    final String assetName;
    final Handler handler;
    final String targetDir;
    final boolean is3ds;
    /**
     * Always true from the constructor, so the non-3ds path rewrites every entry even when the
     * file already exists.
     */
    final boolean overwrite;

    AssetUnzipTask(boolean is3dsGame,final Context context,final String assetName, Handler handler, final String targetDir) {
        this.is3ds = is3dsGame;
        this.context = context;
        this.assetName = assetName;
        this.handler = handler;
        this.targetDir = targetDir;
        this.overwrite = true;
    }


        /**
         * Runs on the Thread that UnzipManager.startUnzip creates. A cancel returns early without
         * any 201 message and leaves the overlay to cancelUnzip.
         */
        public void run() {
            try {
                if(is3ds){
                    AssetManager am = context.getAssets();
                    InputStream is1 = am.open(assetName);
                    ZipInputStream zis = new ZipInputStream(is1);
                    ZipEntry entry = zis.getNextEntry();
                    if(entry != null){
                        Log.e("djtest","zipEntry no null");
                        Log.e("djtest","zipEntry name:"+entry.getName());
                    }else{
                        Log.e("djtest","zipEntry null");
                    }
                    int readCount = 0;
                    // A null first entry throws here and is reported as 201 with arg1 99. A size
                    // of -1, meaning unknown, gives a gap of 1.
                    Integer entrySize = Integer.valueOf("" + entry.getSize() / 1024);
                    Integer entrySizeGap = Math.max(1, entrySize / 100);
                    UnzipManager.unzipProgress = 0;
                    byte[] buffer = new byte[1024];
                    // The output goes to UnzipManager.storageFolder, not targetDir. An existing
                    // data.png is kept unless enableOverride is set, and in that case nothing is
                    // copied but success is still reported.
                    if (!Unzipper.getFile(UnzipManager.storageFolder, "data.png").exists() || UnzipManager.enableOverride) {
                        OutputStream os = new BufferedOutputStream(new FileOutputStream(Unzipper.getFile(UnzipManager.storageFolder, "data.png"), false));
                        // ZipInputStream.read returns -1 at the end of the current entry, so this
                        // loop copies only the first entry, whatever else the zip holds.
                        InputStream is = new BufferedInputStream(zis);
                        int failCount = 0;
                        try {
                            while ((readCount = is.read(buffer, 0, 1024)) != -1) {
                                os.write(buffer, 0, readCount);
                                failCount = failCount + 1;
                                // There is one check per entrySizeGap reads of up to 1 KB. For
                                // example, a 20,000 KB entry gives a gap of 200, so cancel is
                                // polled and progress moves one percent every 200 reads.
                                if (failCount == entrySizeGap) {
                                    failCount = 0;
                                    if (UnzipManager.cancelled) {
                                        os.close();
                                        Unzipper.getFile(UnzipManager.storageFolder, "data.png").delete();
                                        return;
                                    }
                                    // Progress stops at 100 even if the reads outrun the size
                                    // estimate, and no ticks go out when the caller draws its own
                                    // screen.
                                    if (!UnzipManager.useCustomActivity && UnzipManager.unzipProgress < 100) {
                                        UnzipManager.unzipProgress++;
                                        UnzipManager.uiHandler.sendMessage(UnzipManager.uiHandler
                                                .obtainMessage(200, UnzipManager.unzipProgress, 100));
                                    }
                                }

                            }
                        } finally {
                            // The nested finally closes the input even if closing the output
                            // throws, and closing the input also closes zis.
                            try {
                                os.close();
                            } finally {
                                is.close();
                            }
                        }
                    }
                    zis.close();

                    LogUtil.d("gami unzip, finish");
                    LogUtil.d("gami unzip, after unzip");

                    UnzipManager.uiHandler.sendMessage(UnzipManager.uiHandler.obtainMessage(987654));
                    handler.sendMessage(handler.obtainMessage(201, 0, 0));
                    LogUtil.d("gami unzip, return result:0");

                }else{
                    // The flag is set before the first fake tick is sent, because uiHandler
                    // ignores fakeProgressMessage and stops rescheduling while it is false.
                    UnzipManager.fakeProgressRunning = true;
                    if (!UnzipManager.useCustomActivity) {
                        UnzipManager.uiHandler.sendEmptyMessage(UnzipManager.fakeProgressMessage);
                    }
                    File targetDirFile = new File(targetDir);
                    if (!targetDirFile.exists()) {
                        targetDirFile.mkdirs();
                    }
                    Integer entrySizeGap =  0;
                    AssetManager am = context.getAssets();
                    InputStream is1 = am.open(assetName);
                    ZipInputStream zis = new ZipInputStream(is1);
                    ZipEntry entry = zis.getNextEntry();
                    entrySizeGap = Integer.valueOf("" + entry.getSize() / 1024) / 100;
                    UnzipManager.unzipProgress = 0;
                    int count = 0;

                    long tStart = System.currentTimeMillis();
                    Log.e("djtest","unzip-start:"+tStart);
                    byte[] data = new byte[1024];
                    while (entry != null && !UnzipManager.cancelled) {  //这里有风险，assets文件夹下文件的排列必须是有文件夹先存放文件后，才存放在同级的其他文件去建立其他文件夹
                        if (entry.isDirectory()) {
                            File file = new File(targetDir + File.separator + entry.getName());
                            if (overwrite || !file.exists()) {
                                file.mkdir();
                            }
                        } else {
                            File file = new File(targetDir + File.separator + entry.getName());
                            if (overwrite || !file.exists()) {
                                file.createNewFile();
                                // FileOutputStream fails when the parent folder is missing, and
                                // that exception ends the whole run as 201 with arg1 99.
                                FileOutputStream fos = new FileOutputStream(file);
                                try {
                                    // Reads stop at the end of the current entry, where
                                    // ZipInputStream returns -1.
                                    while ((count = zis.read(data)) > 0) {
                                        fos.write(data, 0, count);
                                    }
                                } finally {
                                    fos.close();
                                }
                            }
                        }
                        // getNextEntry closes the current entry before moving on, so the loop
                        // never needs to drain it itself.
                        entry = zis.getNextEntry();
                    }
                    long tEnd = System.currentTimeMillis();
                    Log.e("djtest","unzip-finish:"+tEnd);
                    Log.e("djtest","unzip-cost;"+(tEnd - tStart));
                    // Clearing the flag turns any tick already queued on uiHandler into a no-op,
                    // which ends the fake animation loop. fakeProgress goes back to 0 for the next
                    // run.
                    UnzipManager.fakeProgressRunning = false;
                    UnzipManager.fakeProgress = 0;
                    zis.close();
                    // On cancel no result is sent, because cancelUnzip has already removed the
                    // overlay.
                    if (UnzipManager.cancelled) {
                        return;
                    }
                    if (!UnzipManager.useCustomActivity) {
                        UnzipManager.uiHandler.sendEmptyMessage(UnzipManager.progressCompleteMessage);
                    }
                    // Both messages wait 1500 ms so the 100% bar stays visible before the overlay
                    // goes and the caller moves on.
                    UnzipManager.uiHandler.sendMessageDelayed(UnzipManager.uiHandler.obtainMessage(987654),1500);
                    handler.sendMessageDelayed(handler.obtainMessage(201, 0, 0),1500);
                }
            } catch (Exception e) {
                UnzipManager.fakeProgressRunning = false;
                UnzipManager.fakeProgress = 0;
                Log.e("djtest","unzip-e:"+e.toString());
                LogUtil.e("unZipFromAsset:"+e.toString());
                UnzipManager.uiHandler.sendMessage(UnzipManager.uiHandler.obtainMessage(987654));
                handler.sendMessage(handler.obtainMessage(201, 99, 0));
            }

        }
    }
