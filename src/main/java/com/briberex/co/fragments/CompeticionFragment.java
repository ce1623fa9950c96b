/*
 * Shows one competition as swipeable tabs for rounds, standings, statistics, teams and transfers,
 * all built from JSON fetched with Volley. loadData asks for the competition summary and stores
 * the rounds, table and statistic indices, the statistic rows and the teams in static fields. It
 * then decides which tabs exist and builds a ViewPager and TabPageIndicator whose adapter creates
 * the nested tab fragments. Those fragments read that shared static state, and some send their own
 * tagged requests on the same static queue. The summary must therefore be parsed before any tab is
 * created, and this holds because the adapter is set only inside that response.
 */
package com.briberex.co.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.briberex.co.R;
import com.briberex.co.adapters.EquipoAdapter;
import com.briberex.co.helpers.CircleTransform;
import com.briberex.co.helpers.CustomTypefaceSpan;
import com.briberex.co.helpers.Utils;
import com.briberex.co.helpers.Views;
import com.briberex.co.model.Campo;
import com.briberex.co.model.Equipo;
import com.briberex.co.model.Fichaje;
import com.briberex.co.model.FilaEstadistica;
import com.briberex.co.model.IndiceClasificacion;
import com.briberex.co.model.Partido;
import com.briberex.co.views.EquipoActivity;
import com.briberex.co.views.PartidoActivity;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.TabPageIndicator;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the tab pager. Nearly all state is static, so it is shared by every instance and by the
 * nested tab fragments, and each newer view or response overwrites what an older one stored.
 */
public class CompeticionFragment extends RefreshableFragment {

    /**
     * Child manager of the current instance, saved in onCreateView so the response callback in
     * loadData can give it to the pager adapter and remove old tab fragments on a refresh.
     */
    static FragmentManager mChildFragmentManager;
    /**
     * Adapter of the pager most recently built by loadData.
     */
    static CompeticionFragmentAdapter adapter;

    /**
     * Volley tags. Each request is tagged with one of these so onStop or a newer request of the
     * same kind can cancel it through cancelAll.
     */
    private static final String REQUEST_DATA = "req_competicion";
    private static final String REQUEST_JORNADA = "req_jornada";
    private static final String REQUEST_CLASIFICACION = "req_clasificacion";
    private static final String REQUEST_FICHAJES = "req_fichajes";

    /**
     * Typefaces loaded in onCreate and read by every tab fragment when it builds its views, so
     * onCreate has to run before any tab is created.
     */
    static Typeface tfNormal, tfExtraBold, tfThin;
    private static Typeface tfBold;
    static Typeface tfNumeros;
    static Typeface fa;

    /**
     * Volley queue shared by this fragment and its tabs. It is created on first use and kept
     * afterwards.
     */
    static RequestQueue mRequestQueue;
    private static JsonObjectRequest jsObjRequestData;
    static JsonObjectRequest jsObjRequestJornada;
    static JsonObjectRequest jsObjRequestClasificacion;
    static JsonObjectRequest jsObjRequestFichajes;

    /**
     * Base URL for images, read from the app config in onCreateView. File names from the JSON are
     * appended to it without a separator, for example base plus escudo.
     */
    static String url_imagenes;

    /**
     * Display texts of every round, in response order. Position i stands for round i + 1, and
     * JornadaFragment uses the same numbering for its buttons.
     */
    static ArrayList<String> jornadas = new ArrayList<>();
    /**
     * Round buttons built by firstUIJornada, indexed like jornadas, so round n is at index n - 1.
     */
    static ArrayList<TextView> tvjornadas = new ArrayList<>();
    /**
     * Table selector buttons built by ClasificacionFragment, indexed like indicesClasificaciones.
     */
    static ArrayList<TextView> tvclasificaciones = new ArrayList<>();
    /**
     * Name and key pairs of the standings tables. Each key names the JSON object that holds that
     * table in the per-table response.
     */
    static ArrayList<IndiceClasificacion> indicesClasificaciones = new ArrayList<>();
    /**
     * Name and key pairs of the statistic lists. Position i matches key i in valoresEstadisticas.
     */
    static ArrayList<IndiceClasificacion> indicesEstadisticas = new ArrayList<>();
    /**
     * Rows of each statistic list, keyed by the list's position in indicesEstadisticas and not by
     * its JSON key.
     */
    static SparseArray<ArrayList<FilaEstadistica>> valoresEstadisticas = new SparseArray<>();
    /**
     * Teams of the competition, shown by EquiposFragment and used to find the team for a tapped
     * row.
     */
    static ArrayList<Equipo> equipos = new ArrayList<>();

    /**
     * View of the newest instance. The response callbacks and onRefreshFragment reach the spinner
     * and the container through this field.
     */
    static View rootView;

    /**
     * Title string resource ids of the tabs, in pager order. The adapter's page count, page type
     * and page title all come from this list, so a tab's position is its index here.
     */
    static ArrayList<Integer> CONTENT = new ArrayList<Integer>();

    /**
     * Competition id from the arguments. The tab fragments send it as the liga parameter and
     * EquiposFragment passes it on to the team screen.
     */
    static int competicion;

    /**
     * Current round number from the summary. It is 1-based: the first JornadaFragment opens this
     * round, and the auto-scroll reads tvjornadas at jornadaActual - 1.
     */
    static int jornadaActual;
    static TabPageIndicator indicator;
    static ViewPager pager;

    /**
     * Tab position to open first, read from the arguments.
     */
    private static int tab;

    /**
     * Pixel sizes of 15, 13 and 32 dp for the current screen density, set in onCreate. At density
     * 2.0, dp15 is 30 px.
     */
    static float dp15, dp13, dp32;

    //region Cargar datos a la vista
    private void loadData(int competicion, final int tab){
        // The spinner stays visible until the response or error callback hides it.
        rootView.findViewById(R.id.pg).setVisibility(View.VISIBLE);

        // Sends the short name of the default time zone in its standard-time form (the false
        // argument ignores daylight saving), encoded by Utils.codificar, together with the device
        // language code.
        String tz = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        tz = Utils.codificar(tz);
        String lenguaje = Locale.getDefault().getLanguage();
        jsObjRequestData = new JsonObjectRequest(Request.Method.GET, "http://www.datos-futbol.example/auto/getJSonFutbol.php?app=briberex_co&zona=competicion" + "&liga=" + competicion + "&gtm=" + tz + "&lang=" + lenguaje, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // The response can arrive after the fragment has been removed. Without this check,
                // getActivity() and getResources() below would be used on a detached fragment.
                if (isAdded()){
                    JSONObject jsonObject;
                    JSONArray jsonArray;

                    try {
                        rootView.findViewById(R.id.pg).setVisibility(View.GONE);

                        // Any missing key throws a JSONException, which skips the rest of the
                        // parsing and ends in the error toast below.
                        int tieneClasificaciones = response.getInt("tiene_clasificaciones");
                        int tieneEstadisticas = response.getInt("tiene_estadisticas");
                        int tieneFichajes = response.getInt("tiene_fichajes");

                        // Fixed tab order: the round tab first, then standings and statistics when
                        // their flags are 1, then teams, then transfers when flagged. With flags
                        // 1, 0, 1 the list is round, standings, teams, transfers, so the position
                        // tab = 2 opens teams.
                        CONTENT = new ArrayList<Integer>();
                        CONTENT.add(R.string.tab_jornada);
                        if (tieneClasificaciones == 1){
                            CONTENT.add(R.string.tab_clasificacion);
                        }
                        if (tieneEstadisticas == 1){
                            CONTENT.add(R.string.tab_estadisticas);
                        }
                        CONTENT.add(R.string.tab_equipos);
                        if (tieneFichajes == 1){
                            CONTENT.add(R.string.tab_fichajes);
                        }

                        // Read before the adapter is built, because the adapter gives this value
                        // to the first JornadaFragment.
                        jornadaActual = response.getInt("jornada_actual");

                        // Rellenar jornadas.
                        jornadas = new ArrayList<>();
                        // Each element only has to contain jornada_txt. The list's order defines
                        // the round numbers used everywhere else.
                        jsonArray = response.getJSONArray("jornadas");
                        for(int i = 0; i < jsonArray.length(); i++){
                            jsonObject = jsonArray.getJSONObject(i);
                            String jornada = jsonObject.getString("jornada_txt");
                            jornadas.add(jornada);
                        }

                        // Rellenar índices de clasificaciones.
                        indicesClasificaciones = new ArrayList<>();
                        // Cleared on every response even without standings, so
                        // ClasificacionFragment's size check sees an empty list when a competition
                        // has no tables.
                        if (tieneClasificaciones == 1){
                            jsonArray = response.getJSONArray("indices_extra_clasificaciones");
                            for(int i = 0; i < jsonArray.length(); i++){
                                jsonObject = jsonArray.getJSONObject(i);

                                String nombre = jsonObject.getString("nombre");
                                String indice = jsonObject.getString("indice");

                                IndiceClasificacion clasificacion = new IndiceClasificacion(nombre, indice);
                                indicesClasificaciones.add(clasificacion);

                            }
                        }

                        // Rellenar índices de estadísticas.
                        if (tieneEstadisticas == 1){
                            // The statistic index list and the row map are rebuilt only when the
                            // flag is 1; when it is not, both keep what an earlier response
                            // stored.
                            indicesEstadisticas = new ArrayList<>();
                            jsonArray = response.getJSONArray("indices_extra_estadisticas");
                            for(int i = 0; i < jsonArray.length(); i++){
                                jsonObject = jsonArray.getJSONObject(i);

                                String nombre = jsonObject.getString("nombre");
                                String indice = jsonObject.getString("indice");

                                IndiceClasificacion clasificacion = new IndiceClasificacion(nombre, indice);
                                indicesEstadisticas.add(clasificacion);
                            }

                            // For each index, the object named by its key is read from this same
                            // response and its valores array is taken. Index key "x" at position 0
                            // becomes the rows stored under key 0.
                            valoresEstadisticas = new SparseArray<>();
                            for (int i = 0; i < indicesEstadisticas.size(); i++){
                                IndiceClasificacion clasificacion = indicesEstadisticas.get(i);
                                ArrayList<FilaEstadistica> filaEstadisticas = new ArrayList<>();
                                jsonArray = response.getJSONObject(clasificacion.getIndice()).getJSONArray("valores");
                                for (int j = 0; j < jsonArray.length(); j++){
                                    jsonObject = jsonArray.getJSONObject(j);

                                    String foto = jsonObject.getString("foto");
                                    String titulo = jsonObject.getString("titulo");
                                    // descripcion is optional: when it is missing the row keeps
                                    // the empty string, and EstadisticasFragment then centres the
                                    // title alone.
                                    String descripcion = "";
                                    try{
                                        descripcion = jsonObject.getString("descripcion");
                                    }catch (JSONException ex){}
                                    String valor = jsonObject.getString("valor");

                                    FilaEstadistica fila = new FilaEstadistica(foto, titulo, descripcion, valor);
                                    filaEstadisticas.add(fila);
                                }
                                // The position i is used as the key instead of the JSON key, which
                                // keeps loadUIEstadisticas' loop over indicesEstadisticas in step
                                // with these rows.
                                valoresEstadisticas.append(i, filaEstadisticas);
                            }
                        }

                        // Rellenar equipos.
                        jsonArray = response.getJSONArray("equipos");
                        // Each team needs id and nombre; escudo is optional and is left unset when
                        // it is missing.
                        equipos = new ArrayList<>();
                        for(int i = 0; i < jsonArray.length(); i++){
                            jsonObject = jsonArray.getJSONObject(i);

                            int id = jsonObject.getInt("id");
                            String nombre = jsonObject.getString("nombre");
                            Equipo equipo = new Equipo(id, nombre);
                            try {
                                equipo.setBandera(jsonObject.getString("escudo"));
                            }catch (JSONException ex){}

                            equipos.add(equipo);
                        }

                        //ViewPager y TabPageIndicator
                        pager = new ViewPager(getActivity());
                        // The indicator and pager are created in code, so they get generated ids.
                        // The pager needs its id for FragmentPagerAdapter, and the indicator needs
                        // its id for the BELOW rule further down.
                        pager.setId(Utils.generateViewId());
                        adapter = new CompeticionFragmentAdapter(CompeticionFragment.this, mChildFragmentManager);
                        pager.setAdapter(adapter);
                        // A limit of 4 pages on each side means that with at most five tabs every
                        // tab fragment stays created after first use instead of being destroyed
                        // while off screen.
                        pager.setOffscreenPageLimit(4);

                        // setViewPager reads the adapter's titles and count, so it must come after
                        // pager.setAdapter.
                        indicator = new TabPageIndicator(getActivity());
                        indicator.setBackgroundColor(getResources().getColor(R.color.gris_osc));
                        indicator.setId(Utils.generateViewId());
                        indicator.setViewPager(pager);

                        RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.contenidoPrincipal);
                        // On a refresh the previous indicator and pager, and the tab fragments of
                        // that pager, are removed before the new ones are added.
                        rl.removeAllViews();
                        // commitNow removes the old tab fragments synchronously, so they are gone
                        // before the new pager is attached and starts adding its own fragments.
                        if (mChildFragmentManager.getFragments() != null) {
                            FragmentTransaction ft = mChildFragmentManager.beginTransaction();
                            for (Fragment f : mChildFragmentManager.getFragments()) if (f != null) ft.remove(f);
                            ft.commitNow();
                        }

                        RelativeLayout.LayoutParams paramsViewPager = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        // Puts the pager under the indicator. The rule uses the indicator id set
                        // above.
                        paramsViewPager.addRule(RelativeLayout.BELOW, indicator.getId());

                        RelativeLayout.LayoutParams paramsIndicator = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                        rl.addView(indicator, paramsIndicator);
                        rl.addView(pager, paramsViewPager);

                        // Opens the tab requested in the arguments or kept by onRefreshFragment. A
                        // position past the last tab is clamped by ViewPager.
                        pager.setCurrentItem(tab);

                    } catch (JSONException e) {
                        // A parse error shows the load error toast. Any other exception below is
                        // only logged.
                        e.printStackTrace();
                        Log.e("Footbup Colombia", "JSON Error: " + e.toString());
                        Toast.makeText(getActivity(), getString(R.string.load_error), Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        Log.e("Footbup Colombia", "JSON Error: " + e.toString());
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The whole block is wrapped so that a callback arriving after the fragment is
                // detached cannot crash on getActivity() or getString().
                try {
                    rootView.findViewById(R.id.pg).setVisibility(View.GONE);
                    Log.e("Footbup Colombia", "Load data error: " + error.toString());
                    Toast.makeText(getActivity(), getString(R.string.load_error), Toast.LENGTH_SHORT).show();
                }catch (Exception ex){}
            }
        });
        // Tagged so onStop can cancel it with cancelAll.
        jsObjRequestData.setTag(REQUEST_DATA);
        mRequestQueue.add(jsObjRequestData);
    }

    /**
     * The values travel in the arguments Bundle, so they are still there when the system recreates
     * the fragment. onCreateView reads them back.
     */
    public static CompeticionFragment newInstance(int competicion, int tab){
        CompeticionFragment competicionFragment = new CompeticionFragment();
        Bundle args = new Bundle();
        args.putInt("competicion", competicion);
        args.putInt("tab", tab);
        competicionFragment.setArguments(args);
        return competicionFragment;
    }

    /**
     * Opens the match screen with the match id and its state as extras. Both the round list and
     * other callers pass in their own Activity.
     */
    public static void goPartido (Activity activity, Partido partido){
        Intent i = new Intent(activity, PartidoActivity.class);
        i.putExtra("id_partido", partido.getId_partido());
        i.putExtra("estado", partido.getEstado());
        activity.startActivity(i);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * The fonts are loaded again on every onCreate and replace the static ones, and the dp sizes
     * are recomputed for the current display metrics.
     */
    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);

        // Fuentes
        tfNormal = Typeface.createFromAsset(getActivity().getAssets(), "fonts/campton_light.ttf");
        // The font files are read from the app assets; a missing file makes createFromAsset throw,
        // and onCreate fails with it.
        tfBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/campton_bold.ttf");
        tfExtraBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/campton_extra_bold.ttf");
        tfThin = Typeface.createFromAsset(getActivity().getAssets(), "fonts/campton_thin.ttf");
        fa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Linearicons.ttf");
        tfNumeros = Typeface.createFromAsset(getActivity().getAssets(), "fonts/NOVECENTOWIDE-MEDIUM.ttf");

        // applyDimension multiplies by the display density, for example 13 dp at density 3.0 gives
        // 39 px.
        dp15 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        dp13 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics());
        dp32 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());

        // Request queue, one for the competition screen and its tabs, made once and kept.
        if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout has to contain pg and contenidoPrincipal, which loadData looks up through the
        // static rootView.
        rootView = inflater.inflate(R.layout.fragment_competicion, container, false);
        // If the config cannot be read, url_imagenes keeps its earlier value, or null on first
        // use, and image URLs are built from that.
        try {
            url_imagenes = Utils.getConfig(getActivity()).getUrl_imagenes();
        }catch (IOException ioEx){}

        // Guards the use of getArguments and getChildFragmentManager, which loadData relies on
        // through the static fields set here.
        if (isAdded()) {

            // Stored statically so the response callback in loadData can reach it.
            mChildFragmentManager = getChildFragmentManager();
            competicion = getArguments().getInt("competicion");
            tab = getArguments().getInt("tab");

            // Cargar datos de la competición.
            loadData(competicion, tab);
        }

        return rootView;
    }


    /**
     * After detaching, the support Fragment's private child manager field is set to null through
     * reflection. If the field does not exist under that name in the library in use, the
     * NoSuchFieldException is rethrown as a RuntimeException.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        // Limpiar por reflexión el mChildFragmentManager del Fragment.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }


    // Refrescar el fragment (si está visible en pantalla).
    @Override
    public void onRefreshFragment(){
        // pager is null until the first summary response has built it, so a refresh before then
        // does nothing.
        if (pager != null){
            if (isAdded() && isVisible()) {
                // Reloads everything and passes the pager's current position so the same tab is
                // shown again. If a flag changed and the tab list shifted, the same position may
                // now hold a different tab.
                loadData(competicion, pager.getCurrentItem());
            }
        }
    }

    /**
     * Cancels the summary, round and standings requests by tag. The transfers request is not
     * cancelled here.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(mRequestQueue!=null) {
            // The tab fragments send their requests on this same queue.
            mRequestQueue.cancelAll(REQUEST_DATA);
            mRequestQueue.cancelAll(REQUEST_JORNADA);
            mRequestQueue.cancelAll(REQUEST_CLASIFICACION);
        }
    }
    //endregion

    //region Pestañas
    static class CompeticionFragmentAdapter extends FragmentPagerAdapter{

        /**
         * Host fragment, kept to resolve title strings and the Activity for the typeface span.
         */
        final CompeticionFragment fragment;

        public CompeticionFragmentAdapter(CompeticionFragment fragment, FragmentManager fm) {
            super(fm);
            this.fragment = fragment;
        }

        @Override
        public int getCount() {
            // The count comes from the static CONTENT list, which loadData replaces before it
            // makes a new adapter.
            return CONTENT.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Maps the resource id at this position to a tab fragment. Any id not matched below,
            // in practice tab_equipos, gets the teams tab. Rounds open at jornadaActual and
            // standings at table 0.
            if (CONTENT.get(position) == R.string.tab_jornada){
                return JornadaFragment.newInstance(jornadaActual);
            }
            else if (CONTENT.get(position) == R.string.tab_clasificacion){
                return ClasificacionFragment.newInstance(0);
            }
            else if (CONTENT.get(position) == R.string.tab_estadisticas){
                return EstadisticasFragment.newInstance();
            }
            else if (CONTENT.get(position) == R.string.tab_fichajes){
                return FichajesFragment.newInstance();
            }
            else{
                return EquiposFragment.newInstance();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The whole title text gets a span that uses the icon font fa at size 24 through
            // CustomTypefaceSpan.
            SpannableString ss = new SpannableString(fragment.getString(CONTENT.get(position)));
            ss.setSpan(new CustomTypefaceSpan(fragment.getActivity(), "", fa, 24), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return ss;
        }
    }
    //endregion

    //region Jornada
    public static class JornadaFragment extends Fragment {

        /**
         * Scroll view of the round buttons, shared so that loadUIJornada's delayed scroll and the
         * arrow clicks can reach it.
         */
        static HorizontalScrollView horizontalScrollview;

        /**
         * Selected round number, 1-based. It starts at the argument and changes when a round
         * button is tapped.
         */
        int jornada;
        private static View rootView;

        /**
         * Matches of the loaded round grouped by day. The key is the epoch milliseconds of the
         * day's midnight, and because LongSparseArray keeps its keys sorted, iterating by index
         * gives the days in date order.
         */
        LongSparseArray<ArrayList<Partido>> partidos = new LongSparseArray<>();
        TextView siguiente;

        /**
         * True until the first round has been drawn, so the automatic scroll to the current round
         * runs once for each fragment instance.
         */
        private boolean firstLoad = true;

        /**
         * Clears the old matches, then requests one round of this competition. On success the
         * matches are grouped by day and loadUIJornada draws them.
         */
        final void loadDataJornada(int jornada){
            // Old content is cleared and the spinner shown before the request, so results of the
            // previously chosen round do not stay on screen.
            rootView.findViewById(R.id.pg).setVisibility(View.VISIBLE);
            ((LinearLayout)rootView.findViewById(R.id.contenidoPrincipal)).removeAllViews();

            // Same time zone parameter as the summary request, but without the language.
            String tz = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
            tz = Utils.codificar(tz);
            jsObjRequestJornada = new JsonObjectRequest(Request.Method.GET, "http://www.datos-futbol.example/auto/getJSonFutbol.php?app=briberex_co&zona=competicion"  + "&liga=" + competicion + "&jornada=" + jornada + "&gtm=" + tz, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    JSONObject jsonObject;
                    JSONArray jsonArray;

                    try {

                        // A new map for each response, so matches from an earlier round do not
                        // stay in the grouping.
                        partidos = new LongSparseArray<>();

                        jsonArray = response.getJSONArray("partidos");
                        for(int i = 0; i < jsonArray.length(); i++){

                            jsonObject = jsonArray.getJSONObject(i);

                            int id_partido = jsonObject.getInt("id_partido");
                            String escudoLocal = jsonObject.getString("escudo_local");
                            String escudoVisitante = jsonObject.getString("escudo_visitante");
                            String local = jsonObject.getString("local");
                            String visitante = jsonObject.getString("visitante");
                            String resultado = jsonObject.getString("resultado");
                            String fecha = jsonObject.getString("fecha");
                            String hora = jsonObject.getString("hora");
                            String estado = jsonObject.getString("estado");

                            // The second constructor argument is fixed to 0 for every match built
                            // from this response.
                            Partido partido = new Partido(id_partido, 0, local, visitante, resultado, fecha, hora, estado, escudoLocal, escudoVisitante);

                            // canales is optional and falls back to the empty string.
                            String canalesTV = "";
                            try{
                                canalesTV = jsonObject.getString("canales");
                            }catch (JSONException ex){}
                            partido.setCanalesTV(canalesTV);

                            // The date is parsed as yyyy-MM-dd in the default time zone, giving
                            // local midnight, so every match of one date shares one key. If the
                            // parse fails, the current time is used as the key instead.
                            Long timestamp = new Date().getTime();
                            try{
                                timestamp = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(fecha).getTime();
                            }catch (Exception ex){}

                            // Get or create the day's list and add the match. append then puts the
                            // same list back under its key, replacing the earlier entry when the
                            // key is already present.
                            ArrayList<Partido> partidosDeUnDia = partidos.get(timestamp);
                            if (partidosDeUnDia == null){
                                partidosDeUnDia = new ArrayList<>();
                            }
                            partidosDeUnDia.add(partido);
                            partidos.append(timestamp, partidosDeUnDia);

                        }

                        // Drawing only happens while attached, because loadUIJornada uses
                        // getActivity() and resources.
                        if (isAdded()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadUIJornada();
                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("Footbup Colombia", "JSON Error: " + e.toString());
                        Toast.makeText(getActivity(), getString(R.string.load_error), Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        Log.e("Footbup Colombia", "JSON Error: " + e.toString());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        rootView.findViewById(R.id.pg).setVisibility(View.GONE);
                        Log.e("Footbup Colombia", "Load data error: " + error.toString());
                        Toast.makeText(getActivity(), getString(R.string.load_error), Toast.LENGTH_SHORT).show();
                    }catch (Exception ex){}
                }
            });
            // Tagged so onStop and the next round selection can cancel it.
            jsObjRequestJornada.setTag(REQUEST_JORNADA);
            // The shared queue from onCreate. A round chosen before the previous one has answered
            // cancels that request, so its late response is not shown with the new round.
            if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(getActivity());
            mRequestQueue.cancelAll(REQUEST_JORNADA);
            mRequestQueue.add(jsObjRequestJornada);
        }

        /**
         * Hides the spinner and adds a header and a box of match rows for each day in key order.
         * Tapping a row opens the match screen. On the first draw it also scrolls the round bar
         * toward the current round.
         */
        final void loadUIJornada(){
            rootView.findViewById(R.id.pg).setVisibility(View.GONE);
            LinearLayout contenidoPrincipal = (LinearLayout) rootView.findViewById(R.id.contenidoPrincipal);
            for (int i = 0; i < partidos.size(); i++){

                ArrayList<Partido> listaPartidos = partidos.valueAt(i);
                Long timestamp = partidos.keyAt(i);

                // SimpleDateFormat is created for each day and formats with the default locale, so
                // weekday and month names follow the device language.
                Date fecha = new Date(timestamp);

                SimpleDateFormat formatoDia = new SimpleDateFormat("EEEE', 'd' 'MMMM", Locale.getDefault());

                String dia;
                String fechaCompleta;
                // Today, tomorrow and yesterday are found by comparing local dates with Joda-Time.
                // These days get a word as the title and the full weekday, day and month as the
                // second line. Any other day gets the capitalised weekday and a separate day and
                // month.
                if (new DateTime(fecha).toLocalDate().equals(new DateTime().toLocalDate())){
                    dia = getString(R.string.hoy);
                    fechaCompleta = formatoDia.format(fecha);
                }else if (new DateTime(fecha).toLocalDate().equals(new DateTime().toLocalDate().plusDays(1))){
                    dia = getString(R.string.manana);
                    fechaCompleta = formatoDia.format(fecha);
                }else if (new DateTime(fecha).toLocalDate().equals(new DateTime().toLocalDate().minusDays(1))){
                    dia = getString(R.string.ayer);
                    fechaCompleta = formatoDia.format(fecha);
                }else{
                    dia = Utils.capitalize(new SimpleDateFormat("EEEE", Locale.getDefault()).format(fecha));
                    fechaCompleta = new SimpleDateFormat("d' 'MMMM", Locale.getDefault()).format(fecha);
                }

                RelativeLayout separador = Views.generarCabeceraDia(getActivity(), tfExtraBold, tfThin, dia, fechaCompleta);
                // The header is tagged with its day key.
                separador.setTag(timestamp);
                contenidoPrincipal.addView(separador);

                LinearLayout.LayoutParams paramsPartido = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // 15 dp bottom margin after each day's box of matches.
                paramsPartido.setMargins(0, 0, 0, (int) dp15);
                LinearLayout container = new LinearLayout(getActivity());
                container.setLayoutParams(paramsPartido);
                container.setOrientation(LinearLayout.VERTICAL);
                container.setBackgroundColor(getResources().getColor(R.color.blanco_tres));

                // isLast is true only for the last match of a day, and it is passed on to
                // Views.generarFilaPartido.
                for (int j = 0; j < listaPartidos.size(); j++){
                    // final so the click listener captures this match and not the loop variable.
                    final Partido partido = listaPartidos.get(j);
                    boolean isLast = false;
                    if (j + 1 == listaPartidos.size()){
                        isLast = true;
                    }

                    RelativeLayout filaPartido = Views.generarFilaPartido(getActivity(), tfNormal, tfNumeros, partido, isLast, url_imagenes);

                    filaPartido.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goPartido(getActivity(), partido);
                        }
                    });

                    container.addView(filaPartido);
                }
                contenidoPrincipal.addView(container);
            }

            // The scroll is posted 100 ms later so the buttons have had a chance to be laid out;
            // before layout their getLeft and getWidth are 0. Any exception, including an index
            // outside tvjornadas, is swallowed.
            if (firstLoad){
                firstLoad = false;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            int ancho_pantalla;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
                                Display display = getActivity().getWindowManager().getDefaultDisplay();
                                Point size = new Point();
                                display.getSize(size);
                                ancho_pantalla = size.x;
                            }else{
                                ancho_pantalla = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                            }

                            // Uses the competition's current round and not this fragment's
                            // selected round.
                            TextView tvJornadaActual = tvjornadas.get(jornadaActual - 1);
                            int izquierdaJornadaActual = tvJornadaActual.getLeft();
                            // Centre of the width left after subtracting the two arrow buttons.
                            // With a 720 px screen and 60 px arrows it is (720 - 120) / 2 = 300.
                            int centroJornadaActual = (ancho_pantalla - (siguiente.getWidth() * 2)) / 2;

                            // Left edge the button should have on screen to be centred. An 80 px
                            // button gives 300 - 40 = 260. If its real left is 900, the view
                            // scrolls to 900 - 260 = 640; buttons already left of 260 cause no
                            // scroll.
                            int posicion = centroJornadaActual - (tvJornadaActual.getWidth() / 2);

                            if (posicion < izquierdaJornadaActual){
                                horizontalScrollview.smoothScrollTo(izquierdaJornadaActual - posicion, 0);
                            }

                        } catch (Exception ex){}
                    }
                }, 100);
            }
        }

        /**
         * Builds one button per round in the scroll bar and wires the previous and next arrows. It
         * reads the static jornadas, so the summary response must have filled them first.
         */
        private void firstUIJornada(){
            LinearLayout contenidoPrincipal = (LinearLayout) rootView.findViewById(R.id.listaJornadas);
            // The static list is replaced, so the click handlers, which index tvjornadas, act on
            // the buttons of the newest JornadaFragment.
            tvjornadas = new ArrayList<>();

            for (int i = 0; i < jornadas.size(); i++){
                LinearLayout.LayoutParams paramsTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView textView = new TextView(getActivity());
                // Horizontal padding of 15 dp and vertical padding of 10 dp (15 / 1.5).
                textView.setPadding((int) dp15, (int) (dp15 / 1.5f), (int) dp15, (int) (dp15 / 1.5f));

                textView.setText(jornadas.get(i));
                // The tag holds the 0-based position, which the click handler turns into a round
                // number.
                textView.setTag(i);
                textView.setTypeface(tfNormal);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

                // The selected round's button (index jornada - 1) gets fondo_fila_partidos with
                // blanco_dos text, and every other button gets fondo_fila_partidos_selected with
                // gris_oscur text. The click handler swaps the same two styles.
                if (i == (jornada - 1)){
                    textView.setBackgroundResource(R.drawable.fondo_fila_partidos);
                    textView.setTextColor(getResources().getColor(R.color.blanco_dos));
                }else{
                    textView.setBackgroundResource(R.drawable.fondo_fila_partidos_selected);
                    textView.setTextColor(getResources().getColor(R.color.gris_oscur));
                }

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // First resets the style of the button that was selected until now.
                        tvjornadas.get(jornada -1).setBackgroundResource(R.drawable.fondo_fila_partidos_selected);
                        tvjornadas.get(jornada -1).setTextColor(getResources().getColor(R.color.gris_oscur));

                        // The tag is 0-based and jornada is 1-based: tapping the third button (tag
                        // 2) loads round 3 and highlights tvjornadas index 2.
                        jornada = (int) v.getTag();
                        jornada++;

                        // Clears the old matches and starts the request. The highlight below is
                        // set at once, without waiting for the response.
                        loadDataJornada(jornada);

                        tvjornadas.get(jornada -1).setTextColor(getResources().getColor(R.color.blanco_dos));
                        tvjornadas.get(jornada -1).setBackgroundResource(R.drawable.fondo_fila_partidos);
                    }
                });

                contenidoPrincipal.addView(textView, paramsTextView);
                tvjornadas.add(textView);
            }

            // Ancho de pantalla.
            final int ancho_pantalla;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                ancho_pantalla = size.x;
            }else{
                ancho_pantalla = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            }

            // Asignar el evento onClick a los botones siguiente y anterior.
            siguiente = (TextView) rootView.findViewById(R.id.siguiente);
            // Arrow glyphs come from the icon font fa.
            siguiente.setTypeface(fa);

            siguiente.setText(R.string.siguiente_icono);
            siguiente.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves right by 320 px while that stays under maximo = content width minus
                    // screen width. Otherwise the target is maximo + 320, for example scroll 500,
                    // content 1400 and screen 720 give maximo 680 and target 1000.
                    int currentPosition = horizontalScrollview.getScrollX();
                    int posicion;

                    // Comprobar si se ha alcanzado el final.
                    int tamanioScroll = horizontalScrollview.getChildAt(0).getMeasuredWidth();
                    // Uses the full screen width as the visible width, not the screen minus the
                    // arrows.
                    int maximo = tamanioScroll - ancho_pantalla;

                    if (currentPosition + 320 < maximo){
                        posicion = currentPosition + 320;
                    }else{
                        posicion = maximo + 320;
                    }

                    horizontalScrollview.smoothScrollTo(posicion, 0);
                }
            });

            TextView anterior = (TextView) rootView.findViewById(R.id.anterior);

            anterior.setTypeface(fa);
            anterior.setText(R.string.anterior_icono);
            anterior.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int currentPosition = horizontalScrollview.getScrollX();
                    int posicion;

                    // Moves left by 320 px, or back to 0 when the scroll is 320 px or less: 500
                    // goes to 180, 200 goes to 0.
                    if (currentPosition > 320){
                        posicion = currentPosition - 320;
                    }else{
                        posicion = 0;
                    }

                    horizontalScrollview.smoothScrollTo(posicion, 0);
                }
            });
        }

        /**
         * The round number travels in the arguments and is read back in onCreateView.
         */
        public static JornadaFragment newInstance(int jornada){
            JornadaFragment jornadaFragment = new JornadaFragment();
            Bundle args = new Bundle();
            args.putInt("jornada", jornada);
            jornadaFragment.setArguments(args);
            return jornadaFragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            rootView = inflater.inflate(R.layout.fragment_jornada, container, false);

            // Stored statically, so the arrow handlers and the delayed scroll reach the scroll
            // view of the newest JornadaFragment.
            horizontalScrollview = (HorizontalScrollView) rootView.findViewById(R.id.horizontalScrollview);

            // The listener removes itself on the first global layout pass and does nothing else.
            // Before Jelly Bean it uses the older method name.
            horizontalScrollview.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                horizontalScrollview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                horizontalScrollview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
            jornada = getArguments().getInt("jornada");
            firstUIJornada();
            // The buttons are built first, so the highlight for the argument round is shown while
            // its matches load.
            loadDataJornada(jornada);

            return rootView;
        }
    }
    //endregion

    //region Clasificaciones
    public static class ClasificacionFragment extends Fragment {
        /**
         * Shared view; the response callback and the selector buttons use the newest one.
         */
        static View rootView;
        /**
         * Position of the shown table in indicesClasificaciones, 0-based.
         */
        int num_clasificacion;

        /**
         * Columns of the current table in response order, including a color column that gets no
         * cell of its own.
         */
        ArrayList<Campo> campos = new ArrayList<>();

        /**
         * Clears the table, then requests the table at this position in indicesClasificaciones.
         * With no tables nothing is requested and the spinner stays visible. The index must be
         * within that list.
         */
        final void loadDataClasificacion(int num_clasificacion){
            rootView.findViewById(R.id.pg).setVisibility(View.VISIBLE);
            ((TableLayout) rootView.findViewById(R.id.tablaClasificacion)).removeAllViews();

            String tz = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
            tz = Utils.codificar(tz);
            if (indicesClasificaciones.size() > 0){
                // The key sent as indice is also the name of the response object that holds this
                // table.
                final String indice = indicesClasificaciones.get(num_clasificacion).getIndice();
                jsObjRequestClasificacion = new JsonObjectRequest(Request.Method.GET, "http://www.datos-futbol.example/auto/getJSonFutbol.php?app=briberex_co&zona=competicion" + "&liga=" + competicion + "&indice=" + indice + "&gtm=" + tz, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONObject jsonObject;
                        JSONArray jsonArray;

                        JSONObject valoresObject;
                        JSONArray valores;

                        try {

                            // 10 dp in pixels, used as row padding and, halved, as cell padding.
                            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                            String url_imagenes = Utils.getConfig(getActivity()).getUrl_imagenes();

                            rootView.findViewById(R.id.pg).setVisibility(View.GONE);
                            TableLayout tl = (TableLayout) rootView.findViewById(R.id.tablaClasificacion);
                            // Header row; each column except color gets a TextView here.
                            TableRow row = new TableRow(getActivity());
                            row.setBackgroundResource(R.drawable.bg_area_clasificacion);

                            // Crear cabeceras
                            campos = new ArrayList<>();
                            // Expects an object named by the table key with a campos array, which
                            // defines the columns, and a valores array, which holds the rows.
                            valoresObject = response.getJSONObject(indice);
                            jsonArray = valoresObject.getJSONArray("campos");

                            // Column 0 is not stretchable and every later column position is
                            // stretchable, counted by position in campos.
                            for (int i = 0; i < jsonArray.length(); i++){
                                if  (i == 0){
                                    tl.setColumnStretchable(i, false);
                                }else {
                                    tl.setColumnStretchable(i, true);
                                }

                                jsonObject = jsonArray.getJSONObject(i);
                                int index = jsonObject.getInt("indice");
                                String nombre = jsonObject.getString("nombre");

                                // A color column adds no header cell but is still added to campos,
                                // so each row reads its value and uses it for the position circle.
                                if (!nombre.equalsIgnoreCase("color")){
                                    TextView tv = new TextView(getActivity());

                                    // Texto de la cabecera; el nombre original se conserva para el Campo.
                                    String texto = nombre;
                                    // The header text is translated for the known short names,
                                    // photo and crest columns get an empty header, and unknown
                                    // names are shown as sent. The match ignores case except where
                                    // the code compares whole strings.
                                    if (nombre.equalsIgnoreCase("foto") || nombre.equalsIgnoreCase("escudo")){
                                        texto = "";
                                    }else if (nombre.equalsIgnoreCase("equipo")) {
                                        texto = getString(R.string.equipo);
                                    }else if (nombre.equalsIgnoreCase("pj")) {
                                        texto = getString(R.string.partidos_jugados_corto);
                                    }else if (nombre.equalsIgnoreCase("Pts.")) {
                                        texto = getString(R.string.puntos_corto);
                                    }else if (nombre.equalsIgnoreCase("pg")) {
                                        texto = getString(R.string.ganados_corto);
                                    }else if (nombre.equalsIgnoreCase("pe")) {
                                        texto = getString(R.string.empatados_corto);
                                    }else if (nombre.equalsIgnoreCase("pp")) {
                                        texto = getString(R.string.perdidos_corto);
                                    }else if (nombre.equalsIgnoreCase("af")) {
                                        texto = getString(R.string.goles_a_favor_corto);
                                    }else if (nombre.equalsIgnoreCase("ec")) {
                                        texto = getString(R.string.goles_en_contra_corto);
                                    }else if (nombre.equalsIgnoreCase("dg")) {
                                        texto = getString(R.string.diferencia_goles_corto);
                                    }

                                    tv.setPadding(padding / 2, (int) dp15, padding / 2, (int) dp15);
                                    tv.setTypeface(tfNormal);
                                    tv.setTextColor(Color.parseColor("#666666"));
                                    tv.setText(texto);
                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                                    tv.setSingleLine();

                                    // Only the team header is left-aligned; every other header is
                                    // centred.
                                    if (!nombre.equalsIgnoreCase("equipo")) {
                                        tv.setGravity(Gravity.CENTER);
                                    }

                                    row.addView(tv);
                                }

                                // Every column, color included, gets a Campo so that rows can be
                                // read field by field.
                                Campo campo = new Campo(index, nombre);
                                campos.add(campo);
                            }
                            tl.addView(row);

                            // Rellenar los datos.
                            valores = valoresObject.getJSONArray("valores");
                            // Rows alternate between white for even positions and #f2f2f2 for odd
                            // ones.
                            for (int i = 0; i < valores.length(); i++) {
                                TableRow fila = new TableRow(getActivity());

                                if (i % 2 == 0) {
                                    fila.setBackgroundColor(Color.parseColor("#ffffff"));
                                } else {
                                    fila.setBackgroundColor(Color.parseColor("#f2f2f2"));
                                }

                                fila.setPadding(0, padding, 0, padding);

                                jsonObject = valores.getJSONObject(i);

                                // Default position colour; a color field earlier in campos order
                                // replaces it before the position cell is built.
                                String color = "gris";

                                for (int j = 0; j < campos.size(); j++) {
                                    Campo campo = campos.get(j);
                                    // Each row is an object whose keys are the column numbers as
                                    // strings, so a column with indice 3 reads key "3". A missing
                                    // key throws and stops the whole table.
                                    String valor = jsonObject.getString("" + campo.getIndice());

                                    // Photo and crest values are file names loaded into a 26 dp
                                    // square image with Picasso, from url_imagenes plus the value.
                                    if (campo.getNombre().equalsIgnoreCase("foto") || campo.getNombre().equalsIgnoreCase("escudo")) {
                                        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                                        params.gravity = Gravity.CENTER_VERTICAL;

                                        ImageView imageView = new ImageView(getActivity());

                                        Picasso.with(getActivity())
                                                .load(url_imagenes + valor)
                                                .resize((int)dp13 * 2, (int)dp13 * 2)
                                                .into(imageView);

                                        fila.addView(imageView, params);
                                    } else if (campo.getNombre().equalsIgnoreCase("color")) {
                                        color = valor;
                                    } else {
                                        TextView tv = new TextView(getActivity());
                                        tv.setText(valor);

                                        if (campo.getNombre().equalsIgnoreCase("equipo")) {
                                            tv.setGravity(Gravity.CENTER_VERTICAL);
                                            tv.setTypeface(tfNormal);
                                            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                                            tv.setSingleLine();
                                            tv.setMaxLines(1);
                                            tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                        } else {
                                            tv.setGravity(Gravity.CENTER);
                                            tv.setTypeface(tfNumeros);
                                            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                        }

                                        // Column number 11 is drawn as a 26 dp circle whose
                                        // background follows the row colour: verde, verdeclaro,
                                        // azul, naranja and rojo have their own drawables, and
                                        // anything else, including the default gris, uses the grey
                                        // circle.
                                        if (campo.getIndice() == 11) {
                                            TableRow.LayoutParams param = new TableRow.LayoutParams((int)dp13 * 2, (int)dp13 * 2);
                                            param.gravity = Gravity.CENTER_VERTICAL;

                                            param.setMargins(padding / 2, 0, padding / 2, 0);
                                            tv.setLayoutParams(param);

                                            if (color.equals("verde")) {
                                                tv.setBackgroundResource(R.drawable.circulo_verde);
                                            } else if (color.equals("verdeclaro")) {
                                                tv.setBackgroundResource(R.drawable.circulo_verde_claro);
                                            } else if (color.equals("azul")) {
                                                tv.setBackgroundResource(R.drawable.circulo_azul);
                                            } else if (color.equals("naranja")) {
                                                tv.setBackgroundResource(R.drawable.circulo_naranja);
                                            } else if (color.equals("rojo")) {
                                                tv.setBackgroundResource(R.drawable.circulo_rojo);
                                            } else {
                                                tv.setBackgroundResource(R.drawable.circulo_gris);
                                            }

                                            tv.setTextColor(getResources().getColor(R.color.blanco_puro));
                                        } else {
                                            TableRow.LayoutParams param = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                                            param.gravity = Gravity.CENTER_VERTICAL;
                                            tv.setLayoutParams(param);

                                            tv.setPadding(padding / 2, padding, padding / 2, padding);
                                            // The Pts. column uses gris_bold text and every other
                                            // text column uses gris_clasificacion.
                                            if (campo.getNombre().equalsIgnoreCase("Pts.")) {
                                                tv.setTextColor(getResources().getColor(R.color.gris_bold));
                                            } else {
                                                tv.setTextColor(getResources().getColor(R.color.gris_clasificacion));
                                            }
                                        }

                                        fila.addView(tv);
                                    }
                                }
                                tl.addView(fila);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("Footbup Colombia", "JSON Error: " + e.toString());
                            Toast.makeText(getActivity(), getString(R.string.load_error), Toast.LENGTH_SHORT).show();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            Log.e("Footbup Colombia", "JSON Error: " + e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            rootView.findViewById(R.id.pg).setVisibility(View.GONE);
                            Log.e("Footbup Colombia", "Load data error: " + error.toString());
                            Toast.makeText(getActivity(), getString(R.string.load_error), Toast.LENGTH_SHORT).show();
                        }catch (Exception ex){}
                    }
                });
                // Tagged so onStop and the next table selection can cancel it.
                jsObjRequestClasificacion.setTag(REQUEST_CLASIFICACION);
                // As with the rounds: the shared queue, and a table chosen before the previous
                // one has answered cancels that request.
                if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(getActivity());
                mRequestQueue.cancelAll(REQUEST_CLASIFICACION);
                mRequestQueue.add(jsObjRequestClasificacion);
            }
        }

        /**
         * The starting table position travels in the arguments and is read at the end of
         * onCreateView.
         */
        public static ClasificacionFragment newInstance(int num_clasificacion){
            ClasificacionFragment clasificacionFragment = new ClasificacionFragment();
            Bundle args = new Bundle();
            args.putInt("num_clasificacion", num_clasificacion);
            clasificacionFragment.setArguments(args);
            return clasificacionFragment;
        }

        /**
         * Builds the table selector from the shared indices, sets up the arrows once widths are
         * known, and then loads the table from the arguments.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            rootView = inflater.inflate(R.layout.fragment_clasificacion, container, false);

            if (isAdded()) {

                // Final so the posted Runnable below can measure it.
                final LinearLayout contenidoPrincipal = (LinearLayout) rootView.findViewById(R.id.listaClasificacion);
                // Replaced on each creation, so the click handlers index the buttons of the newest
                // ClasificacionFragment.
                tvclasificaciones = new ArrayList<>();

                for (int i = 0; i < indicesClasificaciones.size(); i++){

                    IndiceClasificacion indiceClasificacion = indicesClasificaciones.get(i);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    TextView textView = new TextView(getActivity());
                    textView.setPadding((int) dp15,(int) (dp15 / 1.5f), (int) dp15,(int) (dp15 / 1.5f));
                    textView.setText(indiceClasificacion.getNombre().toUpperCase(Locale.US));
                    textView.setTag(i);
                    textView.setTypeface(tfNormal);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                    // num_clasificacion is still 0 at this point, because it is read from the
                    // arguments only at the end of this method, so the first button gets the
                    // selected style.
                    if (i == num_clasificacion){
                        textView.setBackgroundResource(R.drawable.fondo_fila_partidos);
                        textView.setTextColor(getResources().getColor(R.color.blanco_dos));
                    }else{
                        textView.setBackgroundResource(R.drawable.fondo_fila_partidos_selected);
                        textView.setTextColor(getResources().getColor(R.color.gris_oscur));
                    }

                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Resets the old selection, then selects and loads the tapped
                            // position. The tag holds the 0-based position, which here is used
                            // directly without the +1 of the round buttons.
                            tvclasificaciones.get(num_clasificacion).setBackgroundResource(R.drawable.fondo_fila_partidos_selected);
                            tvclasificaciones.get(num_clasificacion).setTextColor(getResources().getColor(R.color.gris_oscur));

                            num_clasificacion = (int) v.getTag();
                            loadDataClasificacion(num_clasificacion);

                            tvclasificaciones.get(num_clasificacion).setTextColor(getResources().getColor(R.color.blanco_dos));
                            tvclasificaciones.get(num_clasificacion).setBackgroundResource(R.drawable.fondo_fila_partidos);
                        }
                    });

                    contenidoPrincipal.addView(textView, params);
                    tvclasificaciones.add(textView);
                }

                // With fewer than two tables there is nothing to choose, so the whole selector is
                // hidden.
                if (tvclasificaciones.size() < 2){
                    RelativeLayout selectorIndicesClasificaciones = (RelativeLayout) rootView.findViewById(R.id.selectorIndicesClasificaciones);
                    selectorIndicesClasificaciones.setVisibility(View.GONE);
                }

                // Deferred to a later main-thread message, where the selector width is compared
                // with the screen width; isAdded is checked again because the fragment may have
                // gone by then.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {

                            final HorizontalScrollView listaClasificacionScrollView = (HorizontalScrollView) rootView.findViewById(R.id.listaClasificacionScrollView);

                            final int ancho_pantalla;
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2){
                                ancho_pantalla = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                            }else{
                                Display display = getActivity().getWindowManager().getDefaultDisplay();
                                Point size = new Point();
                                display.getSize(size);
                                ancho_pantalla = size.x;
                            }

                            final TextView siguiente = (TextView) rootView.findViewById(R.id.siguiente);
                            siguiente.setTypeface(fa);

                            siguiente.setText(R.string.siguiente_icono);

                            TextView anterior;
                            anterior = (TextView) rootView.findViewById(R.id.anterior);

                            anterior.setTypeface(fa);

                            anterior.setText(R.string.anterior_icono);

                            // Available width is the screen minus two arrow widths. Only when the
                            // buttons are wider than that do the arrows get click handlers;
                            // otherwise their glyphs are cleared.
                            int anchoDisponible = ancho_pantalla - (siguiente.getWidth() * 2);
                            if (contenidoPrincipal.getMeasuredWidth() > anchoDisponible){
                                // Mover
                                siguiente.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        int currentPosition = listaClasificacionScrollView.getScrollX();
                                        int posicion;

                                        // Comprobar si se ha alcanzado el final.
                                        int tamanioScroll = listaClasificacionScrollView.getChildAt(0).getMeasuredWidth();
                                        int maximo = tamanioScroll - ancho_pantalla;

                                        // Same stepping as the round bar: plus 320 px below
                                        // maximo, otherwise maximo + 320.
                                        if (currentPosition + 320 < maximo){
                                            posicion = currentPosition + 320;
                                        }else{
                                            posicion = maximo + 320;
                                        }

                                        listaClasificacionScrollView.smoothScrollTo(posicion, 0);
                                    }
                                });

                                anterior.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        int currentPosition = listaClasificacionScrollView.getScrollX();
                                        int posicion;

                                        // Back 320 px, or to 0 when the scroll is 320 px or less.
                                        if (currentPosition > 320){
                                            posicion = currentPosition - 320;
                                        }else{
                                            posicion = 0;
                                        }

                                        listaClasificacionScrollView.smoothScrollTo(posicion, 0);
                                    }
                                });
                            }else{
                                anterior.setText("");
                                siguiente.setText("");
                            }
                        }
                    }
                });

                // Read after the selector is built, so the initial highlight used the field's
                // default of 0.
                num_clasificacion = getArguments().getInt("num_clasificacion");
                loadDataClasificacion(num_clasificacion);

            }

            return rootView;

        }
    }
    //endregion

    //region Estadisticas
    public static class EstadisticasFragment extends Fragment {

        /**
         * Shared view of the newest statistics tab.
         */
        private static View rootView;

        /**
         * Builds the statistics from the lists parsed by the summary response, with no request of
         * its own: a header for each list, then one row per entry.
         */
        private void loadUIEstadisticas(){

            LinearLayout contenidoPrincipal = (LinearLayout) rootView.findViewById(R.id.contenidoPrincipal);

            for (int i = 0; i < indicesEstadisticas.size(); i++){

                IndiceClasificacion indiceEstadisticas = indicesEstadisticas.get(i);

                RelativeLayout separador = Views.generarCabeceraDia(getActivity(), tfExtraBold, tfThin, indiceEstadisticas.getNombre(), "");
                contenidoPrincipal.addView(separador);

                // Rows are looked up by the list position used as the key in loadData, so both
                // loops stay aligned.
                ArrayList<FilaEstadistica> filasEstadisticas = valoresEstadisticas.get(i);

                for (int j = 0; j < filasEstadisticas.size(); j++){
                    FilaEstadistica filaEstadistica = filasEstadisticas.get(j);

                    RelativeLayout lista_item = new RelativeLayout(getActivity());
                    // The last row of a list gets btn_actualidad_2 as its background and every
                    // other row gets btn_actualidad.
                    if (j + 1 != filasEstadisticas.size()){
                        lista_item.setBackgroundResource(R.drawable.btn_actualidad);
                    }else{
                        lista_item.setBackgroundResource(R.drawable.btn_actualidad_2);
                    }

                    lista_item.setPadding((int)dp15,(int)(dp15 / 1.5),(int)dp15,(int)(dp15 / 1.5));

                    // Layout of a row: photo on the left, value circle on the right, and title
                    // with description between them through RIGHT_OF and LEFT_OF. This is why the
                    // photo and the value get generated ids before the rules are built.
                    RelativeLayout.LayoutParams paramsFoto = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    paramsFoto.setMargins(0, 0, (int)dp15 / 2, 0);
                    paramsFoto.addRule(RelativeLayout.CENTER_VERTICAL);

                    ImageView foto = new ImageView(getActivity());
                    foto.setId(Utils.generateViewId());
                    // Photo of 40 dp (1.25 x 32 dp) cropped by CircleTransform.
                    Picasso.with(getActivity())
                            .load(url_imagenes + filaEstadistica.getFoto())
                            .resize((int) (dp32 * 1.25f), (int) (dp32 * 1.25f))
                            .transform(new CircleTransform())
                            .into(foto);

                    // Value circle of 48 dp (1.5 x 32 dp) with 7 or so dp of left margin (dp15 /
                    // 2).
                    RelativeLayout.LayoutParams paramsValor = new RelativeLayout.LayoutParams((int) (dp32 * 1.5f), (int) (dp32 * 1.5f));
                    paramsValor.setMargins((int) dp15 / 2, 0, 0, 0);
                    paramsValor.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    paramsValor.addRule(RelativeLayout.CENTER_VERTICAL);

                    TextView tvValor = new TextView(getActivity());
                    tvValor.setId(Utils.generateViewId());
                    tvValor.setText(filaEstadistica.getValor());
                    tvValor.setTypeface(tfNumeros);
                    tvValor.setTextColor(getResources().getColor(R.color.gris_txt));
                    tvValor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    tvValor.setBackgroundResource(R.drawable.circulo_gris);
                    tvValor.setGravity(Gravity.CENTER);

                    RelativeLayout.LayoutParams paramsContainer = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    paramsContainer.addRule(RelativeLayout.RIGHT_OF, foto.getId());
                    paramsContainer.addRule(RelativeLayout.LEFT_OF, tvValor.getId());
                    paramsContainer.addRule(RelativeLayout.CENTER_VERTICAL);

                    // paramsTexto is already attached to the title when CENTER_IN_PARENT is added
                    // below; the rule is read at the next layout pass.
                    RelativeLayout.LayoutParams paramsTexto = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    RelativeLayout container = new RelativeLayout(getActivity());

                    TextView tvTitulo = new TextView(getActivity());
                    tvTitulo.setId(Utils.generateViewId());
                    tvTitulo.setText(filaEstadistica.getTitulo());
                    tvTitulo.setTypeface(tfNormal);
                    tvTitulo.setTextColor(getResources().getColor(R.color.gris_txt2));
                    tvTitulo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    tvTitulo.setMaxLines(1);
                    tvTitulo.setSingleLine();
                    tvTitulo.setEllipsize(TextUtils.TruncateAt.MARQUEE);

                    container.addView(tvTitulo, paramsTexto);

                    String descripcion = filaEstadistica.getDescripcion();
                    // Without a description the title alone is centred; otherwise a one-line
                    // description is placed below it with a 3 dp top margin (dp15 / 5).
                    if (descripcion.equals("")){
                        paramsTexto.addRule(RelativeLayout.CENTER_IN_PARENT);
                    }else{
                        RelativeLayout.LayoutParams paramsDescripcion = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        paramsDescripcion.addRule(RelativeLayout.BELOW, tvTitulo.getId());
                        paramsDescripcion.setMargins(0, (int) dp15 / 5, 0, 0);
                        TextView tvDescripcion = new TextView(getActivity());
                        tvDescripcion.setText(descripcion);
                        tvDescripcion.setTypeface(tfNormal);
                        tvDescripcion.setTextColor(getResources().getColor(R.color.gris_txt3));
                        tvDescripcion.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tvDescripcion.setMaxLines(1);
                        tvDescripcion.setSingleLine();
                        tvDescripcion.setEllipsize(TextUtils.TruncateAt.MARQUEE);

                        container.addView(tvDescripcion, paramsDescripcion);
                    }

                    // Rows are added after the container is built, so the RIGHT_OF and LEFT_OF ids
                    // refer to views in the same parent.
                    lista_item.addView(foto, paramsFoto);
                    lista_item.addView(container, paramsContainer);
                    lista_item.addView(tvValor, paramsValor);

                    contenidoPrincipal.addView(lista_item);
                }
            }
        }

        /**
         * No arguments: all data comes from the static fields.
         */
        public static EstadisticasFragment newInstance(){
            return new EstadisticasFragment();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            rootView = inflater.inflate(R.layout.fragment_estadisticas, container, false);

            if (isAdded()) {
                loadUIEstadisticas();
            }

            return rootView;
        }
    }
    //endregion

    //region Equipos
    public static class EquiposFragment extends Fragment {

        /**
         * Static views and adapter of the newest teams tab, read by onRefresh.
         */
        private static View rootView;
        private static ListView lista;
        private static EquipoAdapter adapter;

        /**
         * Binds the static equipos list to the ListView through EquipoAdapter with the image base
         * URL, and opens the team screen for a tapped row.
         */
        private void loadUIEquipos(){
            lista = (ListView) rootView.findViewById(R.id.lista);

            adapter = new EquipoAdapter(getActivity(), R.layout.item_lista_equipos, equipos, url_imagenes);
            lista.setAdapter(adapter);

            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The row position indexes the static equipos list directly.
                    Equipo equipo = equipos.get(position);

                    Intent intent = new Intent(getActivity(), EquipoActivity.class);
                    intent.putExtra("idEquipo", equipo.getId());
                    intent.putExtra("idCompeticion", competicion);

                    // Opens the team screen for a result with request code 1050, passing the team
                    // id and the competition id.
                    startActivityForResult(intent, 1050);

                }
            });
        }

        public static EquiposFragment newInstance(){
            return new EquiposFragment();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            rootView = inflater.inflate(R.layout.fragment_equipos, container, false);

            if (isAdded()) {
                loadUIEquipos();
            }

            return rootView;
        }

        // Refrescar la lista de equipos.
        public void onRefresh(){
            // Asks the list to redraw from its adapter's data. adapter is set in loadUIEquipos, so
            // it is null until a teams tab has built its view.
            if (isAdded()) {

                adapter.notifyDataSetChanged();
            }
        }
    }
    //endregion

    //region Fichajes
    public static class FichajesFragment extends Fragment {

        /**
         * Shared view; the callbacks below use it to hide the spinner.
         */
        static View rootView;

        /**
         * Clears the old entries and requests this competition's transfers. For each team it adds
         * a header and a table built by the Views helpers.
         */
        private void loadData(){
            rootView.findViewById(R.id.pg).setVisibility(View.VISIBLE);

            final LinearLayout contenidoPrincipal = (LinearLayout) rootView.findViewById(R.id.contenidoPrincipal);
            contenidoPrincipal.removeAllViews();

            // Unlike the other requests, this one sends no time zone or language.
            jsObjRequestFichajes = new JsonObjectRequest(Request.Method.GET, "http://www.datos-futbol.example/auto/getJSonFutbol.php?app=briberex_co&zona=fichajes" + "&liga=" + competicion, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    JSONObject jsonObject;
                    JSONArray jsonArray;

                    try {
                        // Nothing is drawn unless the fragment is still attached when the response
                        // arrives.
                        if (isAdded()){

                            rootView.findViewById(R.id.pg).setVisibility(View.GONE);

                            jsonArray = response.getJSONArray("fichajes");
                            for(int i = 0; i < jsonArray.length(); i++){
                                jsonObject = jsonArray.getJSONObject(i);
                                String equipo = jsonObject.getString("equipo");
                                String altas = jsonObject.getString("altas");
                                String bajas = jsonObject.getString("bajas");
                                String foto = jsonObject.getString("escudo");

                                // The crest URL is url_imagenes plus the escudo file name.
                                Fichaje fichaje = new Fichaje(equipo, altas, bajas, url_imagenes + foto);

                                LinearLayout cabecera = Views.generarCabeceraFichaje(getActivity(), fichaje, tfNormal);
                                contenidoPrincipal.addView(cabecera);

                                TableLayout contenido = Views.generarFichaje(getActivity(), fichaje, tfNormal);
                                contenidoPrincipal.addView(contenido);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse error shows the toast only while attached; any other exception
                        // is only printed.
                        if (isAdded()) {
                            Toast.makeText(getActivity(), getString(R.string.load_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        if (isAdded()) {
                            rootView.findViewById(R.id.pg).setVisibility(View.GONE);
                            Toast.makeText(getActivity(), getString(R.string.load_error), Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception ex){}
                }
            });
            // Tagged with REQUEST_FICHAJES and added to the shared queue, created here if it does
            // not exist yet.
            jsObjRequestFichajes.setTag(REQUEST_FICHAJES);
            if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(getActivity());
            mRequestQueue.add(jsObjRequestFichajes);
        }

        public static FichajesFragment newInstance(){
            return new FichajesFragment();
        }

        /**
         * Every new view starts a new transfers request.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            rootView = inflater.inflate(R.layout.fragment_fichajes, container, false);

            if (isAdded()) {
                loadData();
            }

            return rootView;
        }
    }
    //endregion
}
