/*
 * Binds entries to grid cells, each showing an image, a bold title and the entry's date
 * reformatted for display. Cells are recycled through a ViewHolder stored in the view's tag.
 * Images go through Picasso, with the app logo used as the fallback.
 */
package com.briberex.co.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briberex.co.R;
import com.briberex.co.model.Entrada;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GridAdapter extends ArrayAdapter<Entrada>{
	
	private Context context;
	private int resource;
	/**
	 * Holds only the item bound most recently; each getView call overwrites it.
	 */
	private Entrada entrada;
	
	static class ViewHolder{
		ImageView imagen;
		TextView titulo;
		TextView descripcion;
		
	}
	
	public GridAdapter(Context context, int resourceId, List<Entrada> objects) {
		super(context, resourceId, objects);
		this.context = context;
		this.resource = resourceId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null){
			// Inflating with the parent but without attaching lets the parent's layout params
			// apply, while the grid still adds the view itself.
			convertView = LayoutInflater.from(getContext()).inflate(
					resource, parent, false);
			holder = new ViewHolder();
			holder.imagen = (ImageView) convertView.findViewById(R.id.imagen);
			holder.titulo = (TextView) convertView.findViewById(R.id.titulo);
			holder.descripcion = (TextView) convertView.findViewById(R.id.descripcion);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		entrada = getItem(position);

		Typeface light = Typeface.createFromAsset(context.getAssets(),
				"fonts/campton_light.ttf");
		Typeface bold = Typeface.createFromAsset(context.getAssets(),
				"fonts/campton_bold.ttf");

		String imagen = entrada.getImage();

		// An empty image field shows the logo directly. Otherwise the URL is loaded, and the logo
		// is shown if that load fails.
		if (!imagen.isEmpty()){


			Picasso.with(context).load(imagen).error(R.drawable.ic_logo_briberex).into(holder.imagen);

		}
		else {
			Picasso.with(context).load(R.drawable.ic_logo_briberex).into(holder.imagen);
		}

		holder.titulo.setTypeface(bold);
		holder.titulo.setText(entrada.getTitle());

		holder.descripcion.setTypeface(light);

		String fecha = entrada.getDate();
		// The input pattern uses Locale.US so English day and month names parse whatever the
		// device language. The output is day/month/year, then " a las ", then hour:minute, in the
		// device's default time zone. If parsing fails, the raw string is shown unchanged.
		try {
			SimpleDateFormat formatInput = new SimpleDateFormat(
					"EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
			Date date = formatInput.parse(fecha);
			SimpleDateFormat formatOutput = new SimpleDateFormat(
					"dd/MM/yyyy' a las 'HH:mm", Locale.US);
			fecha = formatOutput.format(date);
		} catch (Exception e) {
		}

		holder.descripcion.setText(fecha);

		return convertView;
	}

}
