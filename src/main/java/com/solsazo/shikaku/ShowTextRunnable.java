/*
 * Sets the activity's message text, then fades it in and slides it to its untranslated position
 * over 200 ms.
 */
package com.solsazo.shikaku;

class ShowTextRunnable implements Runnable
{
	final MainActivity activity;
	
	private final String text;
	
	ShowTextRunnable(MainActivity activity, String text)
	{
		this.activity = activity;
		this.text = text;
	}
	
	@Override
	public void run() 
	{
		activity.messageText.setText(text);
		activity.messageText.animate().alpha(1.0f).translationY(0)
			.setDuration(200).start();
	}
}
