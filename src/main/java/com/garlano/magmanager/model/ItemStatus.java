package com.garlano.magmanager.model;

/**
 * Billing state of a purchasable item.
 */
public enum ItemStatus {
	LOADING, AVAILABLE_TO_BUY, BOUGHT, UNAVAILABE
}
