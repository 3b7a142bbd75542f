/*
 * Holds app-wide broadcast action names, the extra key for an issue id, and a static edit-mode
 * flag that any code in the process can read or change.
 */
package com.garlano.magmanager.util;

public class GlobalSettings {
	
	public final static String BROADCAST_DELETE_ACTION = "delete";
	public final static String BROADCAST_DELETE_ID_EXTRA = "issueID";
	public final static String BROADCAST_REFRESH_ACTION = "refresh";
	public final static String BROADCAST_EDIT_READ_ACTION = "edit_read";
	/**
	 * A plain static field with no synchronization. Its value lasts only as long as the process.
	 */
	public static boolean isUserInEditMode = false;

}
