/*
 * Downloads the match's earlier meetings between the two teams, groups them by competition and
 * shows them with a win/draw/win tally. The download starts from setUserVisibleHint rather than
 * onCreateView. LoadJSON fills static fields with team names, competition headers and the grouped
 * matches, and can also pass the match details to PartidoActivity. loadUI then counts results per
 * team and binds the groups to a CalendarioAdapter in an expandable list with every group open.
 * The load flag, fonts and request queue are static members of PartidoActivity.
 */
package com.briberex.co.views;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.briberex.co.R;
import com.briberex.co.adapters.CalendarioAdapter;
import com.briberex.co.helpers.Utils;
import com.briberex.co.model.Partido;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnfrentamientosFragment extends Fragment {

	private View rootView;

	private CalendarioAdapter adapter;
	private ExpandableListView lista;
	/**
	 * These are static fields, so they are shared by every instance and replaced together by each
	 * successful response.
	 */
	static String eqlocal,eqvisitante;
	/**
	 * The header order follows the first time each competition appears in the response. The
	 * LinkedHashMap keeps the same order for its keys.
	 */
	static ArrayList<String> cabeceras = new ArrayList<String>();
	static LinkedHashMap<String, ArrayList<Partido>> partidos = new LinkedHashMap<String, ArrayList<Partido>>();
	
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
	}
	
	public static Fragment newInstance() {
		return new EnfrentamientosFragment();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_enfrentamientos, container, false);
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
        
        if (isVisibleToUser){
        	// This loads once per activity flag. The flag is set only when a response has been
        	// drawn, so a failed load runs again the next time the tab is shown.
        	if(!PartidoActivity.enfrentamientosLoaded){
        		// When PartidoActivity.mainLoaded is false, this response also supplies the
        		// activity's match details.
        		LoadJSON(!PartidoActivity.mainLoaded);
        	}
        }
	}
	
	/**
	 * Metodo que se ejecuta cuando la vista esta visible y se llama para descargar los datos del JSon del servidor
	 */
	public void LoadJSON(final boolean isLoadMain) {
		if (rootView!=null) ((ProgressBar)rootView.findViewById(R.id.loading_view_all_favoritos)).setVisibility(View.VISIBLE);

		// Short, non-daylight display name of the default time zone. It is passed through
		// Utils.codificar and sent as the gtm parameter.
		String zonaTiempo = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
		zonaTiempo = Utils.codificar(zonaTiempo);

		// Creamos una nueva peticion de tipo JSONObject
		String url = "http://www.partidos-api.example/auto/getJSonFutbol.php?app=briberex_co&zona=detalle&id_partido="+PartidoActivity.idPartido+"&tipo=enfrentamientos&gtm="+zonaTiempo;
		PartidoActivity.jsObjRequestEnfrentamientos = new JsonObjectRequest(Request.Method.GET, url,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {

							JSONObject detalles_partido = response.getJSONObject("detalles_partido");
							eqlocal = detalles_partido.getString("local");
							eqvisitante = detalles_partido.getString("visitante");
							String escudo_local = detalles_partido.getString("escudo_local");
							String escudo_visitante = detalles_partido.getString("escudo_visitante");

							// New collections replace the static ones before parsing. A response
							// that fails part-way leaves them partly filled, but loadUI is not
							// reached.
							partidos = new LinkedHashMap<String, ArrayList<Partido>>();
							cabeceras = new ArrayList<String>();
							
							JSONArray jArray = response.getJSONArray("enfrentamientos");
							for(int i = 0; i < jArray.length();i++){
								JSONObject j = jArray.getJSONObject(i);
								String local = j.getString("local");
								String visitante = j.getString("visitante");
								String resultado = j.getString("resultado");
								String fecha = j.getString("fecha");
								String competicion = j.getString("competicion");

								
								String escudoPartidoLocal;
								String escudoPartidoVisitante;
								// A past match gets its crests swapped when its home side is not
								// the current home side. For example, with current match A vs B, a
								// past B vs A gets B's crest as local. The name comparison is
								// case-insensitive.
								if (eqlocal.equalsIgnoreCase(local)) {
									escudoPartidoVisitante = escudo_visitante;
									escudoPartidoLocal = escudo_local;
								}else{
									escudoPartidoLocal = escudo_visitante;
									escudoPartidoVisitante = escudo_local;
								}
								Partido partido = new Partido(local, visitante, resultado, fecha, escudoPartidoLocal, escudoPartidoVisitante, competicion);
								
								// A null lookup means this is the competition's first match. Only
								// then is the name added to cabeceras, so headers stay unique and
								// match the map's keys.
								ArrayList<Partido> partidosXCompeticion = partidos.get(competicion);
								if(partidosXCompeticion==null){
									partidosXCompeticion=new ArrayList<Partido>();
									cabeceras.add(competicion);
								}
								partidosXCompeticion.add(partido);
								partidos.put(competicion, partidosXCompeticion);

							}
							 
							if (isLoadMain){
								PartidoActivity.loadMainData(detalles_partido);
							}
							
							// enfrentamientosLoaded is set only after loadUI returns, so a failed
							// parse or drawing leaves the next visible call to download again.
							loadUI();
							PartidoActivity.enfrentamientosLoaded = true;

						} catch (JSONException e) {
							e.printStackTrace();
							((ProgressBar)rootView.findViewById(R.id.loading_view_all_favoritos)).setVisibility(View.GONE);
							Toast.makeText(getActivity(), getString(R.string.json_error_msg), Toast.LENGTH_SHORT).show();
						}catch (Exception e){
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					// On network or HTTP failure the spinner is hidden and a toast is shown. The
					// flag is not set, so showing the tab again retries.
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						((ProgressBar)rootView.findViewById(R.id.loading_view_all_favoritos)).setVisibility(View.GONE);
						Toast.makeText(getActivity(), getString(R.string.json_error_msg), Toast.LENGTH_SHORT).show();
					}
				});

		// New request tag
		PartidoActivity.jsObjRequestEnfrentamientos.setTag("req_enfrentamietnos");
		// Adding request to request queue
		PartidoActivity.mRequestQueue.add(PartidoActivity.jsObjRequestEnfrentamientos);
	}
	
	/**
	 * Shows the empty message when no past matches were parsed. Otherwise it tallies results and
	 * binds the grouped list.
	 */
	public void loadUI(){
		//Quitamos loading
		((ProgressBar)rootView.findViewById(R.id.loading_view_all_favoritos)).setVisibility(View.GONE);
		//Empty
		TextView tView = ((TextView)rootView.findViewById(R.id.empty_text));
		tView.setTypeface(PartidoActivity.tfNormal);
		tView.setText(getString(R.string.empty_text_view_enfrentamientos)); 
		TextView icono = (TextView) rootView.findViewById(R.id.empty_icon);
		icono.setTypeface(PartidoActivity.fa);
		icono.setText(R.string.fa_enfrentamiento);
		
		RelativeLayout contenido = ((RelativeLayout)rootView.findViewById(R.id.viewContenido));
		
		if (partidos.size()==0){
			tView.setVisibility(View.VISIBLE);
			icono.setVisibility(View.VISIBLE);
			contenido.setVisibility(View.GONE);
		}else{
			tView.setVisibility(View.GONE);
			icono.setVisibility(View.GONE);
			contenido.setVisibility(View.VISIBLE);
			
			TextView ganadosLocal = ((TextView)rootView.findViewById(R.id.textGanadosLocal));
			TextView ganadosVisitante = ((TextView)rootView.findViewById(R.id.textGanadosVisitante));
			TextView empatados = ((TextView)rootView.findViewById(R.id.textEmpatados));
			TextView textLocal = ((TextView)rootView.findViewById(R.id.textLocal));
			TextView textGanados = ((TextView)rootView.findViewById(R.id.textGanados));
			TextView textVisitante = ((TextView)rootView.findViewById(R.id.textVisitante));
					
			ganadosLocal.setTypeface(PartidoActivity.tfNumeros);
			ganadosVisitante.setTypeface(PartidoActivity.tfNumeros);
			empatados.setTypeface(PartidoActivity.tfNumeros);
			textLocal.setTypeface(PartidoActivity.tfNormal);
			textGanados.setTypeface(PartidoActivity.tfNormal);
			textVisitante.setTypeface(PartidoActivity.tfNormal);
			
			// The slots are ordered to match the labels: index 0 counts current home team wins, 1
			// counts draws, 2 counts current away team wins.
			int[] ganados = new int[]{0,0,0};
			
			Set set = partidos.entrySet();
			Iterator iterator = set.iterator();
			
			while(iterator.hasNext()) {
				Map.Entry mentry = (Map.Entry)iterator.next();
				ArrayList<Partido> partidosAux = (ArrayList<Partido>) mentry.getValue();
				for (int i=0;i<partidosAux.size();i++){
					Partido partido = partidosAux.get(i);
					
					// The winner side is checked against the team names by exact, case-sensitive
					// equality. A winner whose name matches neither current team adds to no slot.
					// For example, with current home A and away B, a past "B 2-1 A" that
					// getGanador rates 1 adds to ganados[2].
					int ganador = Utils.getGanador(partido.getResultado());
					//1 Local, 0 empate, 2 Visitante
					if (ganador==1){
						if (partido.getLocal().equals(eqlocal)){
							ganados[0]=ganados[0]+1;
						}else{
							if (partido.getLocal().equals(eqvisitante)){
								ganados[2]=ganados[2]+1;
							}
						}
					}
					
					if (ganador==0){
						ganados[1]=ganados[1]+1;
					}
					
					if (ganador==2){
						if (partido.getVisitante().equals(eqlocal)){
							ganados[0]=ganados[0]+1;
						}else{
							if (partido.getVisitante().equals(eqvisitante)){
								ganados[2]=ganados[2]+1;
							}
						}
					}
				}
			}
			
			
			
			ganadosLocal.setText(""+ganados[0]);
			empatados.setText(""+ganados[1]);
			ganadosVisitante.setText(""+ganados[2]);
			textLocal.setText(eqlocal);
			textVisitante.setText(eqvisitante);
			
			lista = ((ExpandableListView)rootView.findViewById(R.id.listaEnfrentamientos));
			adapter = new CalendarioAdapter(getActivity(), cabeceras, partidos);
			lista.setGroupIndicator(new ColorDrawable(Color.TRANSPARENT));
			lista.setAdapter(adapter);
			lista.setOnChildClickListener(new OnChildClickListener() {
				 
										@Override
				        	public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
				            // Returning true consumes child clicks, so tapping a past match does
				            // nothing.
				            return true;
				        }
				    });

			// Every competition group is expanded after the adapter is set, so all matches are
			// visible without tapping headers.
			int size = adapter.getGroupCount();
			for ( int i=0; i<size; i++){
				lista.expandGroup(i);
			}
			
		}
	}

}
