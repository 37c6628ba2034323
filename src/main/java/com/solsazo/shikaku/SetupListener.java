/*
 * On successful billing setup, starts the inventory query and then sets getSetup, which
 * PurchaseManager.purchase checks. A failed setup leaves getSetup false.
 */
package com.solsazo.shikaku;

import com.solsazo.billing.BillingResult;
import com.solsazo.billing.SetupFinishedListener;

class SetupListener implements SetupFinishedListener {
    @Override
    public void onSetupFinished(BillingResult result) {
        if (result.isSuccess()) {
			PurchaseManager.queryInventory();
			PurchaseManager.getSetup = true;
        }
    }
}
