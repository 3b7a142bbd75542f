/*
 * Callback for a click on a single store component.
 */
package com.garlano.magmanager.interfaces;

import com.garlano.magmanager.model.StoreComponent;

public interface ComponentUIHandler {

    void onStoreComponentClicked(StoreComponent storeComponent);
}
