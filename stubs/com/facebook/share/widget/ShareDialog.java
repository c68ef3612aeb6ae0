// Stand-in (not the real library) for com.facebook.share.widget.ShareDialog of the Facebook Android SDK
// 4.x. Nothing is shown: show() answers the registered callback at once with the result a test set
// with setResultForTest, else with the stand-in's error.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public final class ShareDialog {

    private static FacebookCallback<Sharer.Result> callback;
    private static Sharer.Result resultForTest;

    public ShareDialog(Activity activity) {
    }

    /** Used only by tests: the result of the next shares; null makes them fail. */
    public static void setResultForTest(Sharer.Result result) {
        resultForTest = result;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ShareDialog.callback = callback;
    }

    public static void show(Activity activity, ShareContent shareContent) {
        if (callback == null) {
            return;
        }
        if (resultForTest == null) {
            callback.onError(new FacebookException("ShareDialog stand-in has no result"));
        } else {
            callback.onSuccess(resultForTest);
        }
    }
}
