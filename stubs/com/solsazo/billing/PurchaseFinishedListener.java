// Stand-in for the billing library's callback (see BillingHelper).
package com.solsazo.billing;

public interface PurchaseFinishedListener {
    void onPurchaseFinished(BillingResult result, Purchase purchase);
}
