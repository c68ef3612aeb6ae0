// Stand-in (not the real library) for the SDK context of the LINE SDK 3.x for Android (the type that
// LineSdkContextManager.getSdkContext() returns; this project never names it).
package jp.line.android.sdk;

import jp.line.android.sdk.api.ApiClient;
import jp.line.android.sdk.login.LineAuthManager;

public final class LineSdkContext {

    private final LineAuthManager authManager = new LineAuthManager();
    private final ApiClient apiClient = new ApiClient();

    LineSdkContext() {
    }

    public LineAuthManager getAuthManager() {
        return authManager;
    }

    public ApiClient getApiClient() {
        return apiClient;
    }
}
