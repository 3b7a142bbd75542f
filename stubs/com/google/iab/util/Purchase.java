package com.google.iab.util;

/**
 * Stand-in for Google Play billing's Purchase: which product was bought, and when (epoch ms).
 */
public class Purchase {

    private final String sku;
    private final long purchaseTime;

    /**
     * Takes SKU and time directly, where the helper's Purchase parses purchase JSON and a
     * signature.
     */
    public Purchase(String sku, long purchaseTime) {
        this.sku = sku;
        this.purchaseTime = purchaseTime;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
