// Stand-in (not the real library) for jp.line.android.sdk.api.ApiRequestFutureListener of the LINE SDK 3.x for Android.
package jp.line.android.sdk.api;

public interface ApiRequestFutureListener<RO> {
    void requestComplete(ApiRequestFuture<RO> future);
}
