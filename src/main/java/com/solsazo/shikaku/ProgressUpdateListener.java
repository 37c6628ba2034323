package com.solsazo.shikaku;

import android.animation.ValueAnimator;

/**
 * Pushes each animated value into the tutorial board's highlight circle and redraws it.
 */
class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
	final MainActivity activity;
	
	ProgressUpdateListener(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator) 
	{
		// The animator must be a float animator, or this cast fails.
		float inset = (Float) valueAnimator.getAnimatedValue();
		activity.gameView.circleInset = inset;
		// Setting the field alone does not redraw; invalidate does.
		activity.gameView.invalidate();
	}
}
