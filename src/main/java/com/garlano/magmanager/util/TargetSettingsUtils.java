/*
 * Build-wide settings kept as mutable statics. The three server addresses are always set together
 * by useStoreServer. The static block calls it once when the class loads, and callers such as
 * tests may call it again to re-point all three.
 */
package com.garlano.magmanager.util;

import com.garlano.magmanager.purchases.InAppLayer;

/**
 * Settings of this build of the app. Every address is the store server's, on this machine unless
 * the system property "store.server" or useStoreServer names another.
 */
public class TargetSettingsUtils {

	public static String STORE_SERVER_URL;
	public static String TRACKING_ISSUES_URL;
	public static String PRIVACY_POLICY_URL;

	/** The magazine whose store opens first. */
	public static int ROOT_MAGAZINE_ID = 1;

	public static boolean BANNER_LINK_TO_LOGIN = true;
	public static boolean SHOULD_USE_MD5 = true;

	public static InAppLayer.InAppSystem IN_APP_SYSTEM = InAppLayer.InAppSystem.GOOGLE;
	/** The Play Console's licence key of the app; none is set in this build. */
	public static String GOOGLE_MARKET_PUBLIC_KEY = System.getProperty("google.market.public.key");

	/** The cross-selling SDK's app key, and the GCM sender id for its push messages (none). */
	public static long AGCS_APP_KEY = Long.getLong("agcs.app.key", 0L);
	/**
	 * Long.getLong above gives 0 when the property is absent or not a number. This id stays null
	 * when its property is unset.
	 */
	public static String AGCS_SENDER_ID = System.getProperty("agcs.sender.id");

	/** Events are logged only while this is set; the analytics stand-in takes any value. */
	public static String FLURRY_API_KEY = System.getProperty("flurry.api.key", "");

	static {
		// Runs after the field initializers above, on first use of the class, so the addresses are
		// set before any read. Without the property, the default base is used.
		useStoreServer(System.getProperty("store.server", "http://127.0.0.1:8080"));
	}

	public static void useStoreServer(String baseUrl) {
		STORE_SERVER_URL = baseUrl;
		TRACKING_ISSUES_URL = baseUrl + "/tracking";
		PRIVACY_POLICY_URL = baseUrl + "/privacy";
	}
}
