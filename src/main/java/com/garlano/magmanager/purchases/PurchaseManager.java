/*
 * Declares the single callback through which code asks for an item to be bought.
 */
package com.garlano.magmanager.purchases;

import com.garlano.magmanager.model.PurchasableItem;

public interface PurchaseManager {
    void wantToPurchaseItem(PurchasableItem item);
}
