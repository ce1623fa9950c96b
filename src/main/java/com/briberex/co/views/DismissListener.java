/*
 * Dialog button handler that only closes the dialog. The rating prompt uses it for remind-later,
 * so nothing is saved.
 */
package com.briberex.co.views;

import android.content.DialogInterface;

/*
 * Listener para ocultar un dialogo
 */
class DismissListener implements DialogInterface.OnClickListener {

	final MainActivity mainActivity;
	
	DismissListener(MainActivity mainActivity){
		this.mainActivity = mainActivity;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, int id) {
		dialog.dismiss();
	}

}
