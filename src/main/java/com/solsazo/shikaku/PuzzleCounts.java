/*
 * Works out how many puzzles of a size can be played, and parses one puzzle's data from resources.
 * The count is a free base for the size plus each owned bundle's quota for that size from
 * PurchaseManager.bundleQuotas. getPuzzleClues returns the comma-separated numbers of one
 * string-array entry, in the layout GameView.loadPuzzle reads.
 */
package com.solsazo.shikaku;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PuzzleCounts {

	public static int getPuzzleCount(PuzzleSize size) {
		
		Map<PuzzleSize, Integer> puzzleCounts = new HashMap<PuzzleSize, Integer>();
		
		puzzleCounts.put(PuzzleSize.PUZZLES5, 40);
        puzzleCounts.put(PuzzleSize.PUZZLES7, 20);
        puzzleCounts.put(PuzzleSize.PUZZLES10, 8);
		
		// Unboxing would throw for a size missing from the map; all three PuzzleSize constants are
		// present.
		int availableCount = puzzleCounts.get(size);

		Map<PuzzleSize, Integer> arrayIndices = new HashMap<PuzzleSize, Integer>();
        arrayIndices.put(PuzzleSize.PUZZLES5, 0);
        arrayIndices.put(PuzzleSize.PUZZLES7, 1);
        arrayIndices.put(PuzzleSize.PUZZLES10, 2);

        // Each owned bundle adds its quota for this size. Example: owning bundle_20 and bundle_500
        // gives 7×7 a count of 20 + 10 + 500 = 530.
        if (PurchaseManager.getOwnedBundles().contains("bundle_20")) {
        	availableCount += PurchaseManager.bundleQuotas[0][arrayIndices.get(size)]; 
        }

        if (PurchaseManager.getOwnedBundles().contains("bundle_40")) {
        	availableCount += PurchaseManager.bundleQuotas[1][arrayIndices.get(size)]; 
        }

        if (PurchaseManager.getOwnedBundles().contains("bundle_500")) {
        	availableCount += PurchaseManager.bundleQuotas[2][arrayIndices.get(size)]; 
        }
        
        return availableCount;
	}
	
    /**
     * puzzleIndex must be below the array length, and every comma-separated token must parse as an
     * integer, or an exception is thrown. Example: "5,0,0,4" gives {5, 0, 0, 4}.
     */
    public static int[] getPuzzleClues(PuzzleSize puzzleSize, int puzzleIndex, Context ctx) {
    	String[] puzzleStrs = ctx.getResources().getStringArray(puzzleSize.getArrayRes());
    	String[] numberStrs = puzzleStrs[puzzleIndex].split(",");
    	int[] result = new int[numberStrs.length];
    	for (int i = 0; i < numberStrs.length; i++) {
    		result[i] = Integer.parseInt(numberStrs[i]);
    	}
    	return result;
    }

	
}
