/*
 * The three board sizes. Each links a string array of puzzle data to a label string, and getLabel
 * resolves that label through the given context.
 */
package com.solsazo.shikaku;

import android.content.Context;

public enum PuzzleSize {
    PUZZLES5 (R.array.puzzles5, R.string.str_5_5_puzzles),
    PUZZLES7 (R.array.puzzles7, R.string.str_7_7_puzzles),
    PUZZLES10 (R.array.puzzles10, R.string.str_10_10_puzzles);
	
	private final int _arrayRes;
	private final int _labelRes;
	
	PuzzleSize(int arrayRes, int labelRes) {
		_arrayRes = arrayRes;
		_labelRes = labelRes;
	}

	public int getArrayRes() {
		return _arrayRes;
	}

	public String getLabel(Context ctx) {
		return ctx.getString(_labelRes);
	}
	
}
