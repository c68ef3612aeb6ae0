// Stand-in (not the real code) for com.android.vending.billing.Inventory of Google's in-app billing
// helper sample (version 3): the purchases owned when the stand-in IabHelper was asked.
package com.android.vending.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = new HashMap<>(purchases);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
