/*
 * Frees a media player when playback completes, resetting and then releasing it, so the player
 * cannot be used afterwards.
 */
package com.solsazo.shikaku;

import android.media.MediaPlayer;

class ReleaseOnCompletionListener implements MediaPlayer.OnCompletionListener
{
	final MainActivity activity;
	
	ReleaseOnCompletionListener(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.reset();
		mp.release();
	}
}
