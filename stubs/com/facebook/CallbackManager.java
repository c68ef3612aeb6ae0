// Stand-in (not the real library) for com.facebook.CallbackManager of the Facebook Android SDK 4.x.
// The stand-in dialogs and LoginManager answer at once, so no activity result is ever theirs.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
