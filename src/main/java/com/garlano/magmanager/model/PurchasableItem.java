/*
 * Tracks a store item's SKU, its purchase status and a price string to display. Status starts as
 * LOADING until someone calls setItemStatus, and readablePrice stays null until setReadablePrice.
 * getDescription uses these to choose the text shown for the item.
 */
package com.garlano.magmanager.model;

import android.content.Context;

import com.multitema.google.openline.R;

public abstract class PurchasableItem {
	protected String itemSKU;
	protected ItemStatus itemStatus = ItemStatus.LOADING;
	protected String readablePrice = null;
	
	public String getItemSKU() {
		return itemSKU;
	}
	
	public ItemStatus getItemStatus() {
		return itemStatus;
	}
	
	public String getReadablePrice() {
		return readablePrice;
	}
	
	public void setReadablePrice(String readablePrice) {
		this.readablePrice = readablePrice;
	}
	
	/**
	 * Only a non-null, non-empty SKU makes an item paid, so both null and "" count as free.
	 */
	public boolean isPaid() {
		return itemSKU != null && itemSKU.compareTo("") != 0;
	}
	
	public boolean isFree() {
		return !isPaid();
	}
	
	public boolean isPriceReady() {
		return (itemStatus != ItemStatus.LOADING);
	}
	
	public boolean isPriceAvaible() {
		return (itemStatus == ItemStatus.AVAILABLE_TO_BUY);
	}
	
	public void setItemStatus(ItemStatus status) {
		itemStatus = status;
	}
	
	public String getDescription(Context context) {
		
		// Free is checked before any status, so a free item always shows price_free. For a paid
		// item with status BOUGHT the text is price_bought, and a status with no branch here gives
		// null.
		return isFree() ? context.getResources().getString(R.string.price_free) : itemStatus == ItemStatus.AVAILABLE_TO_BUY ? readablePrice : itemStatus == ItemStatus.BOUGHT ? context.getResources().getString(R.string.price_bought) : itemStatus == ItemStatus.LOADING ? context.getResources().getString(R.string.loading) : itemStatus == ItemStatus.UNAVAILABE ?context.getResources().getString(R.string.price_unavailable) : null;
				
	}

}
