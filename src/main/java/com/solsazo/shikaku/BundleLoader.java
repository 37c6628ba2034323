/*
 * Background task that asks the billing helper for the details of every bundle SKU. On the UI
 * thread, it stores the resulting map in PurchaseManager.bundleDetails and notifies the state
 * listeners. doInBackground and onPostExecute only cast their arguments and forward them to the
 * two typed helpers.
 */
package com.solsazo.shikaku;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

class BundleLoader extends AsyncTask {
    protected HashMap queryBundles(Void... params) {
            ArrayList skuList = new ArrayList(Arrays.asList(PurchaseManager.bundleSkus));
            return PurchaseManager.billing.querySkuDetails("com.solsazo.shikaku", skuList);
    }

    protected void onBundlesLoaded(HashMap inventory) {
		PurchaseManager.bundleDetails = inventory;
		PurchaseManager.notifyListeners();    		
    }

	@Override
	protected Object doInBackground(Object... arg0) {
		return queryBundles((Void[]) arg0);
	}

	@Override
	protected void onPostExecute(Object result) {
		onBundlesLoaded((HashMap) result);
	}
}
