package com.garlano.magmanager.model;

import org.json.JSONObject;

/**
 * A subscription sold by the store, read from the store JSON; its SKU is the billing product.
 */
public class Subscription extends PurchasableItem {

	private long id;
	private String title;

	public Subscription(JSONObject jsonSubscription) {
		id = jsonSubscription.optLong("id");
		title = jsonSubscription.optString("title");
		itemSKU = jsonSubscription.optString("sku");
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
