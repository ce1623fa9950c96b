/*
 * Binds players to list rows: shirt number, position and name in custom fonts, plus a photo loaded
 * from the configured image base URL, resized and passed through CircleTransform. Row backgrounds
 * alternate by position. refreshList lets callers redraw the list after changing it.
 */
package com.briberex.co.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briberex.co.R;
import com.briberex.co.helpers.CircleTransform;
import com.briberex.co.helpers.Utils;
import com.briberex.co.model.Config;
import com.briberex.co.model.Jugador;
import com.squareup.picasso.Picasso;

import java.util.List;

public class JugadorAdapter extends ArrayAdapter<Jugador> {
	
	private Context context;
	private int resource;
	private int [] colors = new int[] { Color.parseColor("#f2f2f2"), Color.parseColor("#fcfcfc")};
	
	static class ViewHolder{
		ImageView foto;
		TextView nombre;
		TextView dorsal;
		TextView posicion;
	}
	
	public JugadorAdapter(Context context, int resourceId, List<Jugador> objects) {
		super(context, resourceId, objects);
		this.context = context;
		this.resource = resourceId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null){
			// A row is inflated only when no recycled view is offered; otherwise the holder from
			// the view's tag is reused.
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(resource, null);
			holder = new ViewHolder();
			holder.foto = (ImageView) convertView.findViewById(R.id.foto);
			holder.dorsal = (TextView) convertView.findViewById(R.id.dorsal);
			holder.nombre = (TextView) convertView.findViewById(R.id.nombre);
			holder.posicion = (TextView) convertView.findViewById(R.id.posicion);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Jugador jugador = getItem(position);

		Typeface typefaceLight = Typeface.createFromAsset(context.getAssets(),
				"fonts/campton_light.ttf");

		Typeface novecento = Typeface.createFromAsset(context.getAssets(), "fonts/NOVECENTOWIDE-MEDIUM.ttf");


		holder.nombre.setTypeface(typefaceLight);
		holder.posicion.setTypeface(typefaceLight);
		holder.dorsal.setTypeface(novecento);
		
		// Appending an empty string turns the number into text, so setText receives text rather
		// than an int, which TextView would read as a resource id.
		holder.dorsal.setText(jugador.getDorsal() + "");
		holder.posicion.setText(jugador.getPosicion());
		holder.nombre.setText(jugador.getNombre());

		// Reading Config and loading the photo share one try, so a failure there skips only the
		// photo while the text fields stay set.
		try {
			Config config = Utils.getConfig(context);

			// Converts 32dp to pixels for the screen density, for example 64px at density 2.0, and
			// uses the result as the square target size before the transform.
			int resizePx = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 32, context.getResources()
							.getDisplayMetrics());

			Picasso.with(context)
					.load(config.getUrl_imagenes() + jugador.getFoto())
					.resize(resizePx, resizePx)
					.transform(new CircleTransform()).into(holder.foto);

		} catch (Exception e) {
			
		}
		
	    // Even positions get the light grey colour and odd positions get white, so neighbouring
	    // rows always differ.
	    if (position % 2 == 0)
            convertView.setBackgroundColor(context.getResources().getColor(R.color.color_item_grupo_gris_claro));
        else
            convertView.setBackgroundColor(context.getResources().getColor(R.color.color_item_grupo_blanco));

		return convertView;
	}
	
	/**
	 * For callers that change the backing list and need the rows redrawn.
	 */
	public void refreshList() {
		this.notifyDataSetChanged();
	}
}
