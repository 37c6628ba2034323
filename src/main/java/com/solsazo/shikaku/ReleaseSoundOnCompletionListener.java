/*
 * On completion, resets and then releases the finished player, which leaves that player unusable
 * for any further playback.
 */
package com.solsazo.shikaku;

import android.media.MediaPlayer;

class ReleaseSoundOnCompletionListener implements MediaPlayer.OnCompletionListener
{
	final MainActivity activity;

	ReleaseSoundOnCompletionListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.reset();
		mp.release();
	}
}
