package com.solsazo.shikaku;

/**
 * Refreshes the activity view, for posting to the UI thread.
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
