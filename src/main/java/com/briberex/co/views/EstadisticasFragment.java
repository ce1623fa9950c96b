/*
 * Shows one match's statistics tab. When the tab becomes visible and PartidoActivity says it is
 * not loaded yet, LoadJSON fetches the statistics with Volley, rebuilds the static estadisticas
 * list from the response and calls loadUI, which draws one row per entry with a title, both teams'
 * values and a proportional bar. The request, request queue, match id, typefaces and loaded flags
 * are statics on PartidoActivity, so this fragment depends on that activity's state. When the
 * match header is not loaded yet, the same response fills it through PartidoActivity.loadMainData.
 * Success marks the tab loaded; a failure hides the spinner and shows an error toast.
 */
package com.briberex.co.views;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.briberex.co.model.EstadisticaPartido;

import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("Convert2Lambda")
public class EstadisticasFragment extends Fragment {
	/**
	 * Set in onCreateView and null until then, which is why LoadJSON checks it before showing the
	 * spinner.
	 */
	private View rootView;
	/**
	 * Static, so it is shared by all instances and outlives a fragment instance; each successful
	 * response replaces it with a new list, which loadUI then reads.
	 */
	static ArrayList<EstadisticaPartido> estadisticas = new ArrayList<>();

	public static Fragment newInstance() {
		return new EstadisticasFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.estadisticas, container, false);
		return rootView;
	}

	/**
	 * Loads when shown until a response has been drawn: the flag is set on success only, so a
	 * failed load runs again the next time the tab is shown (PartidoActivity resets
	 * estadisticasLoaded for another match). When the match header is not loaded yet, this
	 * response fills it too.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (!PartidoActivity.estadisticasLoaded) {
				LoadJSON(!PartidoActivity.mainLoaded);
			}
		}
	}
	/**
	 * Builds a GET request for this match's statistics and queues it; loadMain makes the response
	 * handler also pass detalles_partido to PartidoActivity.loadMainData. Each call creates a new
	 * request and overwrites PartidoActivity.jsObjRequestEstadisticas.
	 */
	public void LoadJSON(final boolean loadMain){
		// setUserVisibleHint can run before onCreateView, while rootView is still null; the
		// spinner is then skipped but the request is still sent.
		if (rootView != null) {
			ProgressBar pbLoading = (ProgressBar) rootView.findViewById(R.id.pbLoading);
			pbLoading.setVisibility(View.VISIBLE);
		}

		// Short, non-daylight name of the device's default time zone, passed through
		// Utils.codificar and sent as the gtm parameter.
		String TimeZoneDisplayName = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
		TimeZoneDisplayName = Utils.codificar(TimeZoneDisplayName);

		PartidoActivity.jsObjRequestEstadisticas = new JsonObjectRequest(Request.Method.GET,
				"http://www.scores-host.example/auto/getJSonFutbol.php" +
						"?app=briberex_co&zona=detalle&id_partido=" +
						PartidoActivity.idPartido + "&tipo=estadisticas&gtm=" + TimeZoneDisplayName,
				null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// A missing key or wrong type anywhere aborts the whole response. loadUI
						// is then not called: the spinner is hidden and the error toast shows.
						try {

							// A fresh list per response, so a reload does not append to entries
							// from an earlier load.
							estadisticas = new ArrayList<>();
							JSONArray jsonArray = response.getJSONArray("estadisticas");

							for (int i = 0; i < jsonArray.length(); i++) {

								JSONObject obj = jsonArray.getJSONObject(i);

								// All three fields are read as strings; values such as percentages
								// are only turned into numbers in loadUI.
								String campo = obj.getString("campo");
								String valor_local = obj.getString("valor_local");
								String valor_visitante = obj.getString("valor_visitante");

								EstadisticaPartido estadisticaPartido = new EstadisticaPartido(campo,valor_local, valor_visitante);
								estadisticas.add(estadisticaPartido);
							}
							// The header is read before loadUI and the flag is set last. A
							// response without detalles_partido when loadMain is true therefore
							// goes to the catch and leaves the tab unloaded.
							if (loadMain)
								PartidoActivity.loadMainData(response.getJSONObject("detalles_partido"));
							loadUI();
							PartidoActivity.estadisticasLoaded = true;
						} catch (Exception e) {
							e.printStackTrace();
							rootView.findViewById(R.id.pbLoading).setVisibility(View.GONE);
							Toast.makeText(getActivity(), getString(R.string.partido_msg_error), Toast.LENGTH_SHORT).show();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network or HTTP failure gets the same handling as a parse failure, and
						// estadisticasLoaded stays false, so the next visible hint retries.
						rootView.findViewById(R.id.pbLoading).setVisibility(View.GONE);
						Toast.makeText(getActivity(), getString(R.string.partido_msg_error), Toast.LENGTH_SHORT).show();
					}
				});
		// The request is kept in a PartidoActivity static and tagged, so the shared queue can
		// single it out by tag.
		PartidoActivity.jsObjRequestEstadisticas.setTag("req_estadisticas");
		PartidoActivity.mRequestQueue.add(PartidoActivity.jsObjRequestEstadisticas);

	}

	/**
	 * Rebuilds the statistics view from the static list. It needs estadisticas filled and rootView
	 * set, and it runs on the main thread because Volley delivers responses there.
	 */
	public void loadUI() {
		ProgressBar pbLoading = (ProgressBar) rootView.findViewById(R.id.pbLoading);
		pbLoading.setVisibility(View.GONE);

		LinearLayout LayoutEstadisticas = (LinearLayout) rootView.findViewById(R.id.llEstadisticas);
		// Clears rows from an earlier draw so that a reload does not duplicate them.
		LayoutEstadisticas.removeAllViews();
		TextView tvNoStatistics = (TextView) rootView.findViewById(R.id.tvNoStatistics);
		tvNoStatistics.setTypeface(PartidoActivity.tfNormal);
		tvNoStatistics.setText(getString(R.string.partido_tv_no_estadisticas));
		TextView tvNoStatisticsIcon = (TextView) rootView.findViewById(R.id.tvNoStatisticsIcon);
		tvNoStatisticsIcon.setTypeface(PartidoActivity.fa);
		tvNoStatisticsIcon.setText(R.string.ico_shared_footbball);

		ScrollView svEstadisticas = (ScrollView) rootView.findViewById(R.id.svEstadisticas);

		// An empty list shows the placeholder text and icon and hides the scroll view; otherwise
		// the reverse.
		if(estadisticas.size() == 0){
//			No hay estadísticas
			tvNoStatistics.setVisibility(View.VISIBLE);
			tvNoStatisticsIcon.setVisibility(View.VISIBLE);

			svEstadisticas.setVisibility(View.GONE);
		}else{
			tvNoStatistics.setVisibility(View.GONE);
			tvNoStatisticsIcon.setVisibility(View.GONE);

			svEstadisticas.setVisibility(View.VISIBLE);

			// CargA los campos
			for (int i = 0; i < estadisticas.size(); i++) {
				EstadisticaPartido estadisticasPartido = estadisticas.get(i);

				RelativeLayout rl = new RelativeLayout(getActivity());

				// Row colours alternate by index: rows 0, 2 and 4 get tabla_divisor_high, rows 1,
				// 3 and 5 get tabla_divisor_low.
				if (i % 2 == 0) {
					rl.setBackgroundColor(getResources().getColor(R.color.tabla_divisor_high));
				}else{
					rl.setBackgroundColor(getResources().getColor(R.color.tabla_divisor_low));
				}
				TextView tvCampo = new TextView(getActivity());
				tvCampo.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				tvCampo.setTypeface(PartidoActivity.tfNormal);
				tvCampo.setTextColor(Color.parseColor("#666666"));
				tvCampo.setTextSize(14);
				tvCampo.setGravity(Gravity.CENTER);
				tvCampo.setPadding(5, 15, 5, 5);
				// The title needs a generated id because the values row is placed under it with a
				// BELOW rule.
				int tvCampoID = Utils.generateViewId();
				tvCampo.setId(tvCampoID);
				String nombreCampo = estadisticasPartido.getCampo();

				// Known Spanish labels from the server are swapped for string resources. Matching
				// is exact and case-sensitive, and any other label is shown as received.
				if(nombreCampo.equals("Córner")){
					nombreCampo = getString(R.string.core);
				}else if(nombreCampo.equals("Faltas")){
					nombreCampo = getString(R.string.faltas);
				}else if(nombreCampo.equals("Fueras de juego")){
					nombreCampo = getString(R.string.fueras_de_juego);
				}else if(nombreCampo.equals("Paradas del portero")){
					nombreCampo = getString(R.string.paradas_del_portero);
				}else if(nombreCampo.equals("Posesión")){
					nombreCampo = getString(R.string.posesion);
				}else if(nombreCampo.equals("Saques de banda")){
					nombreCampo = getString(R.string.saques_de_banda);
				}else if(nombreCampo.equals("Saques de falta")){
					nombreCampo = getString(R.string.saques_de_falta);
				}else if(nombreCampo.equals("Tiros a puerta")){
					nombreCampo = getString(R.string.tiros_a_puerta);
				}else if(nombreCampo.equals("Tiros fuera")){
					nombreCampo = getString(R.string.tiros_fuera);
				}


				tvCampo.setText(nombreCampo);

				// The values row holds the local value at the left edge and the visitor value at
				// the right edge, with the bar between them placed by RIGHT_OF and LEFT_OF rules.
				// Both values need generated ids for those rules.
				RelativeLayout rlValores = new RelativeLayout(getActivity());
				RelativeLayout.LayoutParams paramsRLValores = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				paramsRLValores.addRule(RelativeLayout.BELOW, tvCampoID);
				rlValores.setLayoutParams(paramsRLValores);
				TextView tvValorLocal = new TextView(getActivity());
				RelativeLayout.LayoutParams paramsTVValorLocal = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				paramsTVValorLocal.addRule(RelativeLayout.CENTER_VERTICAL);
				tvValorLocal.setTypeface(PartidoActivity.tfNormal);
				tvValorLocal.setTextColor(Color.parseColor("#666666"));
				tvValorLocal.setTextSize(14);
				tvValorLocal.setGravity(Gravity.CENTER);
				tvValorLocal.setPadding(15, 0, 15, 15);
				int tvValorLocalID = Utils.generateViewId();
				tvValorLocal.setId(tvValorLocalID);
				tvValorLocal.setText(estadisticasPartido.getValor_local());

				TextView tvValorVisitante = new TextView(getActivity());
				RelativeLayout.LayoutParams paramsTVValorVisitante = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				paramsTVValorVisitante.addRule(RelativeLayout.CENTER_VERTICAL);
				paramsTVValorVisitante.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				tvValorVisitante.setTypeface(PartidoActivity.tfNormal);
				tvValorVisitante.setTextColor(Color.parseColor("#666666"));
				tvValorVisitante.setTextSize(14);
				tvValorVisitante.setGravity(Gravity.CENTER);
				tvValorVisitante.setPadding(15, 0, 15, 15);
				int tvValorVisitanteID = Utils.generateViewId();
				tvValorVisitante.setId(tvValorVisitanteID);
				tvValorVisitante.setText(estadisticasPartido.getValor_visitante());

				LinearLayout llBarra = new LinearLayout(getActivity());
				llBarra.setOrientation(LinearLayout.HORIZONTAL);

				RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rlParams.addRule(RelativeLayout.RIGHT_OF, tvValorLocalID);
				rlParams.addRule(RelativeLayout.LEFT_OF, tvValorVisitanteID);
				rlParams.addRule(RelativeLayout.CENTER_VERTICAL);

				int totalValores = 0;
				int valorLocal = 0;
				int valorVisitante = 0;

				// A value that is not a plain integer is retried with its last character removed:
				// "55%" and "45%" become 55 and 45, for a total of 100. A value that still fails
				// to parse throws out of loadUI into the catch in onResponse, so the error toast
				// shows and the tab stays unloaded.
				try {
					valorLocal = Integer.parseInt(estadisticasPartido.getValor_local());
					valorVisitante = Integer.parseInt(estadisticasPartido.getValor_visitante());
					totalValores = valorLocal + valorVisitante;
				}catch(NumberFormatException ex){
					// Quita el último carácter (unidad) y vuelve a intentarlo
					String valorLocalString = estadisticasPartido.getValor_local();
					String valorVisitanteString = estadisticasPartido.getValor_visitante();
					valorLocal = Integer.parseInt(valorLocalString.substring(0, valorLocalString.length()-1));
					valorVisitante = Integer.parseInt(valorVisitanteString.substring(0, valorVisitanteString.length()-1));
					totalValores = valorLocal + valorVisitante;
				}
				// Each side's share of the total. For example, 6 and 4 give 0.6 and 0.4; 0 and 0
				// give 0 and 0, an empty bar.
				float weightLocal = (float)valorLocal/Math.max(totalValores, 1);
				float weightVisitante = (float)valorVisitante/Math.max(totalValores, 1);

				// A weight sum of 1 with zero-width children makes each part's width equal to its
				// share: weights 0.55 and 0.45 fill 55% and 45% of the space between the two
				// values.
				llBarra.setWeightSum(1);
				llBarra.setPadding(0, 0, 0, 15);

				// The local part is in background_cank and the visitor part in grey; both are 10
				// pixels high, because the size is given in raw pixels.
				FrameLayout llVLocal = new FrameLayout(getActivity());
				llVLocal.setLayoutParams(new LinearLayout.LayoutParams(0, 10, weightLocal));
				llVLocal.setBackgroundColor(getResources().getColor(R.color.background_cank));

				FrameLayout llVVisitante = new FrameLayout(getActivity());
				llVVisitante.setLayoutParams(new LinearLayout.LayoutParams(0, 10, weightVisitante));
				llVVisitante.setBackgroundColor(Color.parseColor("#aaaaaa"));

				llBarra.addView(llVLocal);
				llBarra.addView(llVVisitante);


				// Each value gets its own params inside rlValores. rlValores sits under the title
				// inside the striped row, and the row is appended to llEstadisticas in list order.
				rlValores.addView(tvValorLocal, paramsTVValorLocal);
				rlValores.addView(llBarra, rlParams);
				rlValores.addView(tvValorVisitante, paramsTVValorVisitante);

				rl.addView(tvCampo);
				rl.addView(rlValores);
				LayoutEstadisticas.addView(rl);

			}
		}
	}
}
