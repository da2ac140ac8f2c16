// Stand-in for the GCM client library's registrar (push messages). No push service here:
// register delivers nothing, so a registration id exists only if one is already stored on the
// device, in the SharedPreferences "com.google.android.gcm" under "regId" (and "onServer").
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The registrar calls Splash and the registration code make. The registration id and the
 * "registered on server" flag are read from and written to the device's preferences.
 */
public final class GCMRegistrar {

	static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";
	static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/**
	 * No-op: every device here counts as able to receive push messages.
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * No-op: the manifest is not checked.
	 */
	public static void checkManifest(Context context) {
	}

	/**
	 * The stored registration id, or "" when the device has none.
	 */
	public static String getRegistrationId(Context context) {
		// The real registrar also clears a stored id after the app's version changes; this stub
		// returns it as stored.
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * No push service here, so the request goes nowhere and no registration id ever arrives.
	 */
	public static void register(Context context, String... senderIds) {
	}

	/**
	 * Whether the registration was marked as sent to the app's own server.
	 */
	public static boolean isRegisteredOnServer(Context context) {
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	/**
	 * No-op: nothing was started that needs stopping.
	 */
	public static void onDestroy(Context context) {
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
