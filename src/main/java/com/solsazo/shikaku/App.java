/*
 * Application subclass that gives ProgressStore the application context when the process starts,
 * before any activity is created.
 */
package com.solsazo.shikaku;

import android.app.Application;

public class App extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		ProgressStore.initialize(this);
	}
}
