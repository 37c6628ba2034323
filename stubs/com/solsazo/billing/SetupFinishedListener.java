// Stand-in for the billing library's callback (see BillingHelper).
package com.solsazo.billing;

public interface SetupFinishedListener {
    void onSetupFinished(BillingResult result);
}
