package com.solsazo.shikaku;

/**
 * Plays the impact sound of a button press, for posting to the UI thread.
 */
class ActivityUpdateRunnable implements Runnable
{
	final MainActivity activity;
	
	ActivityUpdateRunnable(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run() 
	{
		activity.playEffect();
	}
}
