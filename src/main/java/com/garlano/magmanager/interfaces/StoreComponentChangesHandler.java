/*
 * Receives the result of a store load. On success it gets the components, whether any books exist
 * and the categories; on failure, one of three callbacks names the cause.
 */
package com.garlano.magmanager.interfaces;

import com.garlano.magmanager.model.Category;
import com.garlano.magmanager.model.StoreComponent;

import java.util.List;

public interface StoreComponentChangesHandler {

    void onStoreDataChanged(List<StoreComponent> storeComponents, boolean hasBooks, List<Category> categories);
    void onStoreComponentsNotLoadedDueToNoInternetConnection();
    void onStoreComponentsNotLoadedDueToServerResponseError();
    void onStoreComponentsNotLoadedDueToUnknownError();
}
