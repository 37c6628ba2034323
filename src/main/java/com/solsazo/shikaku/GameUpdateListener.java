/*
 * Callbacks from GameView: before and after a box is added or removed, and when a newly placed box
 * breaks the clue rules.
 */
package com.solsazo.shikaku;

interface GameUpdateListener {
	void onBeforeChange();
	void onAfterChange();
	void onInvalidMove();
}
