/*
 * Gives a view a pressed look by sliding it 5 pixels down and right over 75 ms on touch-down, then
 * back on release or cancel. A release also performs the view's click and consumes the event.
 * Every other case returns false, so the view's own touch handling still runs.
 */
package com.solsazo.shikaku;

import android.view.MotionEvent;
import android.view.View;

//Button press effect listener class
class PressShiftTouchListener implements View.OnTouchListener 
{
	final MainActivity activity;

	PressShiftTouchListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) 
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Resetting the offset first makes each press animate from rest, even if the last
			// animation was mid-flight.
			view.setTranslationX(0);
			view.setTranslationY(0);
			view.animate().translationX(5).translationY(5);
			view.animate().setDuration(75).setStartDelay(0).start();
		}
		else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			view.setTranslationX(5);
			view.setTranslationY(5);
			view.animate().translationX(0).translationY(0);
			view.animate().setDuration(75).start();
			if(event.getAction() == MotionEvent.ACTION_UP)
			{
				view.performClick();
				return true;
			}
		}
		return false;
	}
}
