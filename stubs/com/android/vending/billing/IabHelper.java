// Stand-in (not the real code) for com.android.vending.billing.IabHelper of Google's in-app billing
// helper sample (version 3). No Play billing here: setup succeeds, nothing is owned, and a purchase
// flow is cancelled unless a test set the purchase for that sku with setPurchaseForTest; then it
// completes and the purchase is owned until consumed. Every listener hears at once.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {

    private static final Map<String, Purchase> owned = new HashMap<>();
    private static Purchase purchaseForTest;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * Used only by tests: the purchase the store completes for its sku (null for none); owned puts
     * it in the inventory at once, as if bought earlier and not consumed. Clears what was owned.
     */
    public static void setPurchaseForTest(Purchase purchase, boolean alreadyOwned) {
        purchaseForTest = purchase;
        owned.clear();
        if (purchase != null && alreadyOwned) {
            owned.put(purchase.sku, purchase);
        }
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory(owned));
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        if (owned.remove(purchase.sku) != null) {
            listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.sku));
        } else {
            listener.onConsumeFinished(purchase, new IabResult(8, "Item not owned: " + purchase.sku));
        }
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (purchaseForTest != null && purchaseForTest.sku.equals(sku)) {
            owned.put(sku, purchaseForTest);
            listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchaseForTest);
        } else {
            listener.onIabPurchaseFinished(new IabResult(-1005, "User canceled."), null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }
}
