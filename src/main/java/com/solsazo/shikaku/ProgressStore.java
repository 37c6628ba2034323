/*
 * Keeps puzzle results in a private shared-preferences file: a star count per puzzle and size, a
 * progress count per size, and named boolean flags. Keys are the size's string form, a comma, then
 * the puzzle number, and the number Integer.MAX_VALUE is reserved for progress. initialize must
 * run first. Until then, reads return 0 or the given default and writes do nothing.
 */
package com.solsazo.shikaku;

import android.content.Context;
import android.content.SharedPreferences;

public class ProgressStore 
{
	private static SharedPreferences prefs = null;

	public static int getStars(int puzzleNum, PuzzleSize size)
	{
		if(prefs == null) return 0;
		return prefs.getInt(buildKey(puzzleNum, size), 0);		
	}
	
	public static int getProgress(PuzzleSize size)
	{
		if(prefs == null) return 0;
		//We reserve the key corresponding to MAX_VALUE to store progress
		return prefs.getInt(buildKey(Integer.MAX_VALUE, size), 0);		
	}
	
	public static void setStars(int puzzleNum, PuzzleSize size, int stars)
	{
		if(prefs == null) return;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(buildKey(puzzleNum, size), stars);
		editor.commit();
		// Progress only grows: saving stars for puzzle 4 raises a stored progress of 3 to 5, but
		// leaves a progress of 9 unchanged.
		int progress = getProgress(size);
		if(progress < puzzleNum + 1)
		{
			setProgress(size, puzzleNum + 1);			
		}
	}
	
	public static void initialize(Context context)
	{
		prefs = context.getApplicationContext().getSharedPreferences("ProgressBook", Context.MODE_PRIVATE);
	}
	
	private static void setProgress(PuzzleSize size, int progress)
	{
		if(prefs == null) return;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(buildKey(Integer.MAX_VALUE, size), progress);
		editor.commit();
	}
	
	public static void setFlag(String flagName, boolean value)
	{
		if(prefs == null) return;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(flagName, value);
		editor.commit();		
	}
	
	public static int getTotalStars(PuzzleSize size)
	{
		int totalStars = 0;
		int progress = getProgress(size);
		// Sums only puzzles 0 to progress-1; for example, progress 3 adds the stars of puzzles 0,
		// 1 and 2.
		for(int i=0; i < progress; i++)
		{
			totalStars += getStars(i, size);
		}
		return totalStars;
	}
	
	private static String buildKey(int puzzleNum, PuzzleSize size)
	{
		// For puzzle 7 this gives the size's string followed by ",7".
		return new StringBuilder(size.toString()).append(",").append(puzzleNum).toString();
	}
	
	public static boolean getFlag(String flagName, boolean defaultValue)
	{
		if(prefs == null) return defaultValue;
		return prefs.getBoolean(flagName, defaultValue);
	}
}
