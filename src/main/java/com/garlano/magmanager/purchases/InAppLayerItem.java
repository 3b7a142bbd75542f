package com.garlano.magmanager.purchases;

import com.garlano.magmanager.model.PurchasableItem;

import java.util.Date;

/**
 * A product as the billing system describes it: SKU, price, description, title and, once bought,
 * the purchase date.
 */
public class InAppLayerItem extends PurchasableItem {

	private String description;
	private String title;
	private Date purchaseDate;

	public InAppLayerItem(String sku, String price, String description, String title) {
		this(sku, price, description, title, null);
	}

	public InAppLayerItem(String sku, String price, String description, String title, Date purchaseDate) {
		this.itemSKU = sku;
		this.readablePrice = price;
		this.description = description;
		this.title = title;
		this.purchaseDate = purchaseDate;
	}

	public void setPurchaseDate(Date purchaseDate) {
		this.purchaseDate = purchaseDate;
	}
}
