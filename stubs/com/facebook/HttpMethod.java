// Stand-in (not the real library) for com.facebook.HttpMethod of the Facebook Android SDK 4.x.
package com.facebook;

public enum HttpMethod {
    GET,
    DELETE
}
