// Stand-in (not the real library) for jp.line.android.sdk.api.ApiRequestFuture of the LINE SDK 3.x for Android.
package jp.line.android.sdk.api;

public class ApiRequestFuture<RO> {

    private final FutureStatus status;
    private final RO responseObject;

    ApiRequestFuture(FutureStatus status, RO responseObject) {
        this.status = status;
        this.responseObject = responseObject;
    }

    public FutureStatus getStatus() {
        return status;
    }

    public RO getResponseObject() {
        return responseObject;
    }
}
