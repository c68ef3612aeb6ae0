// Stand-in (not the real library) for com.facebook.FacebookRequestError of the Facebook Android SDK 4.x:
// the error a stand-in GraphResponse carries when no test set an answer for the request.
package com.facebook;

public final class FacebookRequestError {

    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError: " + errorMessage + "}";
    }
}
