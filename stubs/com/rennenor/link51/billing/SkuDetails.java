/*
 * Stand-in for Google Play in-app billing's SkuDetails (see IabHelper): a product's price as the
 * store shows it. The stand-in store lists no products, so billing never makes one.
 */
package com.rennenor.link51.billing;

public class SkuDetails {

	String mPrice;

	public SkuDetails(String price) {
		// Taken as given; SkuDetails reads its price from the store's JSON.
		mPrice = price;
	}

	public String getPrice() {
		return mPrice;
	}
}
