/*
 * Drives the store screen, reached from home by btnExit, against the billing stub. Each test seeds
 * the stub's static prices, sold and pays before start or between steps, and AppDriver clears them
 * before every test. The tests cover prices and owned-bundle display, purchase toasts, the puzzles
 * bundles add to the packs, keeping bundles with and without network, and the promotion.
 */
package com.solsazo.shikaku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import com.solsazo.billing.BillingHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class StoreTest extends AppDriver {
	/**
	 * Reads back which drawable resource the image was created from.
	 */
	int image(int id) {
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	void assertPuzzleCounts(int count5, int count10) {
		tap(R.id.btnPlay);
		assertEquals("Completed 0 / " + count5, text(R.id.txtPack1Completed));
		assertEquals("Completed 0 / " + count10, text(R.id.txtPack3Completed));
	}

	@Test
	public void storeShowsQuotasPricesAndOwnedBundles() {
		// Runs any AsyncTask on the calling thread, so work started that way is done before the
		// asserts.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		BillingHelper.prices.put("bundle_40", "$4.99");
		BillingHelper.sold.add("bundle_500");
		start();
		tap(R.id.btnExit);
		assertEquals("10 new 5×5 puzzles", text(R.id.txtPack1Line2));
		assertEquals("30 new 7×7 puzzles", text(R.id.txtPack2Line3));
		assertEquals("500 new 10×10 puzzles", text(R.id.txtPack3Line4));
		assertEquals("Puzzle pack 1", text(R.id.txtPack1Line1));
		// Only bundle_40 has a price, so only pack 2's title shows one. bundle_500 is already
		// sold, so pack 3 shows the purchased image.
		assertEquals("Puzzle pack 2 ($4.99)", text(R.id.txtPack2Line1));
		assertEquals(R.drawable.pack, image(R.id.imgPack1));
		assertEquals(R.drawable.pack_purchased, image(R.id.imgPack3));
	}

	@Test
	public void buyingGoesThroughBilling() {
		start();
		tap(R.id.btnExit);
		tap(R.id.btnBundle1);
		// pays is still false, so the stub ends the purchase unpaid and the app reports it
		// cancelled.
		assertEquals("Purchase cancelled", ShadowToast.getTextOfLatestToast());
		BillingHelper.pays = true;
		tap(R.id.btnBundle2);
		assertEquals("Purchase completed successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.pack_purchased, image(R.id.imgPack2));
		tap(R.id.btnBundle2);
		assertEquals("You have purchased this pack already", ShadowToast.getTextOfLatestToast());
		back();
		// Bundle 2 adds 30 puzzles to both counts shown: 40 + 30 = 70 for 5x5 and 8 + 30 = 38 for
		// 10x10.
		assertPuzzleCounts(70, 38);
		tap(R.id.btnPack3);
		// Pack 3 now has 38 open puzzles, more than a page of 20, so its second page opens to
		// alpha 1.
		tap(R.id.button2);
		assertEquals(1, activity.findViewById(R.id.gridview2).getAlpha(), 0);
	}

	@Test
	public void buyingWithoutBillingSaysSo() {
		start();
		// Clearing the setup flag after start makes a purchase report that billing is unavailable.
		PurchaseManager.getSetup = false;
		tap(R.id.btnExit);
		tap(R.id.btnBundle3);
		assertEquals("Google Play services unavailable", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ownedBundlesComeBackAtTheNextStart() {
		BillingHelper.pays = true;
		start();
		tap(R.id.btnExit);
		tap(R.id.btnBundle1);
		BillingHelper.sold.clear();
		ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		restart();
		// With no network at start, the bundle bought earlier still counts: 10 more of each, 50
		// and 18.
		assertPuzzleCounts(50, 18);
		back();
		tap(R.id.btnExit);
		tap(R.id.btnBundle2);
		assertEquals("Purchase completed successfully", ShadowToast.getTextOfLatestToast());
		BillingHelper.sold.clear();
		shadowOf(network).setActiveNetworkInfo(online);
		restart();
		// With the network back and the stub's sold set empty, the store's empty inventory wins,
		// and the counts fall to the free 40 and 8.
		assertPuzzleCounts(40, 8);
	}

	@Test
	public void promotionUnlocksEverythingOnlyOnceGranted() {
		PackageInfo partner = new PackageInfo();
		partner.packageName = "com.imediapp.partner";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(partner);
		start();
		// With the partner package installed, start shows no dialog and unlocks nothing. The next
		// start opens every puzzle, 580 and 548, only once promoMsgShown is stored in PromoBook.
		assertNull(ShadowDialog.getLatestDialog());
		assertPuzzleCounts(40, 8);
		RuntimeEnvironment.getApplication().getSharedPreferences("PromoBook", Context.MODE_PRIVATE).edit().putLong("promoMsgShown", 1).commit();
		restart();
		assertPuzzleCounts(580, 548);
	}
}
