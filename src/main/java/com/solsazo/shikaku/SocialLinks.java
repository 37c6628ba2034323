/*
 * Builds share and contribute URLs and opens each one with a view intent, so whatever app on the
 * device handles that URL shows it. The store page address is percent-encoded with Uri.encode
 * before it goes into a network's query parameter. shareTweet also encodes a message built from
 * the tweet_msg string, the pack label and the elapsed time as the activity formats it.
 */
package com.solsazo.shikaku;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the share pages of the social networks for the app's store page, the contribute page and
 * a tweet of a finished puzzle's time.
 */
class SocialLinks
{
	static final String storeUrl = "https://play.google.com/store/apps/details?id=com.solsazo.shikaku";

	static void openFacebook(Activity activity)
	{
		open(activity, "https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(storeUrl));
	}

	static void openGooglePlus(Activity activity)
	{
		open(activity, "https://plus.google.com/share?url=" + Uri.encode(storeUrl));
	}

	static void openTwitter(Activity activity)
	{
		open(activity, "https://twitter.com/intent/tweet?url=" + Uri.encode(storeUrl));
	}

	static void openContribute(Activity activity)
	{
		open(activity, activity.getString(R.string.contribute_url));
	}

	static void shareTweet(MainActivity activity, long completionMillis, PuzzleSize pack)
	{
		String text = activity.getString(R.string.tweet_msg, pack.getLabel(activity), activity.formatElapsed(completionMillis));
		open(activity, "https://twitter.com/intent/tweet?text=" + Uri.encode(text) + "&url=" + Uri.encode(storeUrl));
	}

	private static void open(Activity activity, String url)
	{
		// startActivity throws ActivityNotFoundException when nothing on the device can view the
		// URL, and nothing here catches it.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
