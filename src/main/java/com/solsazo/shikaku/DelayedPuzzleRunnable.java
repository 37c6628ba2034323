package com.solsazo.shikaku;

/**
 * Opens the puzzle at a given index of the pack on screen, for posting with a delay.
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
		activity.startGame(activity.currentPack, position);
	}
}
