/*
 * Shows one team's screen. onCreate reads the team and competition ids from the launching Intent
 * and, once the image base address is read from the stored config, calls loadData. loadData sends
 * one Volley GET whose success listener parses the answer into the equipo field (header data, a
 * player list and a match list) and then calls loadUI. loadUI fills the header and two lists from
 * that field, and their taps read the same lists back by position to open the player or match
 * screen. The request queue and the image base address are static, so every instance of this
 * screen in the process shares them.
 */
package com.briberex.co.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.briberex.co.R;
import com.briberex.co.adapters.CalendarioAdapterIndividual;
import com.briberex.co.adapters.JugadorAdapter;
import com.briberex.co.helpers.CustomTypefaceSpan2;
import com.briberex.co.helpers.Utils;
import com.briberex.co.model.Equipo;
import com.briberex.co.model.Jugador;
import com.briberex.co.model.Partido;
import com.google.analytics.tracking.android.EasyTracker;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Team screen: header (crest, name, stadium, streak), squad and matches of the team "idEquipo" in
 * the competition "idCompeticion".
 */
public class EquipoActivity extends ActionBarActivity {
    /**
     * Tag set on every request this screen sends, so the queue can cancel them as a group.
     */
    private static final String REQUEST = "req_equipo";
    /**
     * Created on the first onCreate in the process and reused by every later instance.
     */
    private static RequestQueue mRequestQueue;
    private static JsonObjectRequest jsObjRequest;
    /**
     * Null until a response is parsed; loadUI and both click listeners read it, so none of them
     * may run before onResponse.
     */
    Equipo equipo;
    int idEquipo;
    int idCompeticion;
    private Context context;
    /**
     * Base address that each image file name from the response is appended to.
     */
    static String url_imagenes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipo);

        // The application context, not the activity, backs the queue and the toasts, as the static
        // queue lives as long as the process.
        context = getApplicationContext();
        // Volley starts a new set of network threads for each queue, so it is built only when none
        // exists yet.
        if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(context);

        final ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayUseLogoEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setElevation(0);
        ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue)));
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/campton_light.ttf");
        SpannableString s = new SpannableString(getString(R.string.equipo));
        // The custom font span covers the whole title, from 0 to its length.
        s.setSpan(new CustomTypefaceSpan2("", tf), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ab.setTitle(s);

        // Both ids default to 0 when the extra is absent, and are sent in the query as they are.
        idEquipo = getIntent().getIntExtra("idEquipo", 0);
        idCompeticion = getIntent().getIntExtra("idCompeticion", 0);

        // loadData runs only if getConfig returns without an IOException; otherwise no request is
        // sent and the screen stays empty.
        try {
            url_imagenes = Utils.getConfig(this).getUrl_imagenes();
            loadData();
        } catch (IOException e) {}
    }

    private void loadData() {
        // Hidden again by loadUI or by the error listener; the JSON catch in onResponse leaves it
        // shown.
        findViewById(R.id.pg).setVisibility(View.VISIBLE);

        // Short name of the device's standard time, without daylight saving, such as "COT" on a
        // device set to Bogotá; it goes into the query as the gtm parameter.
        String tz = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                "http://www.datos-futbol.example/auto/getJSonFutbol.php?app=briberex_co&zona=equipo&id_equipo=" + idEquipo
                        + "&liga=" + idCompeticion + "&gtm=" + tz,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Every key below is read with a get method, so one missing or mistyped field
                    // throws JSONException and nothing from this response is shown.
                    JSONObject object = response.getJSONObject("equipo");

                    // The competition id comes from the Intent, not from the response.
                    equipo = new Equipo(object.getInt("id"), object.getString("nombre"), object.getString("escudo"), idCompeticion);
                    equipo.setEstadio(object.getString("estadio"));
                    equipo.setCapacidad(object.getString("capacidad"));
                    equipo.setFoto_estadio(object.getString("foto_estadio"));
                    equipo.setRacha(object.getString("racha"));

                    ArrayList<Jugador> jugadores = new ArrayList<>();
                    JSONArray jsonArray = object.getJSONArray("jugadores");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject j = jsonArray.getJSONObject(i);
                        jugadores.add(new Jugador(j.getInt("id_jugador"), j.getString("dorsal"), j.getString("nombre"),
                                j.getString("foto"), j.getString("posicion")));
                    }
                    equipo.setJugadores(jugadores);

                    ArrayList<Partido> partidos = new ArrayList<>();
                    jsonArray = object.getJSONArray("partidos");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject p = jsonArray.getJSONObject(i);
                        // The second constructor argument is always 0 here; every other value is
                        // read from the match object.
                        partidos.add(new Partido(p.getInt("id_partido"), 0, p.getString("local"), p.getString("visitante"),
                                p.getString("resultado"), p.getString("fecha"), p.getString("hora"), p.getString("estado"),
                                p.getString("escudo_local"), p.getString("escudo_visitante")));
                    }
                    equipo.setPartidos(partidos);

                    // Volley delivers this listener on the main thread, so loadUI can touch views
                    // directly; it runs only after both lists are set.
                    loadUI();

                } catch (JSONException e) {
                    Log.e("Footbup Colombia", "JSON Error: " + e.toString());
                    Toast.makeText(context, getString(R.string.error_conexion), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures arrive here instead of onResponse; the progress bar is
                // hidden and a toast shown, and nothing is retried.
                Log.e("Footbup Colombia", "Load data error: " + error.toString());
                findViewById(R.id.pg).setVisibility(View.GONE);
                Toast.makeText(context, getString(R.string.error_conexion), Toast.LENGTH_SHORT).show();
            }
        });

        jsObjRequest.setTag(REQUEST);
        // The request is sent once, when onCreate calls loadData.
        mRequestQueue.add(jsObjRequest);
    }

    /**
     * Needs equipo and url_imagenes set, which only the success path of loadData guarantees.
     */
    final void loadUI() {
        findViewById(R.id.pg).setVisibility(View.GONE);

        Typeface light = Typeface.createFromAsset(getAssets(), "fonts/campton_light.ttf");
        Typeface bold = Typeface.createFromAsset(getAssets(), "fonts/campton_bold.ttf");

        // Each image address is the base plus the file name from the response: with a stadium
        // photo "campin.jpg", the request goes to url_imagenes followed by campin.jpg.
        Picasso.with(context).load(url_imagenes + equipo.getFoto_estadio()).into((ImageView) findViewById(R.id.fondo_equipo));
        // Only the crest has a fallback drawable when loading fails; the stadium photo has none.
        Picasso.with(context).load(url_imagenes + equipo.getBandera()).error(R.drawable.escudosdefecto)
                .into((ImageView) findViewById(R.id.escudo_equipo));

        TextView nombre = (TextView) findViewById(R.id.nombre_equipo);
        nombre.setTypeface(bold);
        nombre.setText(equipo.getNombre());
        TextView estadio = (TextView) findViewById(R.id.estadio_equipo);
        estadio.setTypeface(light);
        // Builds "<estadio label>: El Campín (<capacidad label>: 36343)" from two string resources
        // and the parsed values.
        estadio.setText(getString(R.string.estadio) + ": " + equipo.getEstadio() + " ("
                + getString(R.string.capacidad) + ": " + equipo.getCapacidad() + ")");
        TextView racha = (TextView) findViewById(R.id.racha_equipo);
        racha.setTypeface(light);
        racha.setText(getString(R.string.forma) + ": " + equipo.getRacha());

        ListView listaJugadores = (ListView) findViewById(R.id.lista_jugadores);
        listaJugadores.setAdapter(new JugadorAdapter(this, R.layout.item_jugador, equipo.getJugadores()));
        listaJugadores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(EquipoActivity.this, JugadorActivity.class);
                // The position indexes the same list handed to JugadorAdapter, so the tapped row
                // and the player id match as long as the adapter shows that list in order.
                intent.putExtra("idJugador", equipo.getJugadores().get(position).getId_jugador());
                startActivity(intent);
            }
        });

        ListView listaPartidos = (ListView) findViewById(R.id.lista_partidos);
        listaPartidos.setAdapter(new CalendarioAdapterIndividual(this, R.layout.calendario_fila, equipo.getPartidos()));
        listaPartidos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both the id and the state of the match are passed on to the match screen.
                Partido partido = equipo.getPartidos().get(position);
                Intent intent = new Intent(EquipoActivity.this, PartidoActivity.class);
                intent.putExtra("id_partido", partido.getId_partido());
                intent.putExtra("estado", partido.getEstado());
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Any other item is left unhandled.
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics start and stop are paired with onStart and onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
