/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent), which is not served
 * with these members. It holds only the calls the app makes and sends nothing anywhere: sessions
 * and events are dropped.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void setReportLocation(boolean reportLocation) {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
	}
}
