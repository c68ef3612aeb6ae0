// Stand-in (not the real code) for com.android.vending.billing.Purchase of Google's in-app billing
// helper sample (version 3). Parcelable, as this project receives it in an intent extra.
package com.android.vending.billing;

import android.os.Parcel;
import android.os.Parcelable;

public class Purchase implements Parcelable {

    final String sku;
    private final String orderId;
    private final String token;

    /** Used by tests to make the purchase the stand-in IabHelper completes. */
    public Purchase(String sku, String orderId, String token) {
        this.sku = sku;
        this.orderId = orderId;
        this.token = token;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Purchase(sku " + sku + ", order " + orderId + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(sku);
        out.writeString(orderId);
        out.writeString(token);
    }

    public static final Creator<Purchase> CREATOR = new Creator<Purchase>() {
        @Override
        public Purchase createFromParcel(Parcel in) {
            return new Purchase(in.readString(), in.readString(), in.readString());
        }

        @Override
        public Purchase[] newArray(int size) {
            return new Purchase[size];
        }
    };
}
