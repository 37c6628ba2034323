/*
 * Starts the player stored at construction when the prepare callback fires; the activity reference
 * is kept but not read here.
 */
package com.solsazo.shikaku;

import android.media.MediaPlayer;

class StartOnPreparedListener implements MediaPlayer.OnPreparedListener
{
	final MainActivity activity;
	
	private final MediaPlayer player;
	
	StartOnPreparedListener(MainActivity activity, MediaPlayer player)
	{
		this.activity = activity;
		this.player = player;
	}

	@Override
	public void onPrepared(MediaPlayer mp) 
	{
		player.start();
	}
}
