/*
 * Shows one match's event timeline. When the tab becomes visible and PartidoActivity.eventosLoaded
 * is false, LoadJSON fetches the events with Volley, rebuilds the static eventos list and
 * PartidoActivity.goles, and calls loadUI to draw one row per event with an icon, minute and text.
 * The request, queue, match id, typefaces, sizes and loaded flags are statics on PartidoActivity.
 * When the match header is not loaded yet, the response's detalles_partido goes to
 * PartidoActivity.loadMainData. Only a fully handled response marks the tab loaded; a failure
 * hides the spinner and shows an error toast.
 */
package com.briberex.co.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.briberex.co.R;
import com.briberex.co.helpers.Utils;
import com.briberex.co.model.Evento;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("Convert2Lambda")
public class EventosFragment extends Fragment {
	/**
	 * Set in onCreateView; LoadJSON checks it for null because the visible hint can arrive before
	 * the view exists.
	 */
	private View rootView;
	/**
	 * Static, so it outlives a fragment instance; each successful response replaces it with a new
	 * list, which loadUI reads.
	 */
	static ArrayList<Evento> eventos = new ArrayList<>();

	public static Fragment newInstance(){
	   return new EventosFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.eventos, container, false);
		return rootView;
	}

	/**
	 * Loads when shown until a response has been drawn: the flag is set on success only, so a
	 * failed load runs again the next time the tab is shown. When the match header is not loaded
	 * yet, this response fills it too.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (!PartidoActivity.eventosLoaded) {
				LoadJSON(!PartidoActivity.mainLoaded);
			}
		}
	}

	/**
	 * Queues a GET for this match's events with tipo=eventos and version=1; loadMain asks the
	 * handler to also fill the match header. Each call builds a new request and overwrites
	 * PartidoActivity.jsObjRequestEventos.
	 */
	public void LoadJSON(final boolean loadMain){
		if (rootView != null) {
			ProgressBar pbLoading = (ProgressBar) rootView.findViewById(R.id.pbLoading);
			pbLoading.setVisibility(View.VISIBLE);
		}

		// Short, non-daylight name of the default time zone, encoded with Utils.codificar for the
		// gtm parameter.
		String TimeZoneDisplayName = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
		TimeZoneDisplayName = Utils.codificar(TimeZoneDisplayName);

		PartidoActivity.jsObjRequestEventos = new JsonObjectRequest(Request.Method.GET,
				"http://www.scores-host.example/auto/getJSonFutbol.php" +
						"?app=briberex_co&zona=detalle&id_partido=" +
						PartidoActivity.idPartido + "&tipo=eventos&gtm=" +
						TimeZoneDisplayName + "&version=1",
				null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Any exception shows the error toast and hides the spinner; the tab then
						// stays unloaded, so showing it again retries.
						try {

							// Both lists are rebuilt for each response, so a reload replaces
							// entries rather than appending; goles is shared with PartidoActivity.
							eventos = new ArrayList<>();
							PartidoActivity.goles = new ArrayList<>();
							JSONArray jsonArray = response.getJSONArray("eventos");

							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject obj = jsonArray.getJSONObject(i);

								// destino decides where loadUI places the row: 0 at the left, 1 at
								// the right, and any other value centred.
								int destino = obj.getInt("destino");
								int minuto = obj.getInt("minuto");
								String accion = obj.getString("accion");
								String objeto = obj.getString("objeto");
								Evento evento = new Evento(minuto, destino, accion, objeto);
								eventos.add(evento);
								// goal, own-goal and penalty count as goals, but penalty-missed
								// does not. Goals keep the order they have in the timeline.
								if(accion.equals("goal") || accion.equals("own-goal") || accion.equals("penalty")){
									PartidoActivity.goles.add(evento);
								}
							}

							// The header is parsed before loadUI and the flag is set last. A
							// missing detalles_partido or an exception while drawing therefore
							// leaves the tab unloaded.
							if (loadMain)
								PartidoActivity.loadMainData(response.getJSONObject("detalles_partido"));

							loadUI();
							PartidoActivity.eventosLoaded = true;
						} catch (JSONException e) {
							e.printStackTrace();
							rootView.findViewById(R.id.pbLoading).setVisibility(View.GONE);
							Toast.makeText(getActivity(), getString(R.string.partido_msg_error),Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
							rootView.findViewById(R.id.pbLoading).setVisibility(View.GONE);
							Toast.makeText(getActivity(), getString(R.string.partido_msg_error),Toast.LENGTH_SHORT).show();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The request failed: the spinner is hidden and the toast shown, and
						// eventosLoaded stays false, so the tab retries when shown again.
						rootView.findViewById(R.id.pbLoading).setVisibility(View.GONE);
						Toast.makeText(getActivity(), getString(R.string.partido_msg_error),Toast.LENGTH_SHORT).show();
					}
				});
		PartidoActivity.jsObjRequestEventos.setTag("req_eventos");
		PartidoActivity.mRequestQueue.add(PartidoActivity.jsObjRequestEventos);
	}

	/**
	 * Redraws the timeline from the static eventos list. It reuses the layout's tvNoStatistics,
	 * tvNoStatisticsIcon and svEstadisticas ids for the empty placeholder and the scroll view.
	 */
	public void loadUI(){
		ProgressBar pbLoading = (ProgressBar) rootView.findViewById(R.id.pbLoading);
		pbLoading.setVisibility(View.GONE);

		LinearLayout LayoutEventos = (LinearLayout) rootView.findViewById(R.id.llEventos);
		// Cleared first so that redraws do not stack rows.
		LayoutEventos.removeAllViews();
		TextView tvNoEvents = (TextView) rootView.findViewById(R.id.tvNoStatistics);
		tvNoEvents.setTypeface(PartidoActivity.tfNormal);
		tvNoEvents.setText(getString(R.string.partido_tv_no_info));
		TextView tvNoEventsIcon = (TextView) rootView.findViewById(R.id.tvNoStatisticsIcon);
		tvNoEventsIcon.setTypeface(PartidoActivity.fa);
		tvNoEventsIcon.setText(R.string.ico_public);

		ScrollView svEventos = (ScrollView) rootView.findViewById(R.id.svEstadisticas);

		// No events shows the placeholder and hides the list; otherwise the reverse.
		if (eventos.size() == 0) {
			tvNoEvents.setVisibility(View.VISIBLE);
			tvNoEventsIcon.setVisibility(View.VISIBLE);

			svEventos.setVisibility(View.GONE);
		} else {
			tvNoEvents.setVisibility(View.GONE);
			tvNoEventsIcon.setVisibility(View.GONE);

			svEventos.setVisibility(View.VISIBLE);

			for (int i = 0; i < eventos.size(); i++) {
				Evento evento = eventos.get(i);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				RelativeLayout relativeLayout = new RelativeLayout(getActivity());
				// Even rows use the high gradient and odd rows the low one: rows 0 and 2 are high,
				// row 1 is low.
				if (i % 2 == 0) {
					relativeLayout.setBackgroundResource(R.drawable.unsel_gradient_high);
				} else {
					relativeLayout.setBackgroundResource(R.drawable.unsel_gradient_low);
				}
				// Half of dp15 on every side; integer division means an odd dp15 such as 45 gives
				// 22.
				relativeLayout.setPadding(PartidoActivity.dp15 / 2, PartidoActivity.dp15 / 2, PartidoActivity.dp15 / 2, PartidoActivity.dp15 / 2);

				LinearLayout linearLayout = new LinearLayout(getActivity());
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);

				String accion = evento.getAccion();

				// 0 means no icon. own-goal and penalty share the goal icon, and inicio or fin
				// match in any case.
				int source = 0;

				if (accion.equals("yellow-card")) {
					source = R.drawable.timeline_yellow_card;
				} else if (accion.equals("2nd-yellow-card")) {
					source = R.drawable.timeline_2nd_yellow_card;
				} else if (accion.equals("red-card")) {
					source = R.drawable.timeline_red_card;
				} else if (accion.equals("goal")) {
					source = R.drawable.timeline_goal;
				} else if (accion.equals("own-goal")) {
					source = R.drawable.timeline_goal;
				} else if (accion.equals("penalty-missed")) {
					source = R.drawable.timeline_penalty_missed;
				} else if (accion.equals("penalty")) {
					source = R.drawable.timeline_goal;
				} else if (accion.equals("substitution")) {
					source = R.drawable.timeline_subs;
				} else if (accion.equalsIgnoreCase("inicio") || accion.equalsIgnoreCase("fin")) {
					source = R.drawable.timeline_kickoff;
				}

				// Icon, minute and title are all vertically centred in the horizontal row, and
				// Picasso scales the icon to dp32 by dp32.
				LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				paramsImage.gravity = Gravity.CENTER_VERTICAL;
				ImageView ivTypeEvent = new ImageView(getActivity());
				// An action not listed above has no icon; its row is still drawn.
				if (source != 0)
					Picasso.with(getActivity()).load(source).resize(PartidoActivity.dp32, PartidoActivity.dp32).into(ivTypeEvent);

				// The minute gets an apostrophe: 45 becomes "45'".
				String minuto = evento.getMinuto() + "'";

				LinearLayout.LayoutParams paramsMinuto = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				paramsMinuto.gravity = Gravity.CENTER_VERTICAL;
				paramsMinuto.setMargins(PartidoActivity.dp15 / 2, 0, PartidoActivity.dp15 / 2, 0);
				TextView tvMinuto = new TextView(getActivity());
				tvMinuto.setText(minuto);
				tvMinuto.setTypeface(PartidoActivity.tfNormal);
				String eventTitle = evento.getObjeto();

				// The markers inicio and fin, in any case, are replaced by the inicio_partido and
				// fin_partido strings, upper-cased with US rules. Each "|" then becomes a line
				// break, so "A|B" shows on two lines.
				if (eventTitle.equalsIgnoreCase("inicio")) {
					eventTitle = getString(R.string.inicio_partido).toUpperCase(Locale.US);
				} else if (eventTitle.equalsIgnoreCase("fin")) {
					eventTitle = getString(R.string.fin_partido).toUpperCase(Locale.US);
				}
				String titleWithBreaks = eventTitle.replace("|", "\r\n");

				LinearLayout.LayoutParams paramsTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				paramsTitle.gravity = Gravity.CENTER_VERTICAL;
				paramsTitle.setMargins(PartidoActivity.dp15 / 2, 0, PartidoActivity.dp15 / 2, 0);
				TextView tvTypeEvent = new TextView(getActivity());
				tvTypeEvent.setText(titleWithBreaks);
				tvTypeEvent.setTypeface(PartidoActivity.tfNormal);

				// paramsLinear places the whole row. With no rule added, as for destino 0, the row
				// stays at the left.
				RelativeLayout.LayoutParams paramsLinear = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// destino 0 puts icon, minute and title in order from the left. destino 1 uses the
				// mirror order, aligned right. Any other value centres the icon and title and
				// shows no minute.
				if (evento.getDestino() == 0) {
					tvTypeEvent.setGravity(Gravity.LEFT);
					linearLayout.addView(ivTypeEvent, paramsImage);
					linearLayout.addView(tvMinuto, paramsMinuto);
					linearLayout.addView(tvTypeEvent, paramsTitle);
				} else if (evento.getDestino() == 1) {
					paramsLinear.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					tvTypeEvent.setGravity(Gravity.RIGHT);
					linearLayout.addView(tvTypeEvent, paramsTitle);
					linearLayout.addView(tvMinuto, paramsMinuto);
					linearLayout.addView(ivTypeEvent, paramsImage);
				} else {
					paramsLinear.addRule(RelativeLayout.CENTER_HORIZONTAL);
					tvTypeEvent.setGravity(Gravity.CENTER);
					linearLayout.addView(ivTypeEvent, paramsImage);
					linearLayout.addView(tvTypeEvent, paramsTitle);
				}
				relativeLayout.addView(linearLayout, paramsLinear);
				// Each row spans the list's width and is appended in event order.
				LayoutEventos.addView(relativeLayout, params);
			}
		}
	}
}
