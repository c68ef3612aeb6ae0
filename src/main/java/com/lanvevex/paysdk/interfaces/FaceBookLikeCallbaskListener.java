package com.lanvevex.paysdk.interfaces;

/** Like answer: 13 Facebook app missing, 14 already liked, 16 disabled. */
public interface FaceBookLikeCallbaskListener {
	void onFaceBookLikeCallBack(int code);
}
