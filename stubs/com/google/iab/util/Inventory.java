package com.google.iab.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play billing's Inventory: the product details and purchases a query found.
 */
public class Inventory {

    /**
     * Unlike the billing helper's Inventory, there is no hasDetails, erasePurchase or
     * getAllOwnedSkus.
     */
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    private final Map<String, Purchase> purchases = new HashMap<>();

    void addSkuDetails(SkuDetails details) {
        skuDetails.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }
}
