/*
 * Starts playback on the player passed to the callback as soon as that player finishes preparing.
 */
package com.solsazo.shikaku;

import android.media.MediaPlayer;

class PlayOnPreparedListener implements MediaPlayer.OnPreparedListener
{
	final MainActivity activity;

	PlayOnPreparedListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onPrepared(MediaPlayer mp) 
	{
		mp.start();
	}
}
