/*
 * Stand-in for Google Play in-app billing's Inventory (see IabHelper): the stand-in store sells
 * nothing and holds no purchases, so every lookup finds nothing.
 */
package com.rennenor.link51.billing;

public class Inventory {

	public SkuDetails getSkuDetails(String sku) {
		return null;
	}

	public Purchase getPurchase(String sku) {
		return null;
	}
}
