/*
 * Stand-in for Google Play in-app billing's IabResult (see IabHelper): a response code and its
 * message.
 */
package com.rennenor.link51.billing;

public class IabResult {

	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		// Kept as given; IabResult adds the response's description.
		mMessage = message;
	}

	public boolean isFailure() {
		return mResponse != IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
