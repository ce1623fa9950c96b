/*
 * Handles the update banner's update button: opens the store page without setting rated, hides the
 * button, and marks this version's banner as handled.
 */
package com.briberex.co.views;

import android.view.View;
import android.widget.Button;

class UpdateButtonListener implements View.OnClickListener {

	final MainActivity mainActivity;

	final Button updateButton;

	final int version;

	UpdateButtonListener(MainActivity mainActivity, Button updateButton,
			int version) {
		this.mainActivity = mainActivity;
		this.updateButton = updateButton;
		this.version = version;
	}

	@Override
	public void onClick(View arg0) {
		mainActivity.goApp(false);
		updateButton.setVisibility(View.GONE);
		MainActivity.edit.putBoolean("version" + version, false);
		MainActivity.edit.commit();
	}

}
