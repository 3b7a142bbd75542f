package com.garlano.magmanager.purchases;

import android.app.Activity;
import android.content.Intent;

import com.garlano.magmanager.model.ItemStatus;

import java.util.List;

/**
 * The billing layer the store talks to; each store's billing system implements it.
 */
public abstract class InAppLayer {

	public enum InAppSystem {
		NONE, GOOGLE, SAMSUNG, AMAZON
	}

	public interface InAppLayerListener {
		void onInAppLayerSucessfullyStarted();
		void onInAppLayerFailedToStart();
		void onInAppLayerItemsStatusChanged();
	}

	/** Buys the billing system's test product instead of the real one. */
	protected boolean debugFakePurchases = false;

	/** Every item whose price was asked for, and the subscriptions among them. */
	protected List<InAppLayerItem> mItemList;
	protected List<InAppLayerSubscription> mSubscriptionsList;
	protected boolean mWereItemsLoaded = false;

	private InAppLayerListener mInAppLayerListener;

	public abstract boolean initInAppPurchasing(Activity sourceActivity) throws InAppLayerException;

	public abstract boolean startPurchaseProcessForItem(String sku) throws InAppLayerException;

	public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);

	public abstract void dispose();

	public abstract void loadPricesForItemsWithSKUs(List<String> itemsSKUs);

	public InAppLayerListener getmInAppLayerListener() {
		return mInAppLayerListener;
	}

	public void setmInAppLayerListener(InAppLayerListener inAppLayerListener) {
		mInAppLayerListener = inAppLayerListener;
	}

	/**
	 * The item with this SKU among those loaded, or null.
	 */
	public InAppLayerItem getItemWithSKU(String sku) {
		if (mItemList != null) {
			for (InAppLayerItem item : mItemList) {
				if (item.getItemSKU().equals(sku)) {
					return item;
				}
			}
		}
		return null;
	}

	protected void itemWasSucessfullyPurchased(String sku) {
		InAppLayerItem item = getItemWithSKU(sku);
		if (item != null) {
			item.setItemStatus(ItemStatus.BOUGHT);
		}
	}

	protected void warnListenerThatItemStatusChanged() {
		if (mInAppLayerListener != null) {
			mInAppLayerListener.onInAppLayerItemsStatusChanged();
		}
	}
}
