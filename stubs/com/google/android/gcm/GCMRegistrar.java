/*
 * Stand-in for the GCM client library (com.google.android.gcm.GCMRegistrar, push registration),
 * which is not served. No push service is reached: register() keeps a local id in the
 * application's preferences at once, so a later getRegistrationId() returns it; until then it
 * returns "".
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	public static String getRegistrationId(Context context) {
		return getPrefs(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		// Only the first sender id is used here, and it is stored at once; GCMRegistrar registers
		// with all of them and gets the id later.
		getPrefs(context).edit().putString(PROPERTY_REG_ID, "local-" + senderIds[0]).commit();
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
