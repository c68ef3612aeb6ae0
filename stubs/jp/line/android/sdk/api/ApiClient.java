// Stand-in (not the real library) for the API client of the LINE SDK 3.x for Android (the type that
// getSdkContext().getApiClient() returns; this project never names it). No network: getMyProfile
// answers at once with the profile a test set with setProfileForTest, else it fails.
package jp.line.android.sdk.api;

import jp.line.android.sdk.model.Profile;

public class ApiClient {

    private static Profile profileForTest;

    /** Used only by tests: the profile the next getMyProfile calls answer; null makes them fail. */
    public static void setProfileForTest(Profile profile) {
        profileForTest = profile;
    }

    public ApiRequestFuture<Profile> getMyProfile(ApiRequestFutureListener<Profile> listener) {
        ApiRequestFuture<Profile> future = profileForTest == null
                ? new ApiRequestFuture<Profile>(FutureStatus.FAILED, null)
                : new ApiRequestFuture<Profile>(FutureStatus.SUCCESS, profileForTest);
        listener.requestComplete(future);
        return future;
    }
}
