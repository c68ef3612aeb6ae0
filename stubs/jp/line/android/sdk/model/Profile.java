// Stand-in (not the real library) for jp.line.android.sdk.model.Profile of the LINE SDK 3.x for Android.
package jp.line.android.sdk.model;

public class Profile {

    public final String mid;

    public Profile(String mid) {
        this.mid = mid;
    }
}
