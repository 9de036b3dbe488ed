/*
 * Stand-in for Google Play in-app billing (the IabHelper of Google's billing sample), which cannot
 * be had here. It reaches no store and answers UNPAID: the inventory it gives is empty (no SKU
 * details, no purchases) and every purchase flow ends in a failure result with no purchase. It
 * never reports anything as paid.
 */
package com.rennenor.link51.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context ctx) {
	}

	/** The screens offer subscriptions only when this is true; the stand-in lets them show. */
	public boolean subscriptionsSupported() {
		return true;
	}

	/** Hands the listener an empty inventory at once. */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		// Answers on the caller's thread before returning; IabHelper queries on a worker thread
		// and calls back later.
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
				"Inventory refresh successful."), new Inventory());
	}

	/** No store to pay in: the flow ends at once, unpaid, with a failure result and no purchase. */
	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
				"Billing unavailable, nothing was bought."), null);
	}

	/** No purchase flow is ever left waiting for a result, so nothing here is billing's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
