/*
 * Stand-in for Google Play in-app billing's Purchase (see IabHelper). Billing never makes one;
 * only a test's own call can.
 */
package com.rennenor.link51.billing;

public class Purchase {

	String mItemType;
	String mOriginalJson;
	String mSignature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) {
		mItemType = itemType;
		// Nothing is parsed here; Purchase reads the JSON's fields here.
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	}
}
