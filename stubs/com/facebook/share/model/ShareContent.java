// Stand-in (not the real library) for com.facebook.share.model.ShareContent of the Facebook Android SDK 4.x.
package com.facebook.share.model;

public abstract class ShareContent {
}
