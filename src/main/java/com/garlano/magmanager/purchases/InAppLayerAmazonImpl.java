package com.garlano.magmanager.purchases;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

/**
 * Stand-in for Amazon's billing, whose SDK is not to be had here: it never starts, so nothing is
 * priced or sold, and every item stays unpaid.
 */
public class InAppLayerAmazonImpl extends InAppLayer {

	@Override
	public boolean initInAppPurchasing(Activity sourceActivity) {
		if (getmInAppLayerListener() != null) {
			getmInAppLayerListener().onInAppLayerFailedToStart();
		}
		return false;
	}

	@Override
	public boolean startPurchaseProcessForItem(String sku) {
		return false;
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void loadPricesForItemsWithSKUs(List<String> itemsSKUs) {
	}
}
