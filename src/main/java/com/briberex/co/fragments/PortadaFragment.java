/*
 * Builds a front page of football matches grouped by day and competition from a JSON feed fetched
 * with Volley. onCreate loads fonts and dp sizes into static fields. onCreateView reads the action
 * bar height and the config, then calls loadData; onRefreshFragment calls it again while the
 * fragment is visible. Each response clears ll_dias and rebuilds it, records each shown day in
 * dias, and after 200 ms scrolls to today's header, the next later day, or the last day. Taps on
 * headers and footers hand a drawer position to MainActivity, taps on matches open
 * PartidoActivity, and requests are cancelled in onStop and the queue stopped in onDestroy.
 */
package com.briberex.co.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.briberex.co.R;
import com.briberex.co.helpers.Utils;
import com.briberex.co.helpers.Views;
import com.briberex.co.model.Competicion;
import com.briberex.co.model.Config;
import com.briberex.co.model.Partido;
import com.briberex.co.views.MainActivity;
import com.briberex.co.views.PartidoActivity;
import com.squareup.picasso.Picasso;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fonts, sizes and config are static, so every instance shares them and the values come from
 * whichever instance ran onCreate or onCreateView most recently. rootView is each instance's own.
 */
public class PortadaFragment extends RefreshableFragment {
	private JsonObjectRequest jsObjRequest;
	private RequestQueue mRequestQueue;
	/**
	 * Set on every request so onStop can cancel all pending ones with a single cancelAll call.
	 */
	private static final String REQUEST_TAG = "portada";
	View rootView;
	static Config config;
	static Typeface tfExtraBold;
	static Typeface tfBold;
	static Typeface tfThin;
	static Typeface tfNumeros;
	static Typeface fa;
	static Typeface tfNormal;
	static float dp15;
	static float dp40;
	/**
	 * Pixel height of the theme's action bar, subtracted from scroll targets so a day header is
	 * not left under the bar; stays 0 if the attribute does not resolve.
	 */
	int actionBarHeight;
	static String url_imagenes;
	ScrollView scroll;
	/**
	 * Last scroll offset computed by the delayed scroll runnable in loadData.
	 */
	int y;

	/**
	 * Midnight timestamps in milliseconds, in response order, of each day that had at least one
	 * competition; each value is also the tag of that day's header view, which the scroll step
	 * finds with findViewWithTag.
	 */
	ArrayList<Long> dias = new ArrayList<Long>();

	/**
	 * Adds each view's top minus its top padding, walking up the parents until the parent is the
	 * root view. Example: a header at top 300 inside a layout at top 50 whose parent is the root,
	 * both with no padding, gives 300 + 50 = 350, the value passed to smoothScrollTo.
	 */
	final int getRelativeTop(View myView) {
		int y = 0;
		if (myView.getParent() == myView.getRootView())
			y = myView.getTop() - myView.getPaddingTop();
		else
			y = myView.getTop() - myView.getPaddingTop()
					+ getRelativeTop((View) myView.getParent());
		return y;
	}

	/**
	 * Static, so it needs only an activity: it opens PartidoActivity with the match id and state
	 * as the extras "id_partido" and "estado".
	 */
	public static void goPartido(Activity activity, Partido partido) {
		Intent i = new Intent(activity, PartidoActivity.class);

		i.putExtra("id_partido", partido.getId_partido());
		i.putExtra("estado", partido.getEstado());

		activity.startActivity(i);

	}

	/**
	 * Shows the spinner and queues a GET whose URL carries the device's encoded time zone name and
	 * language; all view building happens later in the response listener.
	 */
	private void loadData() {
		ProgressBar pb_portada = (ProgressBar) rootView
				.findViewById(R.id.pb_portada);
		pb_portada.setVisibility(View.VISIBLE);
		// The first argument false asks for the standard-time short name of the default zone, so
		// the name does not change with daylight saving.
		String GTMzone = TimeZone.getDefault().getDisplayName(false,
				TimeZone.SHORT);
		GTMzone = Utils.codificar(GTMzone);
		final String language = Locale.getDefault().getLanguage();
		String url = "http://www.football-feed.example/auto/getJSonFutbol.php?app=briberex_co&zona=portada&gtm="
				+ GTMzone + "&lang=" + language;

		jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						// The fragment may have been detached while the request was in flight, and
						// getString or getResources would then fail, so the response is dropped.
						if (!isAdded())
							return;

						try {

							ProgressBar pb_portada = (ProgressBar) rootView
									.findViewById(R.id.pb_portada);
							pb_portada.setVisibility(View.GONE);

							LinearLayout ll_dias = (LinearLayout) rootView
									.findViewById(R.id.ll_dias);
							// Clearing the views and starting a new dias list makes a refresh
							// replace the page rather than append to it.
							ll_dias.removeAllViews();
							dias = new ArrayList<Long>();

							JSONArray jArray = response.getJSONArray("dias");

							for (int i = 0; i < jArray.length(); i++) {
								JSONObject dia = jArray.getJSONObject(i);
								JSONArray competiciones = dia
										.getJSONArray("competiciones");

								// A day with no competitions gets no header and no dias entry, so
								// it can never become a scroll target.
								if (competiciones.length() > 0) {

									String fecha = dia.getString("fecha");

									SimpleDateFormat inputFormatter = new SimpleDateFormat(
											"yyyy-MM-dd", Locale.US);
									Date date;
									// Parsing "yyyy-MM-dd" gives midnight of that date in the
									// default time zone; a ParseException falls through to the
									// generic catch below, which only logs, and views already
									// added stay on screen.
									date = inputFormatter.parse(fecha);

									Long millisecond = date.getTime();
									dias.add(millisecond);

									date = new Date(millisecond);

									// Default subtitle, a weekday followed by a day and month; it
									// is replaced by day and month alone when the header already
									// shows the weekday.
									SimpleDateFormat sdf = new SimpleDateFormat(
											"EEEE', 'd' 'MMMM",
											Locale.getDefault());
									String cabecera;
									String fechaCompleta;

									DateTime dt = new DateTime(date);

									// Dates are compared as local dates. Yesterday, today and
									// tomorrow get a relative word as the header plus the full
									// date. Any other day gets the capitalized weekday as the
									// header and "d MMMM" as the subtitle, for example header
									// "Wednesday" with subtitle "5 June".
									if (dt.toLocalDate().equals(
											new DateTime().toLocalDate())) {
										cabecera = getString(R.string.hoy);
									} else if (dt.toLocalDate().equals(
											new DateTime().toLocalDate()
													.plusDays(1))) {
										cabecera = getString(R.string.manana);
									} else if (dt.toLocalDate().equals(
											new DateTime().toLocalDate()
													.minusDays(1))) {
										cabecera = getString(R.string.ayer);
									} else {
										cabecera = Utils.capitalize(new SimpleDateFormat(
												"EEEE", Locale.getDefault())
												.format(date));
										sdf = new SimpleDateFormat(
												"d' 'MMMM", Locale.getDefault());
									}
									fechaCompleta = sdf.format(date);

									RelativeLayout rl_head_date = Views.generarCabeceraDia(
											getActivity(),tfExtraBold,tfThin,
											cabecera, fechaCompleta);
									// Tagged with the boxed Long of the same milliseconds stored
									// in dias, so the later findViewWithTag lookup, which compares
									// with equals, finds this header.
									rl_head_date.setTag(millisecond);
									ll_dias.addView(rl_head_date);

									for (int j = 0; j < competiciones.length(); j++) {

										JSONObject comp = competiciones
												.getJSONObject(j);

										String nombre_jornada = comp
												.getString("nombre_jornada");
										int id_competicion = comp
												.getInt("id_competicion");

										Competicion competicion = Utils
												.getCompeticion(config,
														id_competicion);

										LinearLayout.LayoutParams layout_match = new LinearLayout.LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.WRAP_CONTENT);
										layout_match.setMargins(0, 0, 0,
												(int) dp15);

										LinearLayout competicion_wrapper_java = new LinearLayout(
												getActivity());
										competicion_wrapper_java
												.setLayoutParams(layout_match);
										competicion_wrapper_java
												.setOrientation(LinearLayout.VERTICAL);

										// CABECERA COMPETICION

										RelativeLayout rl_head_competicion = new RelativeLayout(
												getActivity());
										rl_head_competicion
												.setBackgroundResource(R.drawable.bg_head_match);
										rl_head_competicion.setPadding(
												(int) dp15, (int) dp15,
												(int) dp15, (int) dp15);

										// The icon is square at two thirds of 40dp, about 26.7dp,
										// truncated to whole pixels.
										RelativeLayout.LayoutParams params_competicion_icono = new RelativeLayout.LayoutParams(
												(int) (dp40 / 1.5),
												(int) (dp40 / 1.5));
										params_competicion_icono
												.addRule(RelativeLayout.CENTER_VERTICAL);
										params_competicion_icono.setMargins(0,
												0, (int) dp15 / 2, 0);
										ImageView competicion_icono = new ImageView(
												getActivity());
										competicion_icono.setId(Utils
												.generateViewId());

										String imagen = competicion
												.getImagen();
										// With an empty image name nothing is loaded, but the
										// empty icon still takes its space to the left of the
										// name.
										if (!imagen.equals("")) {
											Picasso.with(getActivity())
													.load(url_imagenes + imagen)
													.resize(
															(int) (dp40 / 1.5),
															(int) (dp40 / 1.5))
													.into(competicion_icono);
										}

										RelativeLayout.LayoutParams params_competicion_nombre = new RelativeLayout.LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.WRAP_CONTENT);
										params_competicion_nombre
												.addRule(RelativeLayout.RIGHT_OF,
														competicion_icono
																.getId());
										params_competicion_nombre
												.addRule(RelativeLayout.CENTER_VERTICAL);
										TextView competicion_nombre = new TextView(
												getActivity());
										competicion_nombre
												.setText(competicion
														.getNombre());
										competicion_nombre
												.setTextAppearance(
														getActivity(),
														R.style.tema_Daynight_largo);
										competicion_nombre
												.setTypeface(com.briberex.co.fragments.PortadaFragment.tfBold);
										competicion_nombre
												.setTextColor(getResources().getColor(
														R.color.color_texto_2));
										competicion_nombre.setTextSize(
												TypedValue.COMPLEX_UNIT_SP, 17);

										rl_head_competicion.addView(
												competicion_icono,
												params_competicion_icono);
										rl_head_competicion.addView(
												competicion_nombre,
												params_competicion_nombre);

										// FIN CABECERA COMPETICION

										// Drawer position of the competition, 0 if it is not in the config
										int go_competicion = 0;
										ArrayList<Competicion> comps = config.getCompeticiones();

										for (int k = 0; k < comps.size(); k++) {
											if (id_competicion == comps.get(k)
													.getId()) {
												// Offset by 3 from the competition's index in the
												// config list; for example the third competition (k
												// = 2) maps to drawer item 5.
												go_competicion = k + 3;
												break;
											}
										}
										// The position is stored on the view and read back from
										// the clicked view in each listener, so every header opens
										// its own competition.
										rl_head_competicion
												.setTag(go_competicion);

										rl_head_competicion
												.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View p1) {

														// The tag holds an Integer, and the cast unboxes it;
														// setIrPortada(true) is called before the drawer
														// selection so the flag is already set when the
														// selection runs.
														int go_competicion = (int) p1
																.getTag();

														((MainActivity) getActivity())
																.setIrPortada(true);
														((MainActivity) getActivity())
																.onNavigationDrawerItemSelected(go_competicion);

													}

												});

										competicion_wrapper_java
												.addView(rl_head_competicion);

										JSONArray partidos = comp
												.getJSONArray("partidos");

										for (int l = 0; l < partidos.length(); l++) {

											JSONObject partido = partidos
													.getJSONObject(l);

											int id_partido = partido
													.getInt("id_partido");
											String escudo_local = partido
													.getString("escudo_local");
											String escudo_visitante = partido
													.getString("escudo_visitante");
											String local = partido
													.getString("local");
											String visitante = partido
													.getString("visitante");
											String resultado = partido
													.getString("resultado");
											String hora = partido
													.getString("hora");
											String estado = partido
													.getString("estado");

											final Partido partido_object = new Partido(
													id_partido,
													0,
													local,
													visitante,
													resultado,
													"", hora, estado, escudo_local, escudo_visitante);

											String canales;

											try {
												// "canales" is optional: a missing key gives an
												// empty string instead of aborting the whole
												// response.
												canales = partido.getString("canales");
											} 
											catch (JSONException e) {
												canales = "";
											}

											partido_object.setCanalesTV(canales);

											boolean ultimo;

											// Only the last match of a competition is marked; that
											// row is drawn by generarFilaPartido with this flag,
											// and it alone gets the footer. A competition with no
											// matches gets its header but no rows and no footer.
											if (l + 1 == partidos.length())
												ultimo = true;
											else
												ultimo = false;

											RelativeLayout rl_match = Views.generarFilaPartido(getActivity(), tfNormal, tfNumeros, 
												partido_object, ultimo, url_imagenes);

											// partido_object is final and new for each iteration,
											// so each row's listener opens its own match.
											rl_match.setOnClickListener(new OnClickListener() {
													public void onClick(View v) {
														goPartido(getActivity(),partido_object);
													}
												});
											competicion_wrapper_java
													.addView(rl_match);

											// FOOTER COMPETICION

											if (ultimo) {

												LinearLayout.LayoutParams layout_match_competition = new LinearLayout.LayoutParams(
														LayoutParams.MATCH_PARENT,
														LayoutParams.WRAP_CONTENT);
												layout_match_competition
														.setMargins(0, 0, 0,
																(int) dp15);

												RelativeLayout footer_competicion_wrapper_java = new RelativeLayout(
														getActivity());
												footer_competicion_wrapper_java
														.setBackgroundResource(R.drawable.bg_head_match_footer);
												footer_competicion_wrapper_java
														.setPadding(
																(int) dp15,
																(int) dp15,
																(int) dp15,
																(int) dp15);
												footer_competicion_wrapper_java
														.setLayoutParams(layout_match_competition);

												RelativeLayout.LayoutParams params_competicion_verclasificacion = new RelativeLayout.LayoutParams(
														LayoutParams.WRAP_CONTENT,
														LayoutParams.WRAP_CONTENT);
												params_competicion_verclasificacion
														.addRule(RelativeLayout.CENTER_VERTICAL);
												TextView competicion_verclasificacion = new TextView(
														getActivity());
												competicion_verclasificacion.setId(Utils.generateViewId());
												competicion_verclasificacion
														.setText(getString(R.string.ver_clasificacion));
												competicion_verclasificacion
														.setTextAppearance(
																getActivity(),
																R.style.tema_Daynight_largo);
												competicion_verclasificacion
														.setTypeface(com.briberex.co.fragments.PortadaFragment.tfBold);
												competicion_verclasificacion.setTextColor(getResources().getColor(R.color.color_texto_2));
												competicion_verclasificacion.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

												competicion_verclasificacion.setTag(go_competicion);
												// setTab(1) before the drawer selection and
												// setTab(0) after it, so the tab value is 1 only
												// during this navigation; the header and the jornada
												// text navigate without changing it.
												competicion_verclasificacion.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View p1) {

															int go_competicion = (int) p1.getTag();

															((MainActivity) getActivity()).setIrPortada(true);
															((MainActivity) getActivity()).setTab(1);
															((MainActivity) getActivity()).onNavigationDrawerItemSelected(go_competicion);
															((MainActivity) getActivity()).setTab(0);
														}

													});

												RelativeLayout.LayoutParams params_footer_competicion_icono = new RelativeLayout.LayoutParams(
														LayoutParams.WRAP_CONTENT,
														LayoutParams.WRAP_CONTENT);
												params_footer_competicion_icono.addRule(RelativeLayout.CENTER_VERTICAL);
												params_footer_competicion_icono.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
												params_footer_competicion_icono.setMargins(5, 0, 0, 0);

												TextView footer_competicion_icono = new TextView(getActivity());
												footer_competicion_icono.setId(Utils.generateViewId());
												footer_competicion_icono.setText(R.string.lnr_arrow_right);
												footer_competicion_icono.setTypeface(fa);
												footer_competicion_icono.setTextColor(getResources().getColor(R.color.color_texto_2));
												footer_competicion_icono.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

												// The jornada name sits left of the right-aligned
												// arrow, with right gravity, so both hug the right
												// edge of the footer.
												RelativeLayout.LayoutParams params_footer_competicion_texto = new RelativeLayout.LayoutParams(
														LayoutParams.WRAP_CONTENT,
														LayoutParams.WRAP_CONTENT);
												params_footer_competicion_texto
														.addRule(RelativeLayout.CENTER_VERTICAL);
												params_footer_competicion_texto
														.addRule(RelativeLayout.LEFT_OF,
																footer_competicion_icono
																		.getId());
												TextView footer_competicion_texto = new TextView(
														getActivity());
												footer_competicion_texto.setId(Utils.generateViewId());
												footer_competicion_texto
														.setText(nombre_jornada);
												footer_competicion_texto.setGravity(Gravity.RIGHT);
												footer_competicion_texto.setTextAppearance(
														getActivity(),
														R.style.tema_Daynight_largo);
												footer_competicion_texto
														.setTypeface(tfBold);
												footer_competicion_texto
														.setTextColor(getResources().getColor(R.color.color_texto_2));
												footer_competicion_texto.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
												footer_competicion_texto.setTag(go_competicion);
												footer_competicion_texto.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View p1) {

															int go_competicion = (int) p1.getTag();

															((MainActivity) getActivity()).setIrPortada(true);
															((MainActivity) getActivity()).onNavigationDrawerItemSelected(go_competicion);

														}

													});

												RelativeLayout.LayoutParams params_footer_competicion_icono2 = new RelativeLayout.LayoutParams(
														LayoutParams.WRAP_CONTENT,
														LayoutParams.WRAP_CONTENT);
												params_footer_competicion_icono2.addRule(RelativeLayout.CENTER_VERTICAL);
												params_footer_competicion_icono2.addRule(RelativeLayout.RIGHT_OF,competicion_verclasificacion.getId());
												params_footer_competicion_icono2.setMargins(5, 0, 0, 0);

												TextView footer_competicion_icono2 = new TextView(getActivity());
												footer_competicion_icono2.setText(R.string.lnr_arrow_right);
												footer_competicion_icono2.setTypeface(fa);
												footer_competicion_icono2.setTextColor(getResources().getColor(R.color.color_texto_2));
												footer_competicion_icono2.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);

												footer_competicion_wrapper_java.addView(competicion_verclasificacion, params_competicion_verclasificacion);
												footer_competicion_wrapper_java.addView(footer_competicion_icono2,params_footer_competicion_icono2);
												footer_competicion_wrapper_java.addView(footer_competicion_icono,params_footer_competicion_icono);
												footer_competicion_wrapper_java.addView(footer_competicion_texto,params_footer_competicion_texto);

												competicion_wrapper_java.addView(footer_competicion_wrapper_java);

												// FIN FOOTER COMPETICION
											}

										}

										// The competition block is appended after its day's
										// header, so ll_dias alternates between one day header and
										// that day's competitions.
										ll_dias.addView(competicion_wrapper_java);

									}

								}

							} // end for fechas

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
								// The delay lets the newly added views be laid out first, because
								// before a layout pass getTop of a new view returns 0 and every
								// scroll target would be wrong.
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {

										scroll = (ScrollView) rootView.findViewById(R.id.scroll);
										// Midnight today in the default zone, the same basis as
										// the parsed dias values, so a header for today has a tag
										// equal to this value.
										final long today = new LocalDate().toDate().getTime();

										try {
											// When no header has today's tag, findViewWithTag
											// returns null and getRelativeTop throws, which sends
											// control to the fallback below.
											RelativeLayout head_day = (RelativeLayout) rootView.findViewWithTag(today);
											y = getRelativeTop(head_day);
											scroll.smoothScrollTo(0, y - actionBarHeight);

										} catch (Exception e) {
											// No header for today: scroll to the next day, or else to the last one
											int indiceSiguiente = 0;
											long difmin = Long.MAX_VALUE;

											// The first positive difference in response order is
											// used. Example: today is 3 June and dias holds 1, 2,
											// 5 and 6 June; the first positive difference is at
											// index 2, so the view scrolls to 5 June.
											for (int i = 0; i < dias.size(); i++) {
												long dif = dias.get(i) - today;
												if (dif > 0 && dif < Long.MAX_VALUE) {
													difmin = dif;
													indiceSiguiente = i;
													break;
												}
											}

											// difmin keeps Long.MAX_VALUE only when no day is
											// after today; then the last day is used, and with an
											// empty dias nothing scrolls.
											if (difmin < Long.MAX_VALUE) {
												RelativeLayout head_day = (RelativeLayout) rootView.findViewWithTag(dias.get(indiceSiguiente));
												y = getRelativeTop(head_day);
												scroll.smoothScrollTo(0, y - actionBarHeight);
											} else if (!dias.isEmpty()) {
												RelativeLayout head_day = (RelativeLayout) rootView.findViewWithTag(dias.get(dias.size() - 1));
												y = getRelativeTop(head_day);
												scroll.smoothScrollTo(0, y - actionBarHeight);
											}

										}

									}
								}, 200);
							}

						} catch (JSONException e) {
							// Malformed JSON logs and shows a toast; any views built before the
							// error stay on screen.
							e.printStackTrace();
							Log.e("Footbup Colombia", "JSON Error: " + e.toString());
							Toast.makeText(getActivity(), getString(R.string.json_load_data_error),
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							// Other failures, such as a date parse error, are logged with no
							// message for the user.
							e.printStackTrace();
							Log.e("Footbup Colombia", "JSON Error: " + e.toString());
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						try {

							// Hides the spinner and shows a toast. Any exception here, for example
							// after the fragment has lost its activity, ends the handler silently.
							rootView.findViewById(R.id.pb_portada).setVisibility(View.GONE);
							Log.e("Footbup Colombia", "Load data error: "
									+ error.toString());
							Toast.makeText(getActivity(),
									getString(R.string.json_load_data_error),
									Toast.LENGTH_SHORT).show();

						} catch (Exception e) {
							return;
						}
					}
				});

		jsObjRequest.setTag(REQUEST_TAG);

		// The queue is made on the first load, kept for later ones and stopped in onDestroy.
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(getActivity());

		mRequestQueue.add(jsObjRequest);

	}

	public static PortadaFragment newInstance() {
		return new PortadaFragment();
	}

	public PortadaFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Fills the static fonts and dp sizes that loadData and the Views helpers read. onCreate runs
	 * before onCreateView, so they are set before the first loadData call.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tfNormal = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/campton_light.ttf");
		tfExtraBold = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/campton_extra_bold.ttf");
		tfBold = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/campton_bold.ttf");
		tfThin = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/campton_thin.ttf");
		tfNumeros = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/NOVECENTOWIDE-MEDIUM.ttf");
		fa = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Linearicons.ttf");

		// Converts dp to pixels with the display density; for example 15dp at density 2.0 gives
		// 30px, truncated to int where used.
		dp15 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
				getResources().getDisplayMetrics());

		dp40 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				getResources().getDisplayMetrics());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_portada, container, false);

		try {

			TypedValue tv = new TypedValue();
			if (getActivity().getTheme().resolveAttribute(
					android.R.attr.actionBarSize, tv, true)) {
				actionBarHeight = TypedValue.complexToDimensionPixelSize(
						tv.data, getResources().getDisplayMetrics());
			}

			// Must be set before loadData: the response handler reads config for competitions and
			// url_imagenes for icons.
			config = Utils.getConfig(getActivity());
			url_imagenes = config.getUrl_imagenes();

			// If anything above throws, no request was queued, so the catch hides the spinner
			// itself.
			loadData();

		} catch (Exception e) {
			// Nothing was loaded: the spinner goes and the user is told.
			rootView.findViewById(R.id.pb_portada).setVisibility(View.GONE);
			Toast.makeText(getActivity(), getString(R.string.json_load_data_error),
					Toast.LENGTH_SHORT).show();
		}

		return rootView;
	}

	@Override
	public void onRefreshFragment() {

		// Reloads only while the fragment is attached and visible; a hidden page is left as it is.
		if (isAdded() && isVisible()) {
			loadData();
		}

	}

	@Override
	public void onStop() {
		super.onStop();

		if (mRequestQueue != null) {
			// Cancelling by tag means no response or error callback runs for these requests after
			// the fragment stops.
			mRequestQueue.cancelAll(REQUEST_TAG);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mRequestQueue != null) {
			// Ends the queue's worker threads; the queue is not used again by this instance.
			mRequestQueue.stop();
		}
	}

}
