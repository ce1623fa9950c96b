/*
 * Background task that sends one HTTP GET reporting the saved registration id to the notification
 * server, without reading the response.
 */
package com.briberex.co.views;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import org.apache.http.client.methods.HttpGet;

/*
 * Task para conectarse con el servidor de notificaciones
 */
class ConnectionTask extends AsyncTask<Void, Void, Void> {
	
	final MainActivity mainActivity;
	
	final String regId;
	
	ConnectionTask(MainActivity mainActivity, String regId){
		this.mainActivity = mainActivity;
		this.regId = regId;
	}

	@Override
	protected Void doInBackground(Void... params) {
		AndroidHttpClient cliente = AndroidHttpClient
				.newInstance("Android");
		try {
			String url = "http://www.soccerapp.example/auto/recogeDatos.php?regID="
					+ regId
					+ "&AppName=briberex_co"
					+ "&conexion=1&actualizado=1";
			// Any failure is swallowed; the client is closed in finally whether the request
			// succeeds or throws.
			cliente.execute(new HttpGet(url));
		} catch (Exception e) {
		} finally {
			cliente.close();
		}
		return null;
	}

}
