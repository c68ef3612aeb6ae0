// Stand-in (not the real library) for the request status of the LINE SDK 3.x for Android (the type
// that ApiRequestFuture.getStatus() returns; this project never names it).
package jp.line.android.sdk.api;

public enum FutureStatus {
    SUCCESS,
    FAILED
}
