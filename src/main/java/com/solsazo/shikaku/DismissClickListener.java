/*
 * A dialog button handler that dismisses the dialog, whichever button was pressed.
 */
package com.solsazo.shikaku;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener
{
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		dialog.dismiss();	
	}
}
