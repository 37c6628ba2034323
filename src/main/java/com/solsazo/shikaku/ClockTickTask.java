/*
 * A timer task that, on every tick, posts the activity's time updater to run on the UI thread.
 */
package com.solsazo.shikaku;

import java.util.TimerTask;

class ClockTickTask extends TimerTask
{
	final MainActivity activity;
	ClockTickTask(MainActivity activity)
	{
		this.activity = activity;
	}
	
    @Override
    public void run() 
    {
    	activity.runOnUiThread(activity.timeUpdater);
    }

}
