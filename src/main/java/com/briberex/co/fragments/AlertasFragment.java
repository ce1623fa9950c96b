/*
 * Shows teams grouped by competition in an expandable list, fetched as JSON over HTTP with Volley.
 * loadData queues a GET request. Its response listener rebuilds the competiciones order list and
 * the equipos map from the "equipos" array, then, if the fragment is still attached, loadUI hands
 * both to a new EquipoGroupAdapter. onCreateView starts the first load and shows a one-time guide
 * overlay, and onRefreshFragment reloads while visible. onStop cancels tagged requests and
 * onDestroy stops the queue, while fonts and config sit in static fields shared by all instances.
 */
package com.briberex.co.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.briberex.co.R;
import com.briberex.co.adapters.EquipoGroupAdapter;
import com.briberex.co.helpers.Utils;
import com.briberex.co.model.Config;
import com.briberex.co.model.Equipo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertasFragment extends RefreshableFragment {

    /**
     * Tag set on every request from loadData, so onStop can cancel them all with one cancelAll
     * call.
     */
    private static final String REQUEST_TAG = "alertas";
    private static Config config;
    /**
     * Static, so shared by every instance; each onCreate reloads both typefaces and overwrites
     * them.
     */
    private static Typeface fa, tfNormal;
    /**
     * Each instance's own view, from its onCreateView.
     */
    private View rootView;
    private static String url_imagenes;
    /**
     * Competition ids in the order they first appear in the response; each one becomes a group of
     * the list.
     */
    ArrayList<Integer> competiciones = new ArrayList<>();
    /**
     * Teams per competition id; together with competiciones it is replaced as a whole on each
     * successful response.
     */
    SparseArray<ArrayList<Equipo>> equipos = new SparseArray<>();
    private JsonObjectRequest jsObjRequest;
    /**
     * Created lazily by the first loadData of this instance and reused for later loads.
     */
    private RequestQueue mRequestQueue;

    /**
     * Only SUCCESS counts as available; any other status just produces a toast in onCreateView,
     * and loading goes on.
     */
    private boolean checkPlayServices() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        return status == ConnectionResult.SUCCESS;
    }

    final void hideConsejo() {
        rootView.findViewById(R.id.relative_guia).setVisibility(View.GONE);
    }

    private void loadData() {
        rootView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        jsObjRequest = new JsonObjectRequest(
                Request.Method.GET, "http://www.futbolalertas.example/auto/getJSonFutbol.php?app=briberex_co&zona=equipos", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // Fresh collections on each response, so a reload replaces the
                            // previous teams instead of adding to them.
                            competiciones = new ArrayList<>();
                            equipos = new SparseArray<>();

                            JSONArray arrayEquipos = response.getJSONArray("equipos");

                            for (int i = 0; i < arrayEquipos.length(); i++) {

                                JSONObject jsonObject = arrayEquipos.getJSONObject(i);

                                int id = jsonObject.getInt("id");
                                String nombre = jsonObject.getString("nombre");
                                String foto = jsonObject.getString("foto");
                                int competicion = jsonObject.getInt("competicion");

                                Equipo equipo = new Equipo(id, nombre, foto, competicion);

                                ArrayList<Equipo> eqps = equipos.get(competicion);

                                // A competition gets its list, and its place in competiciones,
                                // with its first team. For competicion values 5, 3, 5 the result
                                // is competiciones [5, 3] and equipos {3: [second], 5: [first,
                                // third]}.
                                if (eqps == null) {
                                    eqps = new ArrayList<>();

                                    competiciones.add(competicion);

                                }
                                eqps.add(equipo);
                                // append stores the list under its key; for a key already present
                                // it writes the same list back, so nothing is duplicated.
                                equipos.append(competicion, eqps);
                            }
                            // The response can arrive after the fragment is detached; loadUI needs
                            // the activity and rootView, so it runs only while attached.
                            if (isAdded()) loadUI();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("Footbup Colombia", "JSON Error: " + e.toString());
                            // A response missing "equipos" or one of the four fields lands here
                            // and gets the same toast as a network error.
                            Toast.makeText(getActivity(), getString(R.string.no_interent), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            // Any other failure is only logged; no toast is shown.
                            e.printStackTrace();
                            Log.e("Footbup Colombia", "JSON Error: " + e.toString());
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // The empty catch absorbs failures such as getString throwing once the fragment is
                // no longer attached.
                try {
                    rootView.findViewById(R.id.progress).setVisibility(View.GONE);
                    Log.e("Footbup Colombia", "Load data error: " + error.toString());
                    Toast.makeText(getActivity(), getString(R.string.no_interent), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }

            }
        }
        );
        jsObjRequest.setTag(REQUEST_TAG);
        // Adding json object request to the queue, made on the first load and stopped in onDestroy
        if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(getActivity());
        mRequestQueue.add(jsObjRequest);


    }

    public static AlertasFragment newInstance() {
        return new AlertasFragment();
    }

    private void showConsejo() {
        RelativeLayout rlGuia = (RelativeLayout) rootView.findViewById(R.id.relative_guia);
        // The empty listener makes the overlay clickable, so taps on it are taken by the overlay
        // instead of reaching the list beneath.
        rlGuia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        rlGuia.setVisibility(View.VISIBLE);

        TextView textMensaje = (TextView) rootView.findViewById(R.id.txt_mensajeConsejo);
        textMensaje.setTypeface(tfNormal);
        textMensaje.setText(R.string.guia_texto_alertas);

        TextView textFlecha = (TextView) rootView.findViewById(R.id.txt_flechaConsejo);
        // The arrow is a string drawn with the fa typeface, so it depends on onCreate having
        // loaded that font first.
        textFlecha.setTypeface(fa);
        textFlecha.setText(R.string.fa_arrow_left);

        TextView texCerrar = (TextView) rootView.findViewById(R.id.tex_cerrarConsejo);
        texCerrar.setTypeface(tfNormal);
        texCerrar.setText(R.string.cerrar_guia);
        // Only this close text hides the overlay; tapping elsewhere on it does nothing.
        texCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideConsejo();
            }
        });

    }

    /**
     * Builds a new adapter from the current collections on each call, and hides the progress bar
     * shown by loadData (the error listener hides it too).
     */
    public void loadUI() {

        ProgressBar mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        mProgressBar.setVisibility(View.GONE);

        ExpandableListView listView = (ExpandableListView) rootView.findViewById(R.id.list);
        EquipoGroupAdapter adapter = new EquipoGroupAdapter(getActivity(), competiciones, equipos);
        listView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Typefaces are read from the app's assets each time a fragment is created; showConsejo
        // needs them set before it runs.
        fa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Linearicons.ttf");
        tfNormal = Typeface.createFromAsset(getActivity().getAssets(), "fonts/campton_light.ttf");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_alertas, container, false);

        // Any exception in this block skips the remaining steps, such as the load or the guide,
        // but the inflated view is still returned.
        try {
            config = Utils.getConfig(getActivity());

            url_imagenes = config.getUrl_imagenes();

            if (!checkPlayServices()) {
                Toast.makeText(getActivity(), R.string.no_gcm, Toast.LENGTH_SHORT).show();
            }

            // rootView is already inflated at this point, which loadData needs for the progress
            // bar.
            if (isAdded()) loadData();

            // The first-run flag lives in the private preferences file named after the package
            // plus ".datos". It defaults to true, so the guide shows once, and commit writes false
            // synchronously before returning.
            SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName() + ".datos", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            if (prefs.getBoolean("firstTimeAlertas", true)) {
                showConsejo();
                editor.putBoolean("firstTimeAlertas", false);
                editor.commit();
            }
        } catch (Exception e) {
        }

        return rootView;
    }

    @Override
    public void onRefreshFragment() {

        // Reloads only when the fragment is attached and on screen, so hidden fragments do not
        // fetch.
        if (isAdded() && isVisible()) {
            loadData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mRequestQueue != null) {
            // Cancelled requests deliver neither listener, so no callback touches rootView after
            // the fragment stops; a later refresh queues new ones.
            mRequestQueue.cancelAll(REQUEST_TAG);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mRequestQueue != null) {
            // Stops the queue's dispatch threads; the queue is not recreated afterwards, since
            // mRequestQueue stays non-null.
            mRequestQueue.stop();
        }
    }


}
