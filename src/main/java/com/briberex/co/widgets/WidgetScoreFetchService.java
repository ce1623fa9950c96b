/*
 * Downloads the current match list for the home-screen score widget and hands it over through
 * shared storage. Each start command records the widget id and launches a LoadJson task. That task
 * reads and parses the feed on a background thread. Then, on the main thread, it saves the matches
 * serialized under the key "partidos" and calls populateWidget, which broadcasts DATA_FETCHED with
 * the widget id so the provider redraws, and stops the service.
 */
package com.briberex.co.widgets;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.briberex.co.helpers.ObjectSerializer;
import com.briberex.co.model.Partido;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetScoreFetchService extends Service {

	/**
	 * Holds the id of the latest command; a restart with a null intent, or an intent without the
	 * extra, keeps the previous value.
	 */
	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding returns no interface; work arrives through start commands.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if(intent != null) {
            if(intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID))
            	appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
		
		new LoadJson(this).execute();

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Called from onPostExecute once the list is stored, so a reader woken by the broadcast finds
	 * the new data.
	 */
	final void populateWidget(int appWidgetId) {
        
        Intent widgetUpdateIntent = new Intent();
        widgetUpdateIntent.setAction("com.briberex.co.DATA_FETCHED");
        widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        sendBroadcast(widgetUpdateIntent);
        
        stopSelf();
	}
	
	class LoadJson extends AsyncTask<Void, Void, Void> {
		
		final WidgetScoreFetchService service;
		// Each fetch keeps the widget id of its own command and fills its own list, so fetches that
		// overlap neither answer the wrong widget nor mix their matches, and a failed fetch saves
		// an empty list rather than old matches.
		final int appWidgetId = WidgetScoreFetchService.this.appWidgetId;
		final ArrayList<Partido> partidos = new ArrayList<Partido>();
		
		LoadJson(WidgetScoreFetchService service) {
			this.service = service;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			String url_json = "http://www.scores-feed.example/auto/getJSonFutbol.php?app=briberex_co&widget=1";

			try {
				// The short name of the default time zone, for example GMT+01:00, is sent
				// URL-encoded as the gtm parameter, where it becomes GMT%2B01%3A00.
				String nombre_gtm = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
				url_json += "&gtm=" + URLEncoder.encode(nombre_gtm, "UTF-8");

	            URL url_conexion = new URL(url_json);
	            URLConnection conexion = url_conexion.openConnection();
	            InputStream is = new BufferedInputStream(conexion.getInputStream());
	            StringBuilder sb = new StringBuilder();
	            try {
	                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
	                String line;
	                // Lines are joined without their line breaks, which the JSON parser does not
	                // need.
	                while ((line = reader.readLine()) != null) {
	                    sb.append(line);
	                }
	                reader.close();
	            } finally {
	                is.close();
	            }
	            String responseCompleta = sb.toString();	
	            // Keeps the text from the first opening brace to the last closing one, so any
	            // wrapping around the object is dropped, as in cb({...}); giving {...}. Text with
	            // no brace makes substring throw, which is caught below.
	            String response = responseCompleta.substring(responseCompleta.indexOf("{"), responseCompleta.lastIndexOf("}")+1);
			    JSONObject jsonObjRec = new JSONObject(response);
			    JSONArray listadoPartidos = jsonObjRec.getJSONArray("partidos");

			    for (int i = 0; i < listadoPartidos.length(); i++) {
		            JSONObject json_partido = listadoPartidos.getJSONObject(i);

		            int id_partido = json_partido.getInt("id_partido");
		            String escudo_local = json_partido.getString("escudo_local");
		            String escudo_visitante = json_partido.getString("escudo_visitante");
		            String local = json_partido.getString("local");
		            String visitante = json_partido.getString("visitante");
		            String resultado = json_partido.getString("resultado");
		            String dia = json_partido.getString("dia");
		            String hora = json_partido.getString("hora");
		            String estado = json_partido.getString("estado");
		            Partido p = new Partido(id_partido, 0, local, visitante, resultado, dia, hora, estado, escudo_local, escudo_visitante);	

		            // The channels field is optional; when it is absent, getString throws and the
		            // match keeps an empty string.
		            String canalesTv = "";
		            try {
		            	canalesTv = json_partido.getString("canales");
		            } catch (JSONException e) {
		            	
		            }
		            p.setCanalesTV(canalesTv);
		            	
		            partidos.add(p);
			    }

			} catch (Exception e) {
				// Any failure, whether network or parsing, is only logged; matches added before it
				// stay in the list and are still saved.
				Log.e("error", Log.getStackTraceString(e));
			}
			return null;
		}
	
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

            try {
                // Uses the same preferences file and key that the list factory reads, and commit
                // writes synchronously before the broadcast goes out. A serialization failure is
                // ignored, and the widget is still told to refresh.
                SharedPreferences prefs = service.getBaseContext().getSharedPreferences(service.getBaseContext().getPackageName() + ".widget", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("partidos", ObjectSerializer.serialize(partidos));
                edit.commit();
            } catch (Exception e)
            {

            }

			service.populateWidget(appWidgetId);
		}
	}
}
