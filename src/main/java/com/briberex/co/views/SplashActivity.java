/*
 * Runs at launch: requests the app config from the backend, builds a Config with its list of
 * competitions, writes it serialized into the private preferences file named after the package
 * plus ".datos" under the key "config", then starts MainActivity and finishes. Any failure,
 * whether in the request, the parsing or the serialization, goes to sinConexion, which opens
 * MainActivity with what Utils.getConfig returns, or shows a toast and stays when that throws
 * IOException.
 */
package com.briberex.co.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.briberex.co.R;
import com.briberex.co.helpers.ObjectSerializer;
import com.briberex.co.helpers.Utils;
import com.briberex.co.model.Competicion;
import com.briberex.co.model.Config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Launcher. Asks the backend for the config, stores it for Utils.getConfig and opens MainActivity.
 * Without network it goes on with the stored config, or stays with a message when there is none.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // A new queue is created for this single request.
        Volley.newRequestQueue(this).add(new JsonObjectRequest(Request.Method.GET,
                "http://www.soccerapp.example/auto/getJSonFutbol.php?app=briberex_co&zona=config",
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    ArrayList<Competicion> competiciones = new ArrayList<>();
                    // Any missing key, like an exception in serialize, lands in the catch below
                    // and is handled as having no connection.
                    JSONArray comps = response.getJSONArray("competiciones");
                    for (int i = 0; i < comps.length(); i++) {
                        JSONObject comp = comps.getJSONObject(i);
                        competiciones.add(new Competicion(comp.getInt("id"),
                                comp.getString("nombre"), comp.getString("imagen")));
                    }
                    Config config = new Config(response.getInt("version"),
                            response.getLong("tiempo_publi"), response.getString("publi1"),
                            response.getString("publi2"), competiciones,
                            response.getString("url_imagenes"), response.getString("url_noticia"),
                            response.getString("url_noticias"), response.getString("desarrollador"));
                    // The second ad interval is not a constructor argument, so it is set
                    // separately.
                    config.setTiempo_publi2(response.getLong("tiempo_publi2"));
                    // commit writes synchronously, so the config is stored before MainActivity
                    // starts.
                    getSharedPreferences(getPackageName() + ".datos", Context.MODE_PRIVATE).edit()
                            .putString("config", ObjectSerializer.serialize(config)).commit();
                    abrirMain(config);
                } catch (Exception e) {
                    Log.e("Footbup Colombia", "Config error: " + e.toString());
                    sinConexion();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Footbup Colombia", "Config error: " + error.toString());
                sinConexion();
            }
        }));
    }

    private void sinConexion() {
        try {
            // IOException is the only failure handled; the screen then stays open with the
            // message.
            abrirMain(Utils.getConfig(this));
        } catch (IOException e) {
            Toast.makeText(this, R.string.no_interent, Toast.LENGTH_LONG).show();
        }
    }

    private void abrirMain(Config config) {
        // Stays 0 if the package lookup fails, so any positive backend version then counts as
        // newer.
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("interstitial", true);
        // With backend version 12 and installed versionCode 11 the flag is true; with equal
        // versions it is false.
        intent.putExtra("new_version", config.getVersion() > versionCode);
        startActivity(intent);
        // Finishing keeps the back key from returning to the splash.
        finish();
    }
}
