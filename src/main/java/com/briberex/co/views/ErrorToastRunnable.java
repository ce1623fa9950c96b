/*
 * Runnable posted through runOnUiThread so that work on a background thread can show the
 * connection-error message as a long toast.
 */
package com.briberex.co.views;

import android.widget.Toast;

import com.briberex.co.R;

class ErrorToastRunnable implements Runnable {

	private final MainActivity mainActivity;

	ErrorToastRunnable(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void run() {
		Toast.makeText(MainActivity.activity,
				mainActivity.getString(R.string.error_conexion),
				Toast.LENGTH_LONG).show();
	}

}
