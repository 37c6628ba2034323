/*
 * Grants a one-time promotion. When the current time falls inside a fixed GMT window and some
 * installed package name contains a given substring, it shows a dialog and records that fact in a
 * separate preferences file. Once the record exists, shouldShowPromo returns true on every later
 * call without checking the window or the packages again.
 */
package com.solsazo.shikaku;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PromoManager
{
	@SuppressLint("SimpleDateFormat")
	private static boolean isWithinPromoWindow()
	{
		// Any parse failure is swallowed, and the method then returns false.
		try
		{
		   SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		   sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		   Date promoStart = sdf.parse("16/07/2015 13:00:00");
		   Date promoEnd = sdf.parse("18/07/2015 13:00:00");
		   Date today = new Date();
		   // Both bounds are exclusive, so an instant exactly at the start or the end counts as
		   // outside the window.
		   if(today.after(promoStart) && today.before(promoEnd))
		   {
				return true;
		   }
		}
		catch (Exception e)
		{
		}
		return false;
	}

	
	// Returns true when the promotion has been granted, now or earlier
	public static boolean shouldShowPromo(Context context)
	{
		if(wasPromoShown(context)) return true;
		if(!isWithinPromoWindow() || !hasImediappInstalled(context))
		{
			return false;
		}
		showPromoDialog(context);
		// The mark is written after the dialog is shown, so on later calls the early return skips
		// the dialog and both checks.
		markPromoShown(context);
		return true;
	}

	@SuppressLint("DefaultLocale")
	public static boolean hasImediappInstalled(Context context)
	{
		for(PackageInfo packageInfo : context.getPackageManager().getInstalledPackages(0))
		{
			// Matching ignores case by lowercasing the name and accepts a partial match anywhere
			// in the package name.
			if(packageInfo.packageName.toLowerCase().contains("imediapp")) return true;
		}
		return false;
	}

	private static boolean wasPromoShown(Context context)
	{
		SharedPreferences sharedPref = context.getSharedPreferences("PromoBook", Context.MODE_PRIVATE);
		// Only the key's presence matters; the stored value is never read.
		return sharedPref.contains("promoMsgShown");
	}

	private static void markPromoShown(Context context)
	{
		SharedPreferences sharedPref = context.getSharedPreferences("PromoBook", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putLong("promoMsgShown", 1);
		editor.commit();
	}

	private static void showPromoDialog(Context context)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);  
		builder.setMessage("Congrats! You've unlocked 3 packs thanks to AppGratis.");  
		builder.setTitle("Promotion");
		builder.setNeutralButton("Ok", new DismissClickListener());
		builder.show();
	}
}
