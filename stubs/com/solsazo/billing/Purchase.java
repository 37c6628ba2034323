// Stand-in for the billing library's purchase record (see BillingHelper).
package com.solsazo.billing;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
