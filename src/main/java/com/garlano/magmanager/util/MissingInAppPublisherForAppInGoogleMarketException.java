/*
 * A checked exception with no fields or messages of its own, carrying only its type.
 */
package com.garlano.magmanager.util;

public class MissingInAppPublisherForAppInGoogleMarketException extends Exception {
	
	private static final long serialVersionUID = 1L;

}
