package com.solsazo.shikaku;

import android.view.animation.OvershootInterpolator;

/**
 * Counts the finished time up on screen in 100 steps of 10 per mille, then stops the timer and
 * reveals the stars and titles.
 */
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
		activity.animationProgress += 10;
		if(activity.animationProgress <= 1000)
		{
			// Progress runs 0..1000; e.g. totalDuration 60000 at progress 250 shows 15000.
			long time = (long)(activity.totalDuration * (float)activity.animationProgress / 1000.0f);
			activity.timeText.setText(MainActivity.formatTime(activity, time));
		}
		else 
		{
			// Past 1000 the ticking stops so the reveal below runs only once.
			activity.timer.cancel();
			
			activity.starOne.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f)
				.setDuration(250).setStartDelay(0)
				.setInterpolator(new OvershootInterpolator(2.0f));
			// Star one always appears; stars two to four follow 200 ms apart as starCount allows.
			if(activity.starCount > 1)
			{
				activity.starTwo.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f)
					.setDuration(250).setStartDelay(200)
					.setInterpolator(new OvershootInterpolator(2.0f));
			}
			if(activity.starCount > 2)
			{
				activity.starThree.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f)
					.setDuration(250).setStartDelay(400)
					.setInterpolator(new OvershootInterpolator(2.0f));
				activity.starFour.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f)
					.setDuration(250).setStartDelay(600)
					.setInterpolator(new OvershootInterpolator(2.0f));
			}
			activity.titleView.animate().alpha(1.0f).setDuration(250).setStartDelay(700);
			activity.subtitleView.animate().alpha(1.0f).setDuration(250).setStartDelay(700);
		}
	}
}
