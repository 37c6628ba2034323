package com.solsazo.shikaku;

/**
 * Opens the puzzle at a given position on the activity's pending page, for posting with a delay.
 */
class DelayedPuzzleRunnable implements Runnable
{
	final MainActivity activity;
	private final int position;
	
	DelayedPuzzleRunnable(MainActivity activity, int position)
	{
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void run() 
	{
		MainActivity.openPuzzle(activity, activity.pendingPage, position);
	}
}
