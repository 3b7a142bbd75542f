package com.garlano.magmanager.purchases;

/**
 * A product that the billing system sells as a subscription.
 */
public class InAppLayerSubscription extends InAppLayerItem {

	public InAppLayerSubscription(String sku, String price, String description, String title) {
		super(sku, price, description, title);
	}
}
