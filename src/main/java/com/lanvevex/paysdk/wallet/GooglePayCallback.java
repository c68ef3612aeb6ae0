/*
 * Callbacks that report the success or failure of a Google Play purchase and of its consume step.
 */
package com.lanvevex.paysdk.wallet;

import com.android.vending.billing.Purchase;

public interface GooglePayCallback {
	void onPurchaseResult(boolean success, Purchase purchaseInfo, GooglePayInfo info, String message);

	void onConsumeResult(boolean success, GooglePayInfo info, String message);
}
