package com.google.iab.util;

/**
 * Stand-in for Google Play billing's SkuDetails: a product on sale, "inapp" or "subs".
 */
public class SkuDetails {

    private final String type;
    private final String sku;
    private final String price;
    private final String title;
    private final String description;

    /**
     * Takes each field directly, where the billing helper's SkuDetails parses them from JSON.
     */
    public SkuDetails(String type, String sku, String price, String title, String description) {
        this.type = type;
        this.sku = sku;
        this.price = price;
        this.title = title;
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
