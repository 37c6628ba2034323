// Stand-in for the billing library's callback (see BillingHelper).
package com.solsazo.billing;

public interface InventoryFinishedListener {
    void onInventoryFinished(BillingResult result, Inventory inventory);
}
