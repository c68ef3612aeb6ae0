// Stand-in (not the real library) for com.facebook.FacebookException of the Facebook Android SDK 4.x.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
