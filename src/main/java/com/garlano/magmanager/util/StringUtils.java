/*
 * Static string helpers: the file extension of a URI and an MD5 hex digest.
 */
package com.garlano.magmanager.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {

	/**
	 * The extension of the URI's last segment, without query: ".../a.pdf?v=2" gives "pdf"; none
	 * gives an empty string.
	 */
	public static String getFileTypeFromFileURIAsString(String fileURI) {
		String path = fileURI.split("[?#]")[0];
		String lastSegment = path.substring(path.lastIndexOf('/') + 1);
		int dot = lastSegment.lastIndexOf('.');
		return dot < 0 ? "" : lastSegment.substring(dot + 1);
	}

	/**
	 * Lowercase hex MD5 of the UTF-8 bytes of the text.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// %02x formats a negative byte as its unsigned value, so -1 becomes "ff" and 10
				// becomes "0a", giving 32 characters in all.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			// Both MD5 and UTF-8 are required on every Java platform, so these checked exceptions
			// are rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
