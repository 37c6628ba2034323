/*
 * Animation update listener that makes the target view redraw on every frame of the animator it is
 * attached to. The animated value itself is ignored.
 */
package com.solsazo.shikaku;

import android.animation.ValueAnimator;
import android.view.View;

class AnimationInvalidator implements ValueAnimator.AnimatorUpdateListener {
	final GameView view;
	private final View target;
	
    AnimationInvalidator(GameView view, View target) {
		this.view = view;
		this.target = target;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator anim) {
	    // redraw the target view on every animation frame
		target.invalidate();
	}
}
