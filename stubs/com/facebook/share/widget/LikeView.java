// Stand-in (not the real library) for com.facebook.share.widget.LikeView of the Facebook Android SDK
// 4.x, with the members this project's LikeCommand uses (public here; the build it was made against
// had them). Nothing is sent: toggleLike() answers on the main thread with the like state a test set
// with setLikedForTest, else with the stand-in's error.
package com.facebook.share.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.facebook.FacebookException;
import com.facebook.share.internal.LikeActionController;

public class LikeView extends FrameLayout {

    private static Boolean likedForTest;

    public volatile String objectId;
    public volatile LikeActionController likeActionController;
    private volatile OnErrorListener onErrorListener;
    private volatile LikeActionController.OnLikeListener onLikeListener;

    public LikeView(Context context) {
        super(context);
    }

    /** Used only by tests: whether the next toggles end liked; null makes them fail. */
    public static void setLikedForTest(Boolean liked) {
        likedForTest = liked;
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        this.objectId = objectId;
        likeActionController = objectId == null ? null : new LikeActionController();
    }

    public void setOnErrorListener(OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    public void setOnLikeListener(LikeActionController.OnLikeListener onLikeListener) {
        this.onLikeListener = onLikeListener;
    }

    public void toggleLike() {
        final Boolean liked = likedForTest;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (liked == null) {
                    if (onErrorListener != null) {
                        onErrorListener.onError(new FacebookException("LikeView stand-in has no like state"));
                    }
                } else if (onLikeListener != null) {
                    onLikeListener.onLike(liked, objectId);
                }
            }
        });
    }

    public enum ObjectType {
        UNKNOWN,
        PAGE
    }

    public interface OnErrorListener {
        void onError(FacebookException error);
    }
}
