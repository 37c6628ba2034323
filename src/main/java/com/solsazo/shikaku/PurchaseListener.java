/*
 * Purchase flow callback. On failure it shows a cancelled toast. For one of the known bundle SKUs
 * it shows a success toast and, once the listener set exists, adds the SKU to the owned set, saves
 * it and notifies listeners. Purchases of other SKUs show nothing.
 */
package com.solsazo.shikaku;

import android.content.Context;

import com.solsazo.billing.BillingResult;
import com.solsazo.billing.Purchase;
import com.solsazo.billing.PurchaseFinishedListener;

import java.util.Arrays;

class PurchaseListener implements PurchaseFinishedListener {
    /**
     * Context used both to look up strings and to show toasts.
     */
    private final Context context;

    PurchaseListener(Context context) {
        this.context = context;
    }
    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
    	if (result.isFailure()) {
    		PurchaseManager.showToast(context, context.getString(R.string.purchase_cancelled));
            return;
        }
        if (Arrays.asList(PurchaseManager.bundleSkus).contains(purchase.getSku())) {
        	PurchaseManager.showToast(context, context.getString(R.string.purchase_completed_successfully));
        	if (PurchaseManager.listeners != null) {
        		PurchaseManager.ownedBundles.add(purchase.getSku());
        		PurchaseManager.saveOwned(PurchaseManager.ownedBundles);
        		PurchaseManager.notifyListeners();
        	}
        }
    }
}
