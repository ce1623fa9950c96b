/*
 * Click handler for the update banner's close button: hides the banner and stops it from returning
 * for this version.
 */
package com.briberex.co.views;

import android.view.View;
import android.widget.RelativeLayout;

class CloseUpdateListener implements View.OnClickListener {

	final MainActivity mainActivity;

	final RelativeLayout updateLayout;

	final int version;

	CloseUpdateListener(MainActivity mainActivity,
			RelativeLayout updateLayout, int version) {
		this.mainActivity = mainActivity;
		this.updateLayout = updateLayout;
		this.version = version;
	}

	@Override
	public void onClick(View arg0) {
		updateLayout.setVisibility(View.GONE);
		// onCreate reads this same key with a default of true, so writing false keeps this
		// version's banner hidden on later launches.
		MainActivity.edit.putBoolean("version" + version, false);
		MainActivity.edit.commit();
	}

}
