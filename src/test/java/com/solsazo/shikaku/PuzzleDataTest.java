/*
 * Loads every puzzle of the three packs into one GameView and checks two things. Each pack's
 * string array must hold its expected count. Each puzzle's clues must sum to the board's cell
 * count, 25, 49 or 100, as a full tiling needs, since each box must be as large as its number.
 */
package com.solsazo.shikaku;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PuzzleDataTest {
	@Test
	public void everyPuzzleLoadsWithCluesFillingItsBoard() {
		Context context = RuntimeEnvironment.getApplication();
		GameView board = new GameView(context);
		PuzzleSize[] sizes = {PuzzleSize.PUZZLES5, PuzzleSize.PUZZLES7, PuzzleSize.PUZZLES10};
		int[] counts = {580, 560, 548};
		int[] sides = {5, 7, 10};
		for (int s = 0; s < sizes.length; s++) {
			assertEquals(counts[s], context.getResources().getStringArray(sizes[s].getArrayRes()).length);
			for (int i = 0; i < counts[s]; i++) {
				board.loadPuzzle(PuzzleCounts.getPuzzleClues(sizes[s], i, context));
				int sum = 0;
				for (int[] column : board.clues) {
					for (int clue : column) {
						sum += clue;
					}
				}
				// The message names the pack and index of the puzzle whose sum is off.
				assertEquals(sizes[s] + " " + i, sides[s] * sides[s], sum);
			}
		}
	}
}
