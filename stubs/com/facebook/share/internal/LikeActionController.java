// Stand-in (not the real library) for com.facebook.share.internal.LikeActionController of the Facebook
// Android SDK 4.x, with the OnLikeListener that this project's LikeCommand uses (the build it was made
// against had it; the published SDK does not).
package com.facebook.share.internal;

public class LikeActionController {

    public interface OnLikeListener {
        void onLike(boolean liked, String objectId);
    }
}
