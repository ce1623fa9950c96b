/*
 * Builds Android views in code for list screens: a date section header, a transfer block made of a
 * header bar and a table, and a single match row. Each static method reads the display metrics
 * from the given Context to turn dp sizes into pixels, creates and styles every child view, and
 * places them with LinearLayout weights, TableLayout columns or RelativeLayout rules.
 * RelativeLayout rules point at ids taken from Utils.generateViewId, so each id is set before any
 * rule reads it. The methods keep no shared state and return the root view to the caller. Flag and
 * crest images are requested through Picasso, which fills the ImageViews asynchronously after the
 * method has returned.
 */
package com.briberex.co.helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.briberex.co.R;
import com.briberex.co.model.Fichaje;
import com.briberex.co.model.Partido;
import com.squareup.picasso.Picasso;

import java.util.Locale;

/**
 * Holder of static view factories only; nothing in it keeps state between calls, so every call
 * builds a fresh view tree.
 */
public class Views {
	/**
	 * Funcion que se encarga de generar una cabecera de lista donde se indica una fecha
	 * 
	 * @param ctx contexto
	 * @param barlowNormal fuente del texto del dia
	 * @param barlowLight fuente del subtitulo
	 * @param dia texto del dia
	 * @param texto subtitulo, vacio si no hay
	 * @return cabecera de dia 
	 */
	public static RelativeLayout generarCabeceraDia( Context ctx, Typeface barlowNormal, Typeface barlowLight, String dia, String texto ) {
		// Fifteen dp in pixels. On a density 2.0 screen this is 30, which gives 15 px of vertical
		// padding and 30 px of side padding around the date.
		final float scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, ctx.getResources().getDisplayMetrics());
		
		/*
		 *  Lleno la cabecera de la lista	
		 */
		LinearLayout.LayoutParams layoutCab = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		RelativeLayout cabecera = new RelativeLayout(ctx);
		cabecera.setPadding( 0, (int)(scale / 2), 0, (int)(scale / 2) );
		cabecera.setLayoutParams(layoutCab);
		/*
		 * La imagen de la cabecera
		 */
		RelativeLayout.LayoutParams layoutImg = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
		// The image spans the full width and FIT_XY stretches the drawable to that box without
		// keeping its aspect ratio.
		layoutImg.addRule( RelativeLayout.CENTER_HORIZONTAL );
		ImageView imgCabecera = new ImageView( ctx );
		imgCabecera.setLayoutParams( layoutImg );
		imgCabecera.setScaleType(ImageView.ScaleType.FIT_XY);
		imgCabecera.setImageResource(R.drawable.fixtures_header);
		
		RelativeLayout.LayoutParams paramsTxt = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
		final TextView txtFechaHeader = new TextView( ctx );
		// The subtitle is placed with a BELOW rule that reads this id, so the id must be set
		// before that rule is built.
		txtFechaHeader.setId( Utils.generateViewId() );
		// The style is applied first so that the typeface, colour and size calls that follow
		// override whatever the style sets.
		txtFechaHeader.setTextAppearance(ctx, R.style.FecHeader);
		txtFechaHeader.setTypeface(barlowNormal);
		txtFechaHeader.setBackgroundColor( ctx.getResources().getColor( R.color.MatchDaysSemiBlack ) );
		txtFechaHeader.setPadding( (int)scale, 0, (int)scale, 0);
		txtFechaHeader.setTextColor( ctx.getResources().getColor( R.color.MatchDayTitle ) );
		// Upper-casing with a fixed locale keeps the result the same on every device language.
		txtFechaHeader.setText( dia.toUpperCase(Locale.US) );
		
		// texto must not be null, since equals is called on it. An empty string selects the
		// single-line layout in the else branch.
		if( !texto.equals("") ) {
			// With a subtitle, the date uses a smaller size and is only centred horizontally, so
			// it sits at the top and leaves room for the subtitle under it.
			txtFechaHeader.setTextSize( TypedValue.COMPLEX_UNIT_SP, 16 );
			paramsTxt.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			RelativeLayout.LayoutParams paramsSubtitulo = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
			paramsSubtitulo.addRule(RelativeLayout.CENTER_HORIZONTAL);
			paramsSubtitulo.addRule(RelativeLayout.BELOW, txtFechaHeader.getId());
			
			TextView txtSub = new TextView( ctx );
			txtSub.setLayoutParams(paramsSubtitulo);
			txtSub.setTypeface(barlowLight);
			txtSub.setBackgroundColor( ctx.getResources().getColor( R.color.MatchDaysSemiBlack ) );
			txtSub.setPadding( (int)scale, 0, (int)scale, 0);
			txtSub.setTextColor( ctx.getResources().getColor( R.color.MatchDayTitle ) );
			txtSub.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			txtSub.setText(texto);
			
			// The subtitle is added before the image, but the image is then inserted at index 0,
			// so the final child order is image, subtitle, date.
			cabecera.addView(txtSub);
		}else {
			// Without a subtitle, the date is larger and centred both ways over the header image.
			txtFechaHeader.setTextSize( TypedValue.COMPLEX_UNIT_SP, 20 );
			paramsTxt.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
		
		// RelativeLayout draws children in child order, so the header image goes first (index 0)
		// and is drawn under the date and the subtitle.
		cabecera.addView(imgCabecera, 0);
		// paramsTxt carries whichever rules the branch above chose, so it is attached only now,
		// when the date view is added.
		cabecera.addView(txtFechaHeader, paramsTxt);
		
		return cabecera;
	}
	
	/**
	 * Builds the white bar that heads a transfer block, with the crest image on the left and the
	 * team name filling the rest of the row.
	 */
	public static LinearLayout generarCabeceraFichaje( Context ctx, Fichaje fichaje, Typeface barlowMedium ) {
		/*
		 *   Layout para la zona superior
		 */
		final float scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, ctx.getResources().getDisplayMetrics());
		LinearLayout.LayoutParams paramsCabecera = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		paramsCabecera.gravity = Gravity.CENTER_VERTICAL;
		// No bottom margin, so the table built by generarFichaje can sit directly under this bar.
		paramsCabecera.setMargins( (int)scale*10, (int)scale*10, (int)scale*10, 0 );

		LinearLayout llCabecera = new LinearLayout( ctx );
		LinearLayout.LayoutParams paramsPaisCabecera = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		paramsPaisCabecera.gravity = Gravity.CENTER_VERTICAL;
		llCabecera.setOrientation( LinearLayout.HORIZONTAL );
		llCabecera.setLayoutParams( paramsCabecera );
		llCabecera.setBackgroundColor( Color.parseColor("#ffffff") );
		/*
		 *  Bandera
		 */
		ImageView ivBanderaTxtCabecera = new ImageView( ctx );
		LinearLayout.LayoutParams paramsBanderaTxtCabecera = new LinearLayout.LayoutParams( (int)scale*32, (int)scale*32 );
		paramsBanderaTxtCabecera.gravity = Gravity.CENTER_VERTICAL;
		paramsBanderaTxtCabecera.setMargins( 0, 0, (int)scale*10, 0 );
		ivBanderaTxtCabecera.setLayoutParams( paramsBanderaTxtCabecera );
		// Picasso loads the image off the main thread and sets it later. If the load fails it
		// shows escudosdefecto instead, and resize decodes the bitmap at the crest box size.
		Picasso.with(ctx)
		      .load( fichaje.getImagen() )
		      .error( R.drawable.escudosdefecto)
		      .resize( (int)(scale*32), (int)(scale*32) )
		      .into(ivBanderaTxtCabecera);
		/*
		 * Pais
		 */
		TextView txtPaisCabecera = new TextView( ctx );
		// MATCH_PARENT in a horizontal LinearLayout after the fixed-size crest lets the name take
		// the remaining width of the bar.
		txtPaisCabecera.setLayoutParams( paramsPaisCabecera );
		txtPaisCabecera.setTextSize( TypedValue.COMPLEX_UNIT_SP , 26 );
		txtPaisCabecera.setTextColor( Color.parseColor("#666666"));
		txtPaisCabecera.setTypeface( barlowMedium );
		txtPaisCabecera.setText( fichaje.getEquipo() );
		
		llCabecera.addView( ivBanderaTxtCabecera );
		llCabecera.addView( txtPaisCabecera );
		llCabecera.setPadding( (int)scale*10, (int)scale*10, (int)scale*10, (int)scale*10 );
		
		return llCabecera;
	}
	
	/**
	 * Builds a two-column table: the label "altas" or "bajas" on the left, the matching text from
	 * fichaje on the right, and a source line across both columns at the bottom.
	 */
	public static TableLayout generarFichaje( Context ctx, Fichaje fichaje, Typeface barlowLight ) {
		/*
		 * Layout para las altas y las bajas
		 */
		final float scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, ctx.getResources().getDisplayMetrics());
		// Two row colours. The altas row uses the first, the bajas row the second and the footer
		// the first again, so the rows alternate.
		int colores[] = { ctx.getResources().getColor(R.color.llCabeceraMedium), ctx.getResources().getColor(R.color.llCabeceraLight) };
		LinearLayout.LayoutParams paramsSus = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		paramsSus.gravity = Gravity.CENTER_VERTICAL;
		paramsSus.setMargins((int)scale*10, 0, (int)scale*10, 0);
		LinearLayout.LayoutParams paramsPaisSus = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		paramsPaisSus.gravity = Gravity.CENTER_VERTICAL;
		
		TableLayout tbSus = new TableLayout( ctx );
		// Column index 1 is the value column. Making it shrinkable lets long altas or bajas text
		// wrap inside the table width, while the label column keeps its natural width.
		tbSus.setColumnShrinkable(1, true);
		tbSus.setLayoutParams( paramsSus );
		
		TableRow llAltas = new TableRow( ctx );
		llAltas.setLayoutParams( paramsPaisSus );
		
		TextView txtAltas = new TextView( ctx );
		txtAltas.setTextSize( TypedValue.COMPLEX_UNIT_SP, 16 );
		txtAltas.setTextColor( Color.parseColor("#666666") );
		txtAltas.setTypeface( barlowLight );
		txtAltas.setText( ctx.getString(R.string.altas) );
		// The right padding on the label keeps a 10 dp gap between the label and its value.
		txtAltas.setPadding( 0, 0, (int)scale*10, 0);
		
		TextView txtTxtAltas = new TextView( ctx );
		txtTxtAltas.setTextSize( TypedValue.COMPLEX_UNIT_SP, 14 );
		txtTxtAltas.setTextColor( Color.parseColor("#444444") );
		txtTxtAltas.setTypeface( barlowLight );
		txtTxtAltas.setText( fichaje.getAltas() );
		
		llAltas.addView( txtAltas );
		llAltas.addView( txtTxtAltas );
		
		
		TableRow llBajas = new TableRow( ctx );
		llBajas.setLayoutParams( paramsPaisSus );
		
		TextView txtBajas = new TextView( ctx );
		txtBajas.setTextSize( TypedValue.COMPLEX_UNIT_SP, 16 );
		txtBajas.setTextColor( Color.parseColor("#666666") );
		txtBajas.setTypeface( barlowLight );
		txtBajas.setText( ctx.getString(R.string.bajas) );
		txtBajas.setPadding( 0, 0, (int)scale*10, 0);
		
		TextView txtTxtBajas = new TextView( ctx );
		txtTxtBajas.setTextSize( TypedValue.COMPLEX_UNIT_SP, 14 );
		txtTxtBajas.setTextColor( Color.parseColor("#444444") );
		txtTxtBajas.setTypeface( barlowLight );
		txtTxtBajas.setText( fichaje.getBajas() );
		
		llBajas.addView( txtBajas );
		llBajas.addView( txtTxtBajas );
		
		llAltas.setBackgroundColor( colores[0] );
		llBajas.setBackgroundColor( colores[1] );
		
		llAltas.setPadding((int)scale*10, (int)scale*10, (int)scale*10, (int)scale*10);
		llBajas.setPadding((int)scale*10, (int)scale*10, (int)scale*10, (int)scale*10);
		
		TableRow llFooter = new TableRow( ctx );
		llFooter.setLayoutParams( paramsPaisSus );
		// The footer reuses the first colour, so it continues the alternation after the bajas row.
		llFooter.setBackgroundColor( colores[0] );
		llFooter.setPadding((int)scale*10, (int)scale*10, (int)scale*10, (int)scale*10);
		
		TextView txtFooter = new TextView( ctx );
		txtFooter.setTextSize( TypedValue.COMPLEX_UNIT_SP, 12 );
		txtFooter.setTextColor( Color.parseColor("#888888") );
		txtFooter.setText( ctx.getString(R.string.tx_fuente_fichajes) );
		
		TableRow.LayoutParams paramsPaisFooter = new TableRow.LayoutParams( TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT );
		// A span of 2 lets the footer text run across both the label and value columns, instead of
		// being squeezed into column 0.
		paramsPaisFooter.span = 2;
		
		txtFooter.setLayoutParams( paramsPaisFooter );
		
		llFooter.addView(txtFooter);
		
		// The add order fixes the row order, and the background colours above were chosen to match
		// it.
		tbSus.addView(llAltas);
		tbSus.addView(llBajas);
		tbSus.addView(llFooter);
		
		return tbSus;
	}
	
	/**
	 * Builds one match row: the home flag and name, a centre block with the score or kick-off time
	 * over a status badge, the away name and flag, and an optional TV channels line underneath.
	 * odd selects one of two background drawables so that consecutive rows alternate.
	 */
	public static RelativeLayout generarFilaPartido(Context ctx, Typeface barlowNormal, Typeface barlowLight, Partido partido, boolean odd, String urlRaiz) {
		// scale is 15 dp and scaleBandera is 40 dp in pixels. At density 2.0 these are 30 and 80,
		// so each flag box is 80 by 80 px.
		final float scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, ctx.getResources().getDisplayMetrics());
		final float scaleBandera = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, ctx.getResources().getDisplayMetrics());
		
		RelativeLayout partidoLayout = new RelativeLayout( ctx );
		if( !odd )
			partidoLayout.setBackgroundResource(R.drawable.matchblack);
		else
			partidoLayout.setBackgroundResource(R.drawable.matchblacksemi);
		// Vertical padding is two thirds of the side padding. 30 px becomes 20 px at density 2.0.
		partidoLayout.setPadding( (int)scale, (int)(scale / 1.5), (int)scale, (int)(scale / 1.5) );
		
		RelativeLayout rlPartido = new RelativeLayout( ctx );
		// The channels line is later placed BELOW this view, so the id is needed here even though
		// no rule inside the row uses it.
		rlPartido.setId( Utils.generateViewId() );
		/*
		 * Miro a ver un marcador/hora del partido
		 */
		String strMarcador = partido.getEstado();
		String strMhex = partido.getResultado();
		String strHex = "";
		// resultado must not be null. When it is empty the kick-off time is shown instead, so ""
		// with a time of "20:45" shows "20:45", and a result of "2-1" shows "2-1".
		if( strMhex.equals("") ) {
			strHex = partido.getHora();
		}else {
			strHex = strMhex;
		}
		/*
		 * Aqui va el marcador/hora con el estado debajo
		 */
		RelativeLayout.LayoutParams paramsTxtMhex = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
		// The score block is centred in the row, and its half-scale side margins keep the team
		// names from touching it.
		paramsTxtMhex.addRule(RelativeLayout.CENTER_IN_PARENT);
		paramsTxtMhex.setMargins((int)scale / 2, 0, (int)scale / 2, 0);
		
		RelativeLayout rlHex = new RelativeLayout( ctx );
		// This id is read by the LEFT_OF and RIGHT_OF rules of both team names, so it must be
		// assigned first. The same applies to the ids of rlPartido, txtMarcador, ivImgLocal and
		// ivImgVisitante, which the later rules read.
		rlHex.setId( Utils.generateViewId() );
		
		RelativeLayout.LayoutParams paramsHex = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
		// Inside the centre block the score text is centred horizontally, and the badge is stacked
		// under it by the BELOW rule on paramsMarcador.
		paramsHex.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		TextView txtMarcador = new TextView( ctx );
		txtMarcador.setId( Utils.generateViewId() );
		txtMarcador.setText(strHex);
		txtMarcador.setTypeface(barlowLight);
		txtMarcador.setTextColor( ctx.getResources().getColor(R.color.MarcadorPartido) );
		txtMarcador.setTextSize( TypedValue.COMPLEX_UNIT_SP, 17 );
		txtMarcador.setGravity( Gravity.CENTER );
		
		// The home flag has no horizontal rule, so it sits at the left edge of the row, vertically
		// centred.
		final RelativeLayout.LayoutParams paramsImgLocal = new RelativeLayout.LayoutParams( (int)scaleBandera, (int)scaleBandera );
		paramsImgLocal.addRule(RelativeLayout.CENTER_VERTICAL);
		ImageView ivImgLocal = new ImageView( ctx );
		// This padding is 15 raw pixels, not dp. The same applies to ivImgVisitante.
		ivImgLocal.setPadding(0, 0, 15, 0);
		ivImgLocal.setId( Utils.generateViewId() );
		// The URL is urlRaiz followed by the flag path. No error drawable is set here, so a failed
		// load leaves the box empty.
		Picasso.with(ctx)
	      .load( urlRaiz + partido.getBandera_local() )
	      .resize( (int)scaleBandera, (int)scaleBandera )
	      .into( ivImgLocal );
		
		final RelativeLayout.LayoutParams paramsEquipoLocal = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The home name fills the space between the home flag and the centre score block. The away
		// name mirrors this between the score block and the away flag.
		paramsEquipoLocal.addRule(RelativeLayout.LEFT_OF, rlHex.getId());
		paramsEquipoLocal.addRule(RelativeLayout.RIGHT_OF, ivImgLocal.getId());
		paramsEquipoLocal.addRule(RelativeLayout.CENTER_VERTICAL);
		TextView tvLocal = new TextView( ctx );
		tvLocal.setText( partido.getLocal() );
		tvLocal.setTypeface(barlowNormal);
		tvLocal.setTextColor( ctx.getResources().getColor(R.color.TeamText) );
		tvLocal.setTextSize( TypedValue.COMPLEX_UNIT_SP, 14 );
		// The home name is left-aligned and the away name right-aligned, so each name sits against
		// its own flag.
		tvLocal.setGravity( Gravity.LEFT | Gravity.CENTER_VERTICAL );
		tvLocal.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tvLocal.setMaxLines( 2 );
		
		
		final RelativeLayout.LayoutParams paramsImgVisiante = new RelativeLayout.LayoutParams( (int)scaleBandera, (int)scaleBandera );
		// The away flag is pinned to the right edge, and the away name's LEFT_OF rule stops before
		// it.
		paramsImgVisiante.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsImgVisiante.addRule(RelativeLayout.CENTER_VERTICAL);
		ImageView ivImgVisitante = new ImageView( ctx );
		ivImgVisitante.setPadding(15, 0, 0, 0);
		ivImgVisitante.setId( Utils.generateViewId() );
		Picasso.with(ctx)
	      .load( urlRaiz + partido.getBandera_visitante() )
	      .resize( (int)scaleBandera, (int)scaleBandera )
	      .into( ivImgVisitante );
		
		final RelativeLayout.LayoutParams paramsEquipoVisitante = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsEquipoVisitante.addRule(RelativeLayout.RIGHT_OF, rlHex.getId());
		paramsEquipoVisitante.addRule(RelativeLayout.LEFT_OF, ivImgVisitante.getId());
		paramsEquipoVisitante.addRule(RelativeLayout.CENTER_VERTICAL);
		TextView tvVisitante = new TextView( ctx );
		tvVisitante.setText( partido.getVisitante() );
		tvVisitante.setTypeface(barlowNormal);
		tvVisitante.setTextColor( ctx.getResources().getColor(R.color.TeamText) );
		tvVisitante.setTextSize( TypedValue.COMPLEX_UNIT_SP, 14 );
		tvVisitante.setGravity( Gravity.RIGHT | Gravity.CENTER_VERTICAL );
		tvVisitante.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tvVisitante.setMaxLines( 2 );
		
		RelativeLayout.LayoutParams paramsMarcador = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
		paramsMarcador.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		TextView tvMarcador = new TextView( ctx );
		// The badge sits under the score text, with a gap of scale/5 (6 px at density 2.0).
		paramsMarcador.addRule(RelativeLayout.BELOW, txtMarcador.getId());
		paramsMarcador.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramsMarcador.setMargins(0, (int)(scale / 5), 0, 0);
		tvMarcador.setTypeface(barlowNormal);
		tvMarcador.setTextColor( ctx.getResources().getColor(R.color.BlancoTrans) );
		tvMarcador.setTextSize( TypedValue.COMPLEX_UNIT_SP, 10 );
		tvMarcador.setGravity( Gravity.CENTER );
		/*
		 * Mirando la informacion del marcador
		 */
		if (strMarcador.equals("Fin.")) {
			tvMarcador.setTextColor( ctx.getResources().getColor(R.color.BlancoTrans) );
			tvMarcador.setBackgroundResource(R.drawable.marcador_fin);
			tvMarcador.setText( ctx.getString(R.string.marcador_fin).toUpperCase(Locale.US) );
			tvMarcador.setPadding( (int)scale/2, (int)(scale/7.5f), (int)scale/2, (int)(scale/7.5f) );
		} else if (strMarcador.equals("Iniciado")) {
			tvMarcador.setTextColor( ctx.getResources().getColor(R.color.VerdeInicio) );
			tvMarcador.setBackgroundResource(R.drawable.marcador_ini);
			tvMarcador.setText( ctx.getString(R.string.marcador_ini).toUpperCase(Locale.US) );
			tvMarcador.setPadding( (int)scale/2, (int)(scale/7.5f), (int)scale/2, (int)(scale/7.5f) );
		} else if (strMarcador.equals("Desc.")) {
			tvMarcador.setTextColor( ctx.getResources().getColor(R.color.RojoDescanso) );
			tvMarcador.setBackgroundResource(R.drawable.marcador_des);
			tvMarcador.setText( ctx.getString(R.string.marcador_des).toUpperCase(Locale.US) );
			tvMarcador.setPadding( (int)scale/2, (int)(scale/7.5f), (int)scale/2, (int)(scale/7.5f) );
		} else if (strMarcador.equals("Susp.")) {
			tvMarcador.setTextColor( ctx.getResources().getColor(R.color.MarcadorSus) );
			tvMarcador.setBackgroundResource(R.drawable.marcador_sus);
			tvMarcador.setText( ctx.getString(R.string.marcador_sus).toUpperCase(Locale.US) );
			tvMarcador.setPadding( (int)scale/2, (int)(scale/7.5f), (int)scale/2, (int)(scale/7.5f) );
		} else if( strMarcador.equals("") ) {
			tvMarcador.setVisibility(TextView.GONE);
		}
		
		// Each child gets its layout params as it is added, so the rules built above take effect
		// here.
		rlHex.addView(txtMarcador, paramsHex);
		rlHex.addView(tvMarcador, paramsMarcador);
		
		// RelativeLayout orders its measuring by the rule dependencies between ids, not by add
		// order, so the flags can be added after the names that refer to them.
		rlPartido.addView(rlHex, paramsTxtMhex);
		rlPartido.addView(tvLocal, paramsEquipoLocal);
		rlPartido.addView(tvVisitante, paramsEquipoVisitante);
		rlPartido.addView(ivImgLocal, paramsImgLocal);
		rlPartido.addView(ivImgVisitante, paramsImgVisiante);
		/*
		 * Compruebo si hay canales que mostrar
		 */
		partidoLayout.addView( rlPartido );
		RelativeLayout.LayoutParams paramsTxtTv;
		TextView tvCanales;
		// Channels are never shown for a finished match, even when they are listed. For any other
		// estado, getCanalesTV must not be null, since equals is called on it.
		if( !strMarcador.equals("Fin.") ) {
			if( !partido.getCanalesTV().equals("")) {
				paramsTxtTv = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
				tvCanales = new TextView( ctx );
				// The channels line goes under the whole match block, centred, with the same
				// scale/5 gap that the badge uses.
				paramsTxtTv.addRule(RelativeLayout.BELOW, rlPartido.getId());
				paramsTxtTv.addRule(RelativeLayout.CENTER_HORIZONTAL);
				paramsTxtTv.setMargins(0, (int)(scale / 5), 0, 0);
				tvCanales.setTypeface(barlowNormal);
				tvCanales.setTextColor( ctx.getResources().getColor(R.color.CanalesTv) );
				tvCanales.setTextSize( TypedValue.COMPLEX_UNIT_SP, 11 );
				tvCanales.setGravity( Gravity.CENTER );
				tvCanales.setText( partido.getCanalesTV() );
				partidoLayout.addView( tvCanales, paramsTxtTv );
			}
		}
		
		return partidoLayout;
	}
}
