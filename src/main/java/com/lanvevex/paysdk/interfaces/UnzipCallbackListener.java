package com.lanvevex.paysdk.interfaces;

/** Unzip progress and result: 0 ok, 1 failed, 2 folder missing, 5 check error, 6 URL error, 99 unzip error. */
public interface UnzipCallbackListener {
	void onProgressCallback(int progress, int total);
	void onResultCallback(int code);
}
