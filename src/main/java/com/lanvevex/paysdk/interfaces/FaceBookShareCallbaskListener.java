package com.lanvevex.paysdk.interfaces;

/** Share answer: 13 Facebook app missing, 17 disabled, 18 too soon after the last share. */
public interface FaceBookShareCallbaskListener {
	void onFaceBookShareCallBack(int code);
}
