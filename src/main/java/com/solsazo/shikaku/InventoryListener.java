/*
 * Handles the billing inventory result; a failed result returns before anything else. Otherwise,
 * once the listener set exists, it rebuilds PurchaseManager.ownedBundles from the SKUs the
 * inventory reports. It adds the locally saved set only when there is no connection, notifies
 * listeners, and saves the fresh set when online. It then starts the background load of bundle
 * details.
 */
package com.solsazo.shikaku;

import com.solsazo.billing.BillingResult;
import com.solsazo.billing.Inventory;
import com.solsazo.billing.InventoryFinishedListener;

import java.util.Set;

class InventoryListener implements InventoryFinishedListener {
    @Override
    public void onInventoryFinished(BillingResult result, Inventory inventory) {
        boolean networkIsAvailable;
		if (result.isFailure()) return;
        if (PurchaseManager.listeners != null) {
        	networkIsAvailable = PurchaseManager.isNetworkAvailable();
        	Set purchasedProductIds = PurchaseManager.parseOwned(inventory);
        	PurchaseManager.ownedBundles.clear();
        	PurchaseManager.ownedBundles.addAll(purchasedProductIds);
        	// Offline, the saved set is merged in so that earlier purchases stay owned; only
        	// online results overwrite the saved copy.
        	if (!networkIsAvailable) {
        		PurchaseManager.ownedBundles.addAll(PurchaseManager.loadOwned());
        	}
    		PurchaseManager.notifyListeners();
    		if (networkIsAvailable) PurchaseManager.saveOwned(purchasedProductIds);
        }
    	PurchaseManager.loadBundleDetails();
    }
}
