// Stand-in (not the real library) for com.facebook.applinks.AppLinkData of the Facebook Android SDK
// 4.x. A fetch sends nothing: it is recorded in fetchedAppIds and its handler waits until a test
// feeds the deferred link with feedForTest.
package com.facebook.applinks;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppLinkData {

    public static final List<String> fetchedAppIds = new ArrayList<>();
    private static CompletionHandler pendingHandler;

    private final Bundle argumentBundle;

    private AppLinkData(Bundle argumentBundle) {
        this.argumentBundle = argumentBundle;
    }

    public static void fetchDeferredAppLinkData(Context context, String applicationId, CompletionHandler completionHandler) {
        fetchedAppIds.add(applicationId);
        pendingHandler = completionHandler;
    }

    /** Used only by tests: answers the last fetch with a link holding these arguments, or with no link for null. */
    public static void feedForTest(Bundle argumentBundle) {
        pendingHandler.onDeferredAppLinkDataFetched(argumentBundle == null ? null : new AppLinkData(argumentBundle));
    }

    public Bundle getArgumentBundle() {
        return argumentBundle;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }
}
