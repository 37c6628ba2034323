// Stand-in for the maker's billing library over the app store, which can't be had here. It answers
// as a store where nothing is bought: setup succeeds, the inventory holds only what it sold, prices
// are only those a test's own call put in, and a purchase answers unpaid unless a test's own call
// set pays.
package com.solsazo.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class BillingHelper {
    public static final HashMap<String, String> prices = new HashMap<String, String>();
    public static final HashSet<String> sold = new HashSet<String>();
    public static boolean pays = false;

    public BillingHelper(Context context, String publicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(SetupFinishedListener listener) {
        listener.onSetupFinished(new BillingResult(true));
    }

    public void queryInventoryAsync(InventoryFinishedListener listener) {
        listener.onInventoryFinished(new BillingResult(true), new Inventory(sold));
    }

    public HashMap querySkuDetails(String packageName, ArrayList skus) {
        HashMap<String, String> details = new HashMap<String, String>();
        for (Object sku : skus) {
            if (prices.containsKey(sku)) details.put((String) sku, prices.get(sku));
        }
        return details;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener, String payload) {
        if (pays) sold.add(sku);
        listener.onPurchaseFinished(new BillingResult(pays), pays ? new Purchase(sku) : null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
