// Stand-in (not the real library) for com.facebook.share.widget.GameRequestDialog of the Facebook
// Android SDK 4.x. Nothing is shown: show() answers the registered callback at once with the result a
// test set with setResultForTest, else with the stand-in's error.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public final class GameRequestDialog {

    private static FacebookCallback<Result> callback;
    private static Result resultForTest;

    public GameRequestDialog(Activity activity) {
    }

    /** Used only by tests: the result of the next game requests; null makes them fail. */
    public static void setResultForTest(Result result) {
        resultForTest = result;
    }

    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        GameRequestDialog.callback = callback;
    }

    public static void show(Activity activity, GameRequestContent gameRequestContent) {
        if (callback == null) {
            return;
        }
        if (resultForTest == null) {
            callback.onError(new FacebookException("GameRequestDialog stand-in has no result"));
        } else {
            callback.onSuccess(resultForTest);
        }
    }

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        /** Used by tests to make the answer of the stand-in dialog. */
        public Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
