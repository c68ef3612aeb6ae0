/*
 * Listener for download and unzip progress; DOWNLOAD_SUCCESS and DOWNLOAD_FAILED are the download
 * onResult codes.
 */
package com.lanvevex.paysdk.download;

public interface  ProgressCallback {

     int DOWNLOAD_SUCCESS = 0;
     int DOWNLOAD_FAILED = -1;

     void onMessage(String message);

     void onProgress(int all, int current);

     void onDone();

     void onResult(int info );

     void onStage(int stage);
}
