/*
 * Background task that registers the device for push messages, reports the new id to the server,
 * and saves it with the app version.
 */
package com.briberex.co.views;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/*
 * Task para registrar el userid
 */
class RegisterTask extends AsyncTask<Void, Void, String> {

	final MainActivity mainActivity;

	RegisterTask(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	protected String doInBackground(Void... params) {
		String msg = "";
		try {
			if (MainActivity.gcm == null) {
				MainActivity.gcm = GoogleCloudMessaging.getInstance(MainActivity.context);
			}
			// The previous id is read before registering so that firstAlert can send it as the old
			// id; an empty string means a first registration.
			MainActivity.oldreg = mainActivity.getGCMPreferences(MainActivity.context).getString("registration_id", "");
			MainActivity.regid = MainActivity.gcm.register("YOUR_GCM_SENDER_ID");
			msg = "Device registered";
			mainActivity.sendRegistrationIdToBackend(MainActivity.regid);
			// Persist the regID - no need to register again.
			mainActivity.storeRegistrationId(MainActivity.context, MainActivity.regid);
		} catch (IOException ex) {
			// On an IOException neither the report nor the save runs, so the next onCreate still
			// finds no valid id and registers again.
			msg = "Error :" + ex.getMessage();
		}
		return msg;
	}

	@Override
	protected void onPostExecute(String msg) {
		Log.i("Footbup Colombia", msg + "\n");
	}

}
