/*
 * Downloads the match's line-ups as JSON and draws each team's starters as rows of shirt-number
 * and name cells over two pitch images. The download starts from setUserVisibleHint rather than
 * onCreateView. LoadJSON parses the response into the formation strings and the two player lists,
 * and can also pass the match details to PartidoActivity. It then calls loadUI, which splits each
 * formation on dashes and takes players from the lists in order to fill each row. The load flag,
 * request queue, fonts and sizes are static members of PartidoActivity, shared with the other
 * match tabs.
 */
package com.briberex.co.views;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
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
import com.briberex.co.model.Jugador;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows both teams' starting line-ups on the pitch images. Data is downloaded when the tab
 * becomes visible until a download has succeeded, not in onCreateView.
 */
public class AlineacionFragment extends Fragment {

	/**
	 * Formation strings such as "4-4-2", kept in static fields. They are shared by every instance
	 * and replaced by each successful response.
	 */
	static String formacionLocal;
	static String formacionVisitante;
	private View rootView;
	/**
	 * Only players whose tipo is "titulares" go in these lists, in response order. loadUI treats
	 * local index 0 as the goalkeeper and reads the away goalkeeper from index 10.
	 */
	ArrayList<Jugador> jugadoresLocal = new ArrayList<Jugador>();
	ArrayList<Jugador> jugadoresVisitante = new ArrayList<Jugador>();

	
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
	}
	
	public static Fragment newInstance() {
		return new AlineacionFragment();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_alineacion,container, false);
		
        return rootView;
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		if (isVisibleToUser){
			// The flag is set only when a response has been drawn, so a failed download is
			// retried when the tab is shown again.
			if(!PartidoActivity.alineacionesLoaded){
				// When PartidoActivity.mainLoaded is false, this request also supplies the
				// activity's match details, so the activity does not need a separate download.
				LoadJSON(!PartidoActivity.mainLoaded);
			}
		}
	}
	
	/**
	 * Metodo que se ejecuta cuando la vista esta visible y se llama para descargar los datos del JSon del servidor
	 */
	public void LoadJSON(final boolean isLoadMain) {
		// rootView is still null if the tab becomes visible before onCreateView, so the spinner is
		// shown only once the view exists.
		if (rootView!=null) ((ProgressBar)rootView.findViewById(R.id.loading_view_all_favoritos)).setVisibility(View.VISIBLE);
		// Short, non-daylight display name of the device's default time zone. It is passed through
		// Utils.codificar and sent as the gtm query parameter.
		String zonaTiempo = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
		zonaTiempo = Utils.codificar(zonaTiempo);

		// Creamos una nueva peticion de tipo JSONObject
		String url = "http://www.partidos-api.example/auto/getJSonFutbol.php?app=briberex_co&zona=detalle&id_partido="+PartidoActivity.idPartido+"&tipo=alineaciones&gtm="+zonaTiempo;
		// The request is kept on PartidoActivity and tagged "req_alineaciones" below, so it can be
		// found in the shared queue by that tag. Volley delivers both listeners on the main
		// thread.
		PartidoActivity.jsObjRequestAlineaciones = new JsonObjectRequest(Request.Method.GET, url,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// A missing key or a wrong type anywhere in the parse throws
							// JSONException. The handler then hides the spinner and shows a toast,
							// and the load flag stays false.
							JSONObject alineaciones = response.getJSONObject("alineaciones");
							
							formacionLocal = alineaciones.getString("sistema_local");
							formacionVisitante = alineaciones.getString("sistema_visitante");
							
							jugadoresLocal = new ArrayList<Jugador>();
							JSONArray jArray = alineaciones.getJSONArray("jugadores_local");
							for(int i = 0; i < jArray.length();i++)
							{
								JSONObject j = jArray.getJSONObject(i);
								int id_jugador = j.getInt("id_jugador");
								String dorsal = j.getString("dorsal");
								String nombre = j.getString("nombre");
								String foto = j.getString("foto");
								String posicion = j.getString("posicion");
								String tipo = j.getString("tipo");
								
								// The match is case-insensitive, so "Titulares" is kept too.
								// Entries of any other type, such as substitutes, are read but
								// dropped.
								if(tipo.equalsIgnoreCase("titulares")) {
									Jugador jugador = new Jugador(id_jugador, dorsal, nombre, foto, posicion);
									jugador.setTipo(tipo);
									jugadoresLocal.add(jugador);
								}
								
							}
							
							jugadoresVisitante = new ArrayList<Jugador>();
							JSONArray jArray2 = alineaciones.getJSONArray("jugadores_visitante");
							for(int i = 0; i < jArray2.length();i++)
							{
								JSONObject j = jArray2.getJSONObject(i);
								int id_jugador = j.getInt("id_jugador");
								String dorsal = j.getString("dorsal");
								String nombre = j.getString("nombre");
								String foto = j.getString("foto");
								String posicion = j.getString("posicion");
								String tipo = j.getString("tipo");
								
								if(tipo.equalsIgnoreCase("titulares")){
									Jugador jugador = new Jugador(id_jugador, dorsal, nombre, foto, posicion);
									jugador.setTipo(tipo);
									jugadoresVisitante.add(jugador);
								}

							}

							// detalles_partido is read only in this branch, so a response without
							// it fails only when the main data is still needed.
							if (isLoadMain){
								JSONObject detalles_partido = response.getJSONObject("detalles_partido");
								PartidoActivity.loadMainData(detalles_partido);
							}
							
							// The flag is set after loadUI returns. If drawing throws, the flag
							// stays false and the next visible call downloads again.
							loadUI();
							PartidoActivity.alineacionesLoaded = true;
							
						} catch (JSONException e) {
							e.printStackTrace();
							((ProgressBar)rootView.findViewById(R.id.loading_view_all_favoritos)).setVisibility(View.GONE);
							Toast.makeText(getActivity(), getString(R.string.json_error_msg), Toast.LENGTH_SHORT).show();
						}catch (Exception e){
							// Any exception other than JSONException is only printed. The spinner
							// and the load flag stay as they were.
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
		PartidoActivity.jsObjRequestAlineaciones.setTag("req_alineaciones");
		// Adding request to request queue
		PartidoActivity.mRequestQueue.add(PartidoActivity.jsObjRequestAlineaciones);
	}
	
	/**
	 * Rebuilds both pitches from the current lists and formations. removeAllViews clears the
	 * earlier rows first, so calling it again does not duplicate them.
	 */
	public void loadUI(){
		//Quitamos loading
		((ProgressBar)rootView.findViewById(R.id.loading_view_all_favoritos)).setVisibility(View.GONE);
		//Empty
		TextView tView = ((TextView)rootView.findViewById(R.id.empty_text));
		tView.setTypeface(PartidoActivity.tfNormal);
		tView.setText(getString(R.string.empty_text_view_alineacion)); 
		TextView icono = (TextView) rootView.findViewById(R.id.empty_icon);
		icono.setTypeface(PartidoActivity.fa);
		icono.setText(R.string.fa_alineacion);
		
		ScrollView contenido = ((ScrollView)rootView.findViewById(R.id.viewContenido));
		
		// Only the local list decides between the empty message and the pitch. An empty away list
		// with a non-empty local one still takes the drawing branch.
		if (jugadoresLocal.size()==0){
			tView.setVisibility(View.VISIBLE);
			icono.setVisibility(View.VISIBLE);
			contenido.setVisibility(View.GONE);
		}else{
			tView.setVisibility(View.GONE);
			icono.setVisibility(View.GONE);
			contenido.setVisibility(View.VISIBLE);
			
			final LinearLayout contenidoLocal = ((LinearLayout)rootView.findViewById(R.id.lineas_futbolistas_local));
			contenidoLocal.removeAllViews();
			final ImageView fondoLocal = ((ImageView)rootView.findViewById(R.id.fondo_alineacion_local));
			
			// The posted runnable runs after the current message, when the pitch image has
			// normally been measured. Its height then becomes the rows column's minimum height, so
			// the weighted rows spread across the pitch.
			new Handler().post(new Runnable(){
				public void run(){
					int height =  fondoLocal.getMeasuredHeight();
					contenidoLocal.setMinimumHeight(height);
				}
			});
			
			final LinearLayout contenidoVisitante = ((LinearLayout)rootView.findViewById(R.id.lineas_futbolistas_visitante));
			contenidoVisitante.removeAllViews();
			final ImageView fondoVisitante = ((ImageView)rootView.findViewById(R.id.fondo_alineacion_visitante));
			
			// The away pitch gets the same height match. Its background is then loaded through
			// Picasso rotated 180 degrees, so the away half faces the home half.
			new Handler().post(new Runnable(){
				public void run(){
					int height =  fondoVisitante.getMeasuredHeight();
					contenidoVisitante.setMinimumHeight(height);
					
					Picasso.with(getActivity())
					  .load(R.drawable.fondo_alineacion_visitante)
					  .rotate(180)
					  .into(fondoVisitante);
				
				}
			});
			
			//Rellenamos Layout
			//Layout Params
			RelativeLayout.LayoutParams paramsHorizontal = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramsHorizontal.setMargins(0,0,0,0);
			paramsHorizontal.addRule(RelativeLayout.CENTER_VERTICAL);
				
			// Height 0 with weight 1 gives each row of the column an equal share of the pitch
			// height.
			LinearLayout.LayoutParams paramsVertical = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
			paramsVertical.setMargins(0,0,0,0);
			paramsVertical.gravity = Gravity.CENTER;
							
			// Width 0 with weight 1 gives each player of a row an equal share of its width. This
			// is why rows with fewer players have wider cells.
			LinearLayout.LayoutParams paramsHorizontalInside = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
			paramsHorizontalInside.gravity = Gravity.CENTER;
			paramsHorizontalInside.setMargins(4,4,4,4);

			// LOCAL //
			LinearLayout fila = new LinearLayout(getActivity());
			fila.setOrientation(LinearLayout.HORIZONTAL);
			
			RelativeLayout rlayoutLinea = new RelativeLayout(getActivity());
		
			//Pintamos portero
			RelativeLayout rlayoutJugador = filaJugador(jugadoresLocal.get(0), true);
			// The local half starts with a one-cell goalkeeper row from list index 0.
			fila.addView(rlayoutJugador, paramsHorizontalInside);
									
			rlayoutLinea.addView(fila, paramsHorizontal);
			contenidoLocal.addView(rlayoutLinea, paramsVertical);
			
			//Jugadores por linea segun la formacion, ej 4-4-2
			String[] lineas = formacionLocal.split("-");
			// con is the next list index to draw. Home outfield players start at 1, after the
			// goalkeeper. For "4-4-2", rows take indices 1-4, 5-8 and 9-10.
			int con = 1;
			for(int i=0; i<lineas.length;i++){
				// A non-numeric formation part or a list shorter than the formation throws inside
				// the try. The exception is swallowed and the rest of that row is skipped. Rows
				// already added stay, and the next part is still tried.
				try
				{
					fila = new LinearLayout(getActivity());
					fila.setOrientation(LinearLayout.HORIZONTAL);
					
					rlayoutLinea = new RelativeLayout(getActivity());
					
					// Each dash-separated part of the formation is the number of players in that
					// row, drawn from the goalkeeper's end outward.
					int jugadoresLinea = Integer.parseInt(lineas[i]);
					for (int j=0;j<jugadoresLinea;j++){
						//Pintamos jugador
						rlayoutJugador = filaJugador(jugadoresLocal.get(con), true);
						
						fila.addView(rlayoutJugador, paramsHorizontalInside);
						
						// A row is attached only after its last cell is added, so a row that fails
						// part-way never reaches the pitch.
						if (j+1==jugadoresLinea){
							rlayoutLinea.addView(fila, paramsHorizontal);
							contenidoLocal.addView(rlayoutLinea, paramsVertical);
						}
						
						con++;
					}

				}catch (Exception e){}
			}
			
			// VISITANTES //
			lineas = formacionVisitante.split("-");
			// The away rows are built in the order that Utils.reverse returns the formation parts.
			String[] lineas2 = Utils.reverse(lineas);
			// Away outfield players start at index 0 and the goalkeeper row is added last from
			// index 10. For a list of eleven starters, indices 0-9 fill the rows.
			con = 0;
			for(int i=0; i<lineas2.length;i++){
				try
				{
					fila = new LinearLayout(getActivity());
					fila.setOrientation(LinearLayout.HORIZONTAL);
					
					rlayoutLinea = new RelativeLayout(getActivity());
					
					int jugadoresLinea = Integer.parseInt(lineas2[i]);
					for (int j=0;j<jugadoresLinea;j++){
						//Pintamos jugador
						rlayoutJugador = filaJugador(jugadoresVisitante.get(con), false);
						
						fila.addView(rlayoutJugador, paramsHorizontalInside);
						
						if (j+1==jugadoresLinea){
							rlayoutLinea.addView(fila, paramsHorizontal);
							contenidoVisitante.addView(rlayoutLinea, paramsVertical);
						}
							
						con++;
					}

				}catch (Exception e){}
			}
			
			// The away goalkeeper row sits outside any try, so an away list with fewer than eleven
			// entries throws out of loadUI here.
			fila = new LinearLayout(getActivity());
			fila.setOrientation(LinearLayout.HORIZONTAL);

			rlayoutLinea = new RelativeLayout(getActivity());
		
			//Pintamos portero
			rlayoutJugador = filaJugador(jugadoresVisitante.get(10), false);
			
			// A new params object is built for the away goalkeeper cell with the same width,
			// weight, gravity and 4-pixel margins as before.
			paramsHorizontalInside = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
			paramsHorizontalInside.gravity = Gravity.CENTER;
			paramsHorizontalInside.setMargins(4,4,4,4);
			
			fila.addView(rlayoutJugador, paramsHorizontalInside);
									
			rlayoutLinea.addView(fila, paramsHorizontal);
			contenidoVisitante.addView(rlayoutLinea, paramsVertical);

		}
	}
	
	/**
	 * Builds one player cell: a fixed-size dpDorsal square holding the shirt number, with a
	 * one-line name centred below it. Home and away cells differ only in the circle drawable and
	 * number colour.
	 */
	private RelativeLayout filaJugador(Jugador jugador, boolean isLocal){
		RelativeLayout rlayoutFila = new RelativeLayout(getActivity());
		
		RelativeLayout.LayoutParams numeroParams = new RelativeLayout.LayoutParams(PartidoActivity.dpDorsal,PartidoActivity.dpDorsal);
		numeroParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		TextView tNumero = new TextView(getActivity());
		// The generated id lets the name's BELOW rule point to this view. Without an id,
		// RelativeLayout cannot place the name under the number.
		tNumero.setId(Utils.generateViewId());
		tNumero.setText(jugador.getDorsal());
		tNumero.setGravity(Gravity.CENTER);
		if (isLocal){
			tNumero.setBackgroundResource(R.drawable.circulo_azul);
			tNumero.setTextColor(Color.parseColor("#ffffff"));
		}
		else{
			tNumero.setBackgroundResource(R.drawable.circulo_blanco);	
			tNumero.setTextColor(Color.parseColor("#666666"));
		}
		// Text sizes come from integer resources and are read as scaled pixels, so they follow the
		// user's font scale.
		tNumero.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.tamano_letra_dorsal_fmi));
		tNumero.setTypeface(PartidoActivity.tfNumeros);
		
		RelativeLayout.LayoutParams nombreParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		nombreParams.setMargins(0,5,0,0);
		nombreParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		nombreParams.addRule(RelativeLayout.BELOW, tNumero.getId());
		TextView tNombre = new TextView(getActivity());
		tNombre.setText(jugador.getNombre());
		tNombre.setGravity(Gravity.CENTER);
		tNombre.setTextColor(Color.parseColor("#ffffff"));
		tNombre.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.tamano_letra_escudo_fmi));
		tNombre.setTypeface(PartidoActivity.tfNormal);
		tNombre.setPadding(8,4,8,4);
		tNombre.setMaxLines(1);
		tNombre.setSingleLine();
		tNombre.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tNombre.setBackgroundResource(R.drawable.contenido_gris_oscuro);
		
		rlayoutFila.addView(tNumero, numeroParams);
		rlayoutFila.addView(tNombre, nombreParams);

		return rlayoutFila;
	}
}
