/*
 * Handles the rating prompt's accept button: opens the store page, which also sets the rated flag,
 * then closes the dialog.
 */
package com.briberex.co.views;

import android.content.DialogInterface;

class RateAppListener implements DialogInterface.OnClickListener {

	final MainActivity mainActivity;

	RateAppListener(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		mainActivity.goApp(true);
		dialog.dismiss();
	}

}
