/*
 * Lists the store identifiers. toString returns each one's stored text, which is identical to the
 * constant's name.
 */
package com.garlano.magmanager.util;

public enum Store {
	
	NONE("NONE"), GOOGLE("GOOGLE"), SAMSUNG("SAMSUNG"), AMAZON("AMAZON");
	
	private final String text;
	
	private Store(String text) {
		this.text = text;
	}
	
	@Override
	public String toString() {
		return this.text;
	}
}
