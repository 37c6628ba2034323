/*
 * Gives a view a pressed look by shrinking it to 75% over 75 ms on touch-down, then restoring full
 * size on release or cancel. A release also performs the view's click. Down, up and cancel are
 * consumed, while other actions return false.
 */
package com.solsazo.shikaku;

import android.view.MotionEvent;
import android.view.View;

//Button press effect listener class
class ScalePressTouchListener implements View.OnTouchListener 
{
	final MainActivity activity;
	final int duration;

	ScalePressTouchListener(MainActivity activity)
	{
		duration = 75;
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) 
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			view.setScaleX(1);
			view.setScaleY(1);
			view.animate().scaleX(0.75f).scaleY(0.75f);
			view.animate().setDuration(duration).start();
		}
		else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			view.setScaleX(0.75f);
			view.setScaleY(0.75f);
			view.animate().scaleX(1.0f).scaleY(1.0f);
			view.animate().setDuration(duration).start();
			if(event.getAction() == MotionEvent.ACTION_UP) view.performClick();
		}
		else return false;
		return true;
	}
}
