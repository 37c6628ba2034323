/*
 * When the music player finishes preparing, this marks music as ready on the activity and asks the
 * activity to resume music.
 */
package com.solsazo.shikaku;

import android.media.MediaPlayer;

class ReadyOnPreparedListener implements MediaPlayer.OnPreparedListener
{
	final MainActivity activity;
	
	ReadyOnPreparedListener(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) 
	{
		activity.musicReady = true;
		activity.resumeMusic();
	}
}
