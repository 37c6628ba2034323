/*
 * Static billing state shared by the purchase and inventory callbacks: owned bundle SKUs, loaded
 * SKU details, the billing helper and the state listeners. setupBilling must be called first. Its
 * first call stores the context, loads the saved owned set and starts billing setup. Success then
 * triggers an inventory query and a details load, and each step ends in notifyListeners. dispose
 * clears the helper and the context, so the next setupBilling starts over.
 */
package com.solsazo.shikaku;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.solsazo.billing.BillingHelper;
import com.solsazo.billing.Inventory;
import com.solsazo.billing.InventoryFinishedListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class PurchaseManager {

    /**
     * Row i of bundleQuotas belongs to bundleSkus[i]. Its columns are the 5×5, 7×7 and 10×10
     * sizes, in the order PuzzleCounts indexes them.
     */
    final static String[] bundleSkus = new String[] { "bundle_20", "bundle_40", "bundle_500" };
    final public static int[][] bundleQuotas = new int[][]{ {10, 10, 10}, {30, 30, 30}, {500, 500, 500} };
    static BillingHelper billing;
    /**
     * Null until BundleLoader delivers its result.
     */
    static HashMap bundleDetails = null;
    private static boolean purchasing = false;
    /**
     * Created in the same step as listeners, which is why callbacks check listeners != null before
     * touching it.
     */
    static Set ownedBundles = null;
    /**
     * Set only after billing setup succeeds; purchase refuses to start before then.
     */
    static boolean getSetup = false;
    private static Context appContext;
    /**
     * When true, getOwnedBundles reports every bundle as owned. It is set in updateUnlockState and
     * is separate from the connectivity check of the same name.
     */
    private static boolean isNetworkAvailable = false;
    static HashSet listeners;
    
    /**
     * Never returns null: the copy is empty before the details have loaded.
     */
    public static HashMap getBundleDetails() {
    	// return a copy of the loaded details
	    return new HashMap(bundleDetails != null ? bundleDetails : new HashMap());
	}

	public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
		billing.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sets the unlock-all flag from PromoManager.shouldShowPromo and pushes the change to
	 * listeners.
	 */
	public static void updateUnlockState(Context context) {
		isNetworkAvailable = PromoManager.shouldShowPromo(context);
		notifyListeners();
	}
	
	/**
	 * The first call, or the first after dispose, creates the listener set with this listener,
	 * loads the saved purchases, notifies at once and starts billing setup. Later calls only
	 * register the listener and notify all listeners.
	 */
	public static void setupBilling(Context context, StateListener listener) {
		
		if (appContext == null) {
			listeners = new HashSet();
			listeners.add(listener);
			
			appContext = context;
			ownedBundles = loadOwned();
			notifyListeners();
			
	        String base64EncodedPublicKey =
	                // App public key 
	                "YOUR_BASE64_ENCODED_PUBLIC_KEY";
			
	        billing = new BillingHelper(context, base64EncodedPublicKey);
	        billing.enableDebugLogging(false);
	        billing.startSetup(new SetupListener());
		} else {
			listeners.add(listener);
			notifyListeners(); 
		}
	}

	/**
	 * Shows a toast and stops when billing is not set up or the bundle is already owned, which
	 * includes the unlock-all flag. Otherwise it launches the billing flow with appContext cast to
	 * Activity. Any exception from the cast or the launch shows a failure toast.
	 */
	public static void purchase(Context context, String bundleId) {
        if (!getSetup) {
        	showToast(context, context.getString(R.string.google_play_services_unavailable));
            return;
        } 
        if (getOwnedBundles().contains(bundleId)) {
        	showToast(context, context.getString(R.string.you_have_purchased_this_pack_already));
            return;
        }
        if (PurchaseManager.purchasing) {
        	onPurchaseSuccess(context, bundleId);
        } else {
	        int requestCode = 10001;
	        PurchaseListener listener = new PurchaseListener(context);
	        String extraData = "YOUR_DEVELOPER_PAYLOAD";
			try {
				PurchaseManager.billing.launchPurchaseFlow((Activity) appContext, bundleId, requestCode, listener, extraData);
			} catch (Exception e) {
	        	showToast(appContext, appContext.getString(R.string.purchase_failed));
			}
        }
	}

	/**
	 * Exceptions from starting the query are swallowed. A failed start leaves the saved owned set
	 * in place, and bundle details are then never loaded.
	 */
	static void queryInventory() {
        try {
        	billing.queryInventoryAsync(inventoryListener);
        } catch (Exception e) {        	
        }
        return;
	}

	/**
	 * Returns a new set, so callers cannot change the shared one. Unless the unlock-all flag is
	 * set, setupBilling must already have created ownedBundles.
	 */
	public static Set getOwnedBundles() {
		if (isNetworkAvailable) {
			return new HashSet(Arrays.asList(bundleSkus));
		} else {
			return new HashSet(ownedBundles);
		}
	}

	static private InventoryFinishedListener inventoryListener = new InventoryListener();

	/**
	 * Keeps only the known bundle SKUs for which the inventory holds a purchase record.
	 */
	static Set parseOwned(Inventory inventory) {
		HashSet owned = new HashSet();
		for(String id: bundleSkus) {
			Object purchaseDetails = inventory.getPurchase(id);
	        if (purchaseDetails != null) {
				owned.add(id);
	        }
		}
		return owned;
	}

	/**
	 * The set is stored as one ';'-joined string and written synchronously with commit; loadOwned
	 * splits it back.
	 */
	static void saveOwned(Set owned) {
		SharedPreferences settings = appContext.getSharedPreferences("DataBook", 0);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString("Skth38bBdT7NN76A", TextUtils.join(";", owned.toArray()));
		editor.commit();
	}

	/**
	 * Errors during disposal are ignored. listeners and ownedBundles keep their contents until the
	 * next setupBilling replaces them.
	 */
	public static void dispose() {
		try {
			if (billing != null)
				billing.dispose();			
		} catch (Exception e) {}
		
		billing = null;
		appContext = null;
	}

	static void showToast(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Same local grant as PurchaseListener's success path: add, save, notify.
	 */
	private static void onPurchaseSuccess(Context context, String bundleId) {
    	showToast(context, context.getString(R.string.purchase_completed_successfully));
    	if (listeners != null) {
    		ownedBundles.add(bundleId);
    		saveOwned(ownedBundles);
    		notifyListeners();
    	}
	}

	/**
	 * Runs the SKU details query off the UI thread; the result arrives through
	 * BundleLoader.onBundlesLoaded.
	 */
	static void loadBundleDetails() {
        new BundleLoader().execute(new Void[0]);
	}
	
    /**
     * A network that is still connecting counts as available. Needs appContext, so it works only
     * between setupBilling and dispose.
     */
    static boolean isNetworkAvailable() {
    	ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    	return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();		
    }
	
    /**
     * The empty check keeps an unset preference from yielding a set containing an empty SKU.
     * Example: "bundle_20;bundle_40" gives {bundle_20, bundle_40}.
     */
    static Set loadOwned() {
    	SharedPreferences settings = appContext.getSharedPreferences("DataBook", Context.MODE_PRIVATE);
    	HashSet<String> values = new HashSet<String>();
		String value = settings.getString("Skth38bBdT7NN76A", "");
    	if (!value.isEmpty()) values.addAll(Arrays.asList(value.split(";")));
    	return values;
	}

	/**
	 * The live set is iterated directly, so listeners must not add or remove listeners from inside
	 * onStateChanged.
	 */
	static void notifyListeners() {
		if (listeners != null)
			for(StateListener listener: (HashSet<StateListener>)listeners) listener.onStateChanged(); 
	}
}
