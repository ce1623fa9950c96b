/*
 * Shows one football match: a header with teams, crests, score and status, filled from a JSON
 * request, and a tab strip whose pages are fragments that load their own data. Nearly all state is
 * static (the activity, match id and state, Volley queue, fonts, dp sizes, loaded flags), so the
 * nested fragments read it directly, and each new instance or intent must reset it through unload.
 * On start, initTimer reloads once or every 30 seconds. recargar refreshes the visible fragments,
 * or fetches the main data while the fragment manager has none; that response builds the header
 * and then the tabs. A header button toggles match alerts through a background GET, and an
 * interstitial ad is loaded on create and shown on back.
 */
package com.briberex.co.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.briberex.co.fragments.VineFragment;
import com.briberex.co.helpers.Utils;
import com.briberex.co.model.Config;
import com.briberex.co.model.Evento;
import com.briberex.co.model.Partido;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.TabPageIndicator;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

import android.net.http.AndroidHttpClient;

public class PartidoActivity extends ActionBarActivity {

	/**
	 * Adapter of the pager that initTabs built last; when it is non-null, an earlier pager and
	 * indicator exist and are cleared before new ones replace them.
	 */
	private static PartidoFragmentAdapter adapter;
	/**
	 * One Volley queue for the process: the first onCreate creates it, and later instances and the
	 * nested fragments reuse it.
	 */
	static RequestQueue mRequestQueue;
	/**
	 * The latest request of each tab; each one is replaced on every load and tagged so that onStop
	 * can cancel it.
	 */
	static JsonObjectRequest jsObjRequestAlineaciones, jsObjRequestEventos,
			jsObjRequestEstadisticas, jsObjRequestInformacion,
			jsObjRequestEnfrentamientos;
	/**
	 * Tags for cancelAll: onStop cancels these five, while REQUEST_MAIN only tags the header
	 * request.
	 */
	private static final String REQUEST_ALINEACIONES = "req_alineaciones";
	private static final String REQUEST_EVENTOS = "req_eventos";
	private static final String REQUEST_ESTADISTICAS = "req_estadisticas";
	private static final String REQUEST_INFORMACION = "req_info";
	private static final String REQUEST_ENFRENTAMIENTOS = "req_enfrentamietnos";
	/**
	 * The GCM preference file (package name plus ".regid"), which also stores the last ad time and
	 * one alert flag per match; edit is its single shared editor.
	 */
	static SharedPreferences prefs;
	static SharedPreferences.Editor edit;
	private static Config config;
	/**
	 * fa is the icon font used for the back, refresh, alert and share buttons.
	 */
	static Typeface fa, tfNormal, tfBold, tfNumeros;
	static Partido partido;
	/**
	 * Match id from the intent extra id_partido, 1 when absent; it goes into every request URL and
	 * every alert key.
	 */
	static int idPartido;
	private static ViewPager pager;
	private static TabPageIndicator indicator;
	private Timer timer;
	/**
	 * Match state from the intent extra estado: "Fin." hides the live controls, and "" drops the
	 * events, statistics and vines tabs; the state inside the downloaded data never replaces it.
	 */
	static String estado;
	/**
	 * GCM registration id; when it is empty, the alert button gets no handler.
	 */
	static String regId;
	private Context context;
	private static final String REQUEST_MAIN = "req_main";
	static Activity activity;
	private static JsonObjectRequest jsObjRequestMain;
	/**
	 * Pixel sizes computed once in onCreate from dp values and truncated to int.
	 */
	static int dp2, dp5, dp10, dp15, dp32, dpDorsal;
	private InterstitialAd interstitial;
	/**
	 * Per-tab "already loaded" flags: a fragment loads only while its flag is false, and unload
	 * sets them all false again.
	 */
	static boolean mainLoaded = false, estadisticasLoaded = false,
			eventosLoaded = false, alineacionesLoaded = false,
			informacionLoaded = false, enfrentamientosLoaded = false,
			twitterLoaded = false;
	/**
	 * True when the intent carried deAlerta, which makes back open MainActivity.
	 */
	private static boolean deAlerta;
	static String url_imagenes;

	/**
	 * Tab title string ids in display order, rebuilt by initTabs.
	 */
	static ArrayList<Integer> CONTENT = new ArrayList<Integer>();
	/**
	 * A flag counts only when it equals 1. loadMainData sets these before initTabs reads them.
	 */
	private static int hay_estadisticas = 0;
	private static int hay_eventos = 0;
	private static int hay_vines = 0;
	/**
	 * Goal events handed to the share screen; unload clears them.
	 */
	static ArrayList<Evento> goles = new ArrayList<Evento>();

	/**
	 * The ad shows only if it finished loading in time; otherwise back goes on without one.
	 */
	private void displayInterstitial() {
		// Si el interstitial está listo, mostramos el anuncio.
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	private SharedPreferences getGCMPreferences(Context context) {
		return getSharedPreferences(context.getPackageName() + ".regid",
				Context.MODE_PRIVATE);
	}

	/**
	 * Gets the current registration ID for application on GCM service, if
	 * there is one.
	 * <p>
	 * If result is empty, the app needs to register.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString("registration_id", "");
		if (registrationId.isEmpty()) {
			Log.i("Footbup Colombia", "Registration not found.");
			return "";
		}

		return registrationId;
	}

	/**
	 * Rebuilds the tab list and recreates the pager and indicator. Order: events and statistics
	 * (only when estado is non-empty and the flag is 1), then standings, lineup and information
	 * always, then vines (same rule) and twitter always, giving 4 to 7 tabs. Example: estado
	 * "Fin.", hay_eventos 1, hay_estadisticas 0, hay_vines 1 gives events, standings, lineup,
	 * information, vines, twitter. It needs activity, estado and the hay_ flags set, so it runs
	 * after loadMainData.
	 */
	static void initTabs() {
		CONTENT = new ArrayList<Integer>();
		if (!estado.equalsIgnoreCase("")) {
			if (hay_eventos == 1)
				CONTENT.add(R.string.tab_eventos);
			if (hay_estadisticas == 1)
				CONTENT.add(R.string.tab_estadisticas);
		}

		CONTENT.add(R.string.tab_posiciones);
		CONTENT.add(R.string.tab_alineacion);
		CONTENT.add(R.string.tab_informacion);

		if (!estado.equalsIgnoreCase(""))
			if (hay_vines == 1)
				CONTENT.add(R.string.tab_vines);

		CONTENT.add(R.string.tab_twitter);

		// When a pager existed, its views are removed and both the old adapter and the old
		// indicator are notified before they are dropped.
		if (adapter != null) {
			indicator.removeAllViews();
			pager.removeAllViews();
			adapter.notifyDataSetChanged();
			indicator.notifyDataSetChanged();
		}
		pager = new ViewPager(activity);
		// New view ids on each call, because the layout rule below places the pager by the
		// indicator's id.
		pager.setId(Utils.generateViewId());
		adapter = new PartidoFragmentAdapter(
				((ActionBarActivity) activity).getSupportFragmentManager());
		pager.setAdapter(adapter);
		// Six pages on each side are kept, so with at most seven tabs every page is created at
		// once; loading is driven by each fragment's visibility hint instead.
		pager.setOffscreenPageLimit(6);

		indicator = new TabPageIndicator(activity);
		indicator.setBackgroundColor(activity.getResources().getColor(
				R.color.clr_primario));
		indicator.setId(Utils.generateViewId());
		indicator.setViewPager(pager);

		RelativeLayout mainLayout = (RelativeLayout) activity
				.findViewById(R.id.partido_main);
		android.widget.RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
		rlp.addRule(RelativeLayout.BELOW, indicator.getId());
		android.widget.RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The old pair is removed first; the indicator goes on top with wrap-content height, and
		// the pager fills the space below it.
		mainLayout.removeAllViews();
		mainLayout.addView(indicator, rlp2);
		mainLayout.addView(pager, rlp);

	}

	/**
	 * With estado null nothing is scheduled. The TimerTask runs on the timer's own thread, so each
	 * 30-second reload (1000 * 30 ms, first at delay 0) is posted to the UI thread.
	 */
	private void initTimer() {
		// A timer left from the match shown before (onNewIntent) stops first.
		if (timer != null)
			timer.cancel();
		if (estado != null) {
			if (estado.equals("Fin.") || estado.equals(""))
				recargar(false);
			else {
				// A cancelled Timer cannot schedule again, so a new one is created on each onStart
				// after onStop cancels the old one, and on each onNewIntent.
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								recargar(false);
							}
						});
					}
				}, 0, 1000 * 30);
			}
		}
	}

	/**
	 * Loads an interstitial, without showing it, once enough time has passed. last_ad is -1 when
	 * never stored, and a negative wait from config disables ads. Example: wait 600000 ms, last
	 * load 200000 ms ago: 200000 < 600000, so nothing loads and interstitial stays null. The time
	 * is stored when the ad loads, not when it shows.
	 */
	private void interstitialAd() {

		long last_ad = prefs.getLong("last_ad", -1);
		long now = System.currentTimeMillis();
		long waitTime = config.getTiempo_publi2();
		if (waitTime >= 0) {
			if ((now - last_ad >= waitTime) || last_ad == -1) {
				String publicidad = config.getPubli2();
				interstitial = new InterstitialAd(context);
				interstitial.setAdUnitId(publicidad);

				// The emulator is registered as a test device, so it receives test ads.
				AdRequest adRequest = new AdRequest.Builder().addTestDevice(
						AdRequest.DEVICE_ID_EMULATOR).build();
				interstitial.loadAd(adRequest);
				edit.putLong("last_ad", now);
				edit.commit();
			}
		}

	}

	/**
	 * Parses detalles_partido into the static partido and redraws the header. Every key except
	 * canales is required: a missing one throws JSONException before partido changes, and the
	 * caller reports it with a toast. The local estado only goes into Partido; the static estado
	 * stays as the intent set it.
	 */
	public static void loadMainData(JSONObject jsonObj) throws JSONException {
		int jornada = jsonObj.getInt("jornada");
		String local = jsonObj.getString("local");
		String visitante = jsonObj.getString("visitante");
		String resultado = jsonObj.getString("resultado");
		String fecha = jsonObj.getString("fecha");
		String hora = jsonObj.getString("hora");
		String estado = jsonObj.getString("estado");
		String bandera_local = jsonObj.getString("escudo_local");
		String bandera_visitante = jsonObj.getString("escudo_visitante");
		String minuto_actual = jsonObj.getString("minuto_actual");

		String estadio = jsonObj.getString("estadio");
		String foto_estadio = jsonObj.getString("foto_estadio");

		hay_estadisticas = jsonObj.getInt("hay_estadisticas");
		hay_eventos = jsonObj.getInt("hay_eventos");
		hay_vines = jsonObj.getInt("hay_vines");
		String canales = "";
		// canales is optional; when absent, the TV channels stay "".
		try {
			canales = jsonObj.getString("canales");
		} catch (JSONException e) {

		}

		partido = new Partido(idPartido, jornada, local, visitante, resultado,
				fecha, hora, estado, bandera_local, bandera_visitante,
				minuto_actual, estadio, foto_estadio, null);
		partido.setCanalesTV(canales);
		loadMainUI();

	}

	/**
	 * It must run on a thread with a Looper, because the Handler below binds to it; Volley
	 * delivers responses on the main thread. It sets mainLoaded, which the fragments read to
	 * decide whether they also need the header.
	 */
	@SuppressLint("NewApi")
	public static void loadMainUI() {

		ProgressBar mainProgress = (ProgressBar) activity
				.findViewById(R.id.partido_progressDetalles);
		mainProgress.setVisibility(View.GONE);
		mainLoaded = true;
		TextView tvLocal = (TextView) activity.findViewById(R.id.localName);
		TextView tvVisitante = (TextView) activity
				.findViewById(R.id.visitorName);
		ImageView ivLocal = (ImageView) activity.findViewById(R.id.localCoat);
		ImageView ivVisitante = (ImageView) activity
				.findViewById(R.id.visitorCoat);
		TextView tvScore = (TextView) activity.findViewById(R.id.score);
		TextView tvStatus = (TextView) activity.findViewById(R.id.status);

		tvLocal.setTypeface(tfBold);
		tvVisitante.setTypeface(tfBold);
		tvStatus.setTypeface(tfNormal);
		tvScore.setTypeface(tfNumeros);

		// Crest URL is url_imagenes plus the file name, scaled to a 32dp square.
		Picasso.with(activity).load(url_imagenes + partido.getBandera_local())
				.resize(dp32, dp32).into(ivLocal);
		Picasso.with(activity).load(url_imagenes + partido.getBandera_visitante()).resize(dp32, dp32)
				.into(ivVisitante);
		tvLocal.setText(partido.getLocal());
		tvVisitante.setText(partido.getVisitante());
		// Before kickoff resultado is empty, so the kickoff time shows in place of the score.
		if (!partido.getResultado().equals("")) {
			tvScore.setText(partido.getResultado());
		} else {
			tvScore.setText(partido.getHora());
		}

		// A non-empty minute becomes a label: "Fin" or "Fin." in any case, "Desc." and "Susp." map
		// to their strings, and anything else gets an apostrophe, e.g. "67" becomes "67'". The
		// label is uppercased with Locale.US.
		if (!partido.getMinuto_actual().equals("")) {
			String txtDate = "";
			String minuto = partido.getMinuto_actual();
			if (minuto.equalsIgnoreCase("Fin")
					|| minuto.equalsIgnoreCase("Fin.")) {
				txtDate = activity.getString(R.string.partido_fin);
			} else if (minuto.equals("Desc."))
				txtDate = activity.getString(R.string.partido_desc);
			else if (minuto.equals("Susp."))
				txtDate = activity.getString(R.string.partido_susp);
			else if (minuto.equals(""))
				txtDate = activity.getString(R.string.partido_por_definir);
			else if (!minuto.equals("")) {
				txtDate = minuto + "'";
			}
			tvStatus.setText(txtDate.toUpperCase(Locale.US));
		} else {
			// Without a minute, fecha is read as yyyy-MM-dd and shown in the device locale's short
			// date form; an unparsable date leaves the status text as it was.
			try {
				SimpleDateFormat formatDay = new SimpleDateFormat("yyyy-MM-dd",
						Locale.US);
				java.util.Date dateF = formatDay.parse(partido.getFecha());
				DateFormat formatter = DateFormat.getDateInstance(
						DateFormat.SHORT, Locale.getDefault());
				String txtDate = formatter.format(dateF);
				tvStatus.setText(txtDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// Posted to run later on this thread, so the header's height is read after the pending
		// layout rather than at once; the background image is then sized to that height.
		new Handler().post(new Runnable() {
			public void run() {
				RelativeLayout rlMain = (RelativeLayout) activity
						.findViewById(R.id.partido_rlTop);
				android.widget.RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
						android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
						rlMain.getHeight());
				ImageView ivFondo = (ImageView) activity
						.findViewById(R.id.fondo_top);
				ivFondo.setLayoutParams(rlp);
			}
		});

	}

	/**
	 * Only visible fragments refresh: events, statistics and information reload with loadMain
	 * true, twitter refreshes, and vines refresh only on a manual reload (showMessage true, from
	 * the refresh button). While the fragment manager returns a null list, no fragments exist yet,
	 * so only the header request runs.
	 */
	final void recargar(boolean showMessage) {
		List<Fragment> list = getSupportFragmentManager()
				.getFragments();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Fragment fc = list.get(i);
				if (fc.isVisible()) {
					if (fc instanceof EventosFragment)
						((EventosFragment) fc).LoadJSON(true);
					else if (fc instanceof EstadisticasFragment)
						((EstadisticasFragment) fc).LoadJSON(true);
					else if (fc instanceof InformacionFragment)
						((InformacionFragment) fc).LoadJSON(true);
					else if (fc instanceof TwitterFragment)
						((TwitterFragment) fc).onRefreshFragment();
					else if (fc instanceof VineFragment && showMessage)
						((VineFragment) fc).onRefreshFragment();
				}
			}
		} else
			LoadMainJSON();
	}

	/**
	 * Toggles the alert flag stored under key (e.g. "partido-42") with a GET off the UI thread.
	 * The new state is the opposite of the stored one. It is stored only if execute returns
	 * without throwing, whatever the HTTP status; on any exception a toast shows and the old state
	 * is stored again. onPostExecute sets the label from the result and re-enables the button that
	 * the click handler disabled.
	 */
	final void registerInBackground(final String key,
			final TextView btnNotify) {
		new AsyncTask<Void, Void, Boolean>() {
			boolean activar = false;

			@Override
			protected Boolean doInBackground(Void... params) {
				activar = prefs.getBoolean(key, false) ? false : true;
				boolean resSwitch = false;
				AndroidHttpClient httpClient = AndroidHttpClient
						.newInstance("Android");
				try {
					HttpGet request = new HttpGet(
							"http://www.marcador.example/auto/recogeDatos.php?regID="
									+ regId + "&AppName=briberex_co"
									+ "&activar=" + (activar ? 1 : 0)
									+ "&typeText=" + key);
					httpClient.execute(request);
					resSwitch = activar;

				} catch (final Exception e) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity,
									getString(R.string.msg_err_algorithm),
									Toast.LENGTH_LONG).show();
						}
					});
					// keep the previous state when the request fails
					resSwitch = !activar;
				} finally {
					// Runs on both paths; an AndroidHttpClient must be closed once it is no longer
					// used.
					httpClient.close();
				}
				edit.putBoolean(key, resSwitch);
				edit.commit();
				return resSwitch;
			}

			@Override
			protected void onPostExecute(Boolean res) {
				super.onPostExecute(res);
				if (!res)
					btnNotify.setText(R.string.btn_alert);
				else
					btnNotify.setText(R.string.btn_alert_on);

				btnNotify.setEnabled(true);

			}

		}.execute(null, null, null);
	}

	/**
	 * Makes every tab fetch again when it next becomes visible, and empties goles; called on
	 * create, on a new intent and on back.
	 */
	private void unload() {
		mainLoaded = estadisticasLoaded = eventosLoaded = alineacionesLoaded = informacionLoaded = enfrentamientosLoaded = twitterLoaded = false;
		goles.clear();
	}

	/**
	 * Requests the match detail with the id and the device time zone's short name, encoded by
	 * Utils.codificar. On success the header is rebuilt first and the tabs after it, since
	 * initTabs reads the hay_ flags that loadMainData sets. Missing keys and network errors give a
	 * toast; any other exception is only logged.
	 */
	public void LoadMainJSON() {
		String currentTimeZone = TimeZone.getDefault().getDisplayName(false,
				TimeZone.SHORT);
		currentTimeZone = Utils.codificar(currentTimeZone);
		jsObjRequestMain = new JsonObjectRequest(
				Request.Method.GET,
				"http://www.marcador.example/auto/getJSonFutbol.php?app=briberex_co&zona=detalle&id_partido="
						+ idPartido + "&gtm=" + currentTimeZone, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							JSONObject jsonObj = response
									.getJSONObject("detalles_partido");
							loadMainData(jsonObj);
							initTabs();
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(activity,
									getString(R.string.err_algorithm),
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(activity,
								getString(R.string.err_algorithm),
								Toast.LENGTH_SHORT).show();
					}
				});

		// onStop does not cancel REQUEST_MAIN, so a response that arrives after stop is still
		// applied.
		jsObjRequestMain.setTag(REQUEST_MAIN);
		mRequestQueue.add(jsObjRequestMain);
	}

	/**
	 * Resets the loaded flags and shows a loaded interstitial. When the activity was opened from
	 * an alert, it opens MainActivity with interstitial false and finishes, instead of the default
	 * back.
	 */
	@Override
	public void onBackPressed() {

		unload();
		displayInterstitial();
		Log.e("anuncio", "Muestro anuncio Partido");
		if (deAlerta) {
			Intent intent = new Intent(activity, MainActivity.class);
			intent.putExtra("interstitial", false);
			startActivity(intent);
			finish();
		} else
			super.onBackPressed();
	}

	/**
	 * Sets up the shared statics, header buttons and ad, and expects the estado extra to be
	 * present, since it is compared below. On a fresh start no request is made here: onStart's
	 * initTimer calls recargar, which, with no fragments yet, calls LoadMainJSON. On a restore the
	 * fragment manager may already hold fragments, so the header is requested directly.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partido_futbol);
		getSupportActionBar().hide();

		// If the config cannot be read, config and url_imagenes keep whatever an earlier instance
		// set.
		try {
			config = Utils.getConfig(this);
			url_imagenes = config.getUrl_imagenes();
		} catch (IOException e) {
		}

		// Stored statically for the nested fragments and static helpers; each later instance
		// overwrites it.
		activity = this;
		context = getApplicationContext();
		deAlerta = getIntent().getBooleanExtra("deAlerta", false);

		tfNormal = Typeface.createFromAsset(getAssets(),
				"fonts/campton_light.ttf");
		tfNumeros = Typeface.createFromAsset(getAssets(),
				"fonts/NOVECENTOWIDE-MEDIUM.ttf");
		tfBold = Typeface.createFromAsset(getAssets(),
				"fonts/campton_bold.ttf");
		fa = Typeface.createFromAsset(getAssets(), "fonts/Linearicons.ttf");

		Resources res = getResources();
		// The casts truncate: at density 1.5, dp5 is 7.5 px and becomes 7.
		dp2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				res.getDisplayMetrics());
		dp5 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
				res.getDisplayMetrics());
		dp10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				res.getDisplayMetrics());
		dp15 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
				res.getDisplayMetrics());
		dp32 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
				res.getDisplayMetrics());
		// The integer resource R.integer.dorsal is used as the dp value.
		dpDorsal = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						(float) getResources().getInteger(R.integer.dorsal),
						res.getDisplayMetrics());

		idPartido = getIntent().getIntExtra("id_partido", 1);
		estado = getIntent().getStringExtra("estado");
		// A new instance (a match opened over another, a rotation) must not inherit the loaded
		// flags of the previous one, or its tabs never load.
		unload();

		// Created only once, so every later instance and fragment shares this queue.
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(activity);

		TextView tvBack = (TextView) findViewById(R.id.btn_back);
		tvBack.setTypeface(fa);
		tvBack.setText(R.string.icon_btn_atras);
		tvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// prefs and edit must be set before registerInBackground or interstitialAd use them.
		prefs = getGCMPreferences(context);
		edit = prefs.edit();
		regId = getRegistrationId(context);

		// Refresh and alert are wired only for a match that has not ended; for "Fin." both keep
		// the layout's defaults.
		if (!estado.equalsIgnoreCase("Fin.")) {

			TextView tvSync = (TextView) findViewById(R.id.btn_recargar);
			tvSync.setTypeface(fa);
			tvSync.setText(R.string.icon_btn_recargar);
			tvSync.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					recargar(true);
				}
			});

			TextView btnNotify = (TextView) findViewById(R.id.btn_notify);
			btnNotify.setTypeface(fa);
			// Alerts need a GCM registration; without one, no label or click handler is set here.
			if (!regId.isEmpty()) {
				// Per-match key; an absent key reads as false, which means alerts off.
				final String key = "partido-" + idPartido;
				if (!prefs.getBoolean(key, false)) {
					btnNotify.setText(R.string.btn_alert);
				} else {
					btnNotify.setText(R.string.btn_alert_on);
				}
				btnNotify.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						v.setEnabled(false);
						// The id of the match shown now, which onNewIntent may have changed.
						registerInBackground("partido-" + idPartido, (TextView) v);
					}
				});
			}

		}
		TextView tvShare = (TextView) findViewById(R.id.share);
		tvShare.setTypeface(fa);
		tvShare.setText(R.string.icon_compartir);
		tvShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ShareActivity.class);
				// partido stays null until the main data has loaded; goles carries the collected
				// goal events.
				intent.putExtra("partido", partido);
				intent.putExtra("goles", goles);
				startActivity(intent);

			}
		});

		if (savedInstanceState != null) {
			LoadMainJSON();
		}

		// Called last, after prefs, edit and config, which it reads, have been set.
		interstitialAd();

	}

	/**
	 * Switches this instance to another match: it reads the new extras, resets the loaded flags,
	 * rewires the live controls, restarts the timer and requests the new header, whose response
	 * rebuilds the tabs.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		deAlerta = intent.getBooleanExtra("deAlerta", false);
		idPartido = intent.getIntExtra("id_partido", 1);
		estado = intent.getStringExtra("estado");

		unload();

		// The header buttons and the timer follow the new match as onCreate and onStart set them:
		// a match that has not ended gets the refresh button and its own alert state.
		if (!estado.equalsIgnoreCase("Fin.")) {
			TextView tvSync = (TextView) findViewById(R.id.btn_recargar);
			tvSync.setTypeface(fa);
			tvSync.setText(R.string.icon_btn_recargar);
			tvSync.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					recargar(true);
				}
			});

			TextView btnNotify = (TextView) findViewById(R.id.btn_notify);
			btnNotify.setTypeface(fa);
			if (!regId.isEmpty()) {
				// The label follows the stored alert flag of the new match.
				btnNotify.setText(prefs.getBoolean("partido-" + idPartido, false) ? R.string.btn_alert_on
						: R.string.btn_alert);
				btnNotify.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						v.setEnabled(false);
						registerInBackground("partido-" + idPartido, (TextView) v);
					}
				});
			}
		}
		initTimer();

		LoadMainJSON();
	}

	/**
	 * Restarts polling, since onStop cancels the timer, and starts analytics tracking.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		initTimer();
		EasyTracker.getInstance(this).activityStart(this);

	}

	/**
	 * Cancels the five tab requests by tag and stops the timer, so no reload fires while stopped;
	 * analytics tracking stops to match onStart.
	 */
	@Override
	public void onStop() {
		super.onStop(); // Always call the superclass method first
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(REQUEST_ALINEACIONES);
			mRequestQueue.cancelAll(REQUEST_ENFRENTAMIENTOS);
			mRequestQueue.cancelAll(REQUEST_ESTADISTICAS);
			mRequestQueue.cancelAll(REQUEST_EVENTOS);
			mRequestQueue.cancelAll(REQUEST_INFORMACION);
		}
		if (timer != null)
			timer.cancel();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Information tab: predictions with the vote boxes, match details, coaches, form and
	 * standings, drawn by InformacionResponseListener into ll_informacion.
	 */
	public static class InformacionFragment extends Fragment {

		/**
		 * Null until onCreateView runs.
		 */
		View rootView;

		public static Fragment newInstance() {
			return new InformacionFragment();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.fragment_informacion, container, false);
			return rootView;
		}

		/**
		 * Loads the first time the tab becomes visible after an unload, passing !mainLoaded as
		 * loadMain. The flag is set right away, so repeated hints do not queue duplicate requests.
		 */
		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
			if (isVisibleToUser) {
				if (!informacionLoaded) {
					LoadJSON(!mainLoaded);
					informacionLoaded = true;
				}
			}
		}

		public void LoadJSON(boolean loadMain) {
			// setUserVisibleHint can run before onCreateView, so the progress bar is shown only
			// once the view exists.
			if (rootView != null)
				rootView.findViewById(R.id.pb_informacion).setVisibility(View.VISIBLE);

			String zonaTiempo = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
			zonaTiempo = Utils.codificar(zonaTiempo);
			// Same time zone encoding as the header request; both listeners receive this fragment.
			jsObjRequestInformacion = new JsonObjectRequest(Request.Method.GET,
					"http://www.partidos-api.example/auto/getJSonFutbol.php?app=briberex_co&zona=detalle&id_partido="
							+ idPartido + "&tipo=informacion&gtm=" + zonaTiempo, null,
					new InformacionResponseListener(this, loadMain),
					new InformacionErrorListener(this));
			// Tagged so that onStop cancels it.
			jsObjRequestInformacion.setTag(REQUEST_INFORMACION);
			mRequestQueue.add(jsObjRequestInformacion);
		}

		/**
		 * Loads the tab again, so the percentages and the vote boxes follow the stored vote.
		 */
		public void reloadFragment() {
			LoadJSON(false);
		}

		/**
		 * Votes "1" (home), "x" (draw) or "2" (away), sent as opcion 1, 0 and 2, and tells the
		 * outcome in a toast before the tab reloads.
		 */
		public void votar(String opcion, View v) {
			// Disabled at once so a second tap cannot vote again; nothing here enables it again.
			v.setEnabled(false);
			JSONObject data_post = new JSONObject();
			try {
				data_post.put("id", idPartido);
				// "x" matches in any case, and any other text, not only "2", is sent as 2.
				data_post.put("opcion", opcion.equals("1") ? 1 : opcion.equalsIgnoreCase("x") ? 0 : 2);
				data_post.put("deviceRegId", regId);
			} catch (JSONException e) {
				activity.runOnUiThread(new ToastAvisoAltRunnable(this));
				return;
			}
			// The callback posts one toast for the result, then reloads the tab whatever the
			// result.
			ApiClient.postVoto(getActivity(), rootView, data_post, new VotoResponseCallback() {
				@Override
				public void response(boolean voto) {
					if (voto)
						activity.runOnUiThread(new ToastMensajeRunnable(InformacionFragment.this));
					else
						activity.runOnUiThread(new ToastAvisoRunnable(InformacionFragment.this));
					reloadFragment();
				}
			});
		}
	}

}
