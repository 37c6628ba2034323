/*
 * Animates the completion screen in steps. Each run adds 10 to the activity's shared animProgress
 * and shows the completion time scaled by animProgress/1000, so starting from 0 the clock counts
 * up over 100 runs. Once animProgress passes 1000, the run cancels the activity's timer and
 * reveals the earned stars, the tweet icon and the navigation buttons with staggered animations.
 */
package com.solsazo.shikaku;

import android.view.animation.OvershootInterpolator;

class TimeUpdateRunnable implements Runnable
{
	final MainActivity activity;
	
	TimeUpdateRunnable(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run() 
	{
		activity.animProgress += 10;
		if(activity.animProgress <= 1000)
		{
			// Progress runs 0..1000; e.g. completionMillis 60000 at progress 250 shows 15000.
			long time = (long)(activity.completionMillis * (float)activity.animProgress / 1000.0f);
			activity.statusText.setText(activity.formatElapsed(time));
		}
		else 
		{
			// Cancelling stops further ticks; otherwise every later tick would queue the reveal
			// animations again.
			activity.animTimer.cancel();
			
			activity.starOne.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f)
				.setDuration(250).setStartDelay(0)
				.setInterpolator(new OvershootInterpolator(2.0f));
			// Star one always appears; stars two and three, then the tweet icon, follow 200 ms apart as
			// starsEarned allows.
			if(activity.starsEarned > 1)
			{
				activity.starTwo.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f)
					.setDuration(250).setStartDelay(200)
					.setInterpolator(new OvershootInterpolator(2.0f));
			}
			if(activity.starsEarned > 2)
			{
				activity.starThree.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f)
					.setDuration(250).setStartDelay(400)
					.setInterpolator(new OvershootInterpolator(2.0f));
				activity.tweetIcon.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f)
					.setDuration(250).setStartDelay(600)
					.setInterpolator(new OvershootInterpolator(2.0f));
			}
			activity.nextPuzzleButton.animate().alpha(1.0f).setDuration(250).setStartDelay(700);
			activity.backToMenuButton.animate().alpha(1.0f).setDuration(250).setStartDelay(700);
		}
	}
}
