/*
 * Handles the rating prompt's never button: it sets the rated flag that onCreate checks, so the
 * prompt stops, then closes the dialog.
 */
package com.briberex.co.views;

import android.content.DialogInterface;

class NeverRateListener implements DialogInterface.OnClickListener {

	final MainActivity mainActivity;
	
	NeverRateListener(MainActivity mainActivity){
		this.mainActivity = mainActivity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		MainActivity.edit.putBoolean("rated", true);
		MainActivity.edit.commit();
		dialog.dismiss();
	}

}
