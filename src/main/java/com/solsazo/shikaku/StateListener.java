/*
 * Callback through which PurchaseManager tells registered listeners that purchase or unlock state
 * has changed.
 */
package com.solsazo.shikaku;

public interface StateListener {
	public void onStateChanged();
}
