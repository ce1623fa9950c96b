/*
 * Binds a flat list of Partido items to rows of the layout passed to the constructor. The row
 * content matches the child rows of the expandable calendar adapter: team names, the result or
 * time, a reformatted date, two Picasso-loaded flags and zebra colors. ArrayAdapter holds the list
 * and getItem supplies each Partido. A ViewHolder stored in the view tag saves the view lookups on
 * recycled rows.
 */
package com.briberex.co.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briberex.co.R;
import com.briberex.co.helpers.Utils;
import com.briberex.co.model.Partido;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarioAdapterIndividual extends ArrayAdapter<Partido> {
    private int resource;
    private Context context;

    public CalendarioAdapterIndividual(Context _context, int _resource, List<Partido> _items) {
        super(_context, _resource, _items);
        context = _context;
        resource = _resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView comes from this adapter, so its tag already holds a ViewHolder.
        View v = convertView;
        ViewHolder holder;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The resource must contain the ptsLocal, ptsVisitante, horaPartido, fechaPartido,
            // imageLocal and imageVisitante ids, because the holder fields are filled from them.
            v = vi.inflate(resource, null);
            holder = new ViewHolder();

            holder.local = (TextView) v.findViewById(R.id.ptsLocal);
            holder.visitante = (TextView) v.findViewById(R.id.ptsVisitante);
            holder.resultado = (TextView) v.findViewById(R.id.horaPartido);
            holder.fecha = (TextView) v.findViewById(R.id.fechaPartido);

            holder.imagenLocal = (ImageView) v.findViewById(R.id.imageLocal);
            holder.imagenVisitante = (ImageView) v.findViewById(R.id.imageVisitante);

            v.setTag(holder);
        } else {
            holder = (ViewHolder)v.getTag();
        }

        Typeface typefaceLight = Typeface.createFromAsset(context.getAssets(), "fonts/campton_light.ttf");
        Typeface typefaceResultado = Typeface.createFromAsset(context.getAssets(), "fonts/NOVECENTOWIDE-MEDIUM.ttf");

        // getItem reads from the list given to the constructor; a null entry leaves the row's
        // previous texts and images in place but still recolors it.
        Partido p = getItem(position);
        if (p != null) {

            holder.local.setTypeface(typefaceLight);
            holder.visitante.setTypeface(typefaceLight);
            holder.fecha.setTypeface(typefaceLight);

            holder.resultado.setTypeface(typefaceResultado);

            holder.local.setText(p.getLocal());
            holder.visitante.setText(p.getVisitante());

            String resultadoOriginal = p.getResultado();
            // An empty result string shows the hour instead, and any other result, such as 3-0, is
            // shown as it is.
            String resultado = (resultadoOriginal.equals(""))?p.getHora():resultadoOriginal;
            holder.resultado.setText(resultado);

            try{
                String url_imagenes = Utils.getConfig(context).getUrl_imagenes();
                // 32 dp in pixels for this screen, e.g. 96 px at density 3.0, used as the square
                // size of both flags.
                int resizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, context.getResources().getDisplayMetrics());

                Picasso.with(context)
                        .load(url_imagenes+p.getBandera_local())
                        .resize(resizePx,resizePx)
                        .into(holder.imagenLocal);

                Picasso.with(context)
                        .load(url_imagenes+p.getBandera_visitante())
                        .resize(resizePx, resizePx)
                        .into(holder.imagenVisitante);

            }catch (Exception e){
                // No flag is loaded: clear both so a recycled row does not keep the previous match's.
                e.printStackTrace();
                Picasso.with(context).cancelRequest(holder.imagenLocal);
                Picasso.with(context).cancelRequest(holder.imagenVisitante);
                holder.imagenLocal.setImageDrawable(null);
                holder.imagenVisitante.setImageDrawable(null);
            }

            String  fecha = p.getFecha();
            try {
                // Only yyyy-MM-dd input is converted to the default-locale medium date; on a
                // ParseException the raw string stays.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                Date date = sdf.parse(fecha);
                fecha = DateFormat.getDateInstance().format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            holder.fecha.setText(fecha);

        }

        // Striping uses the list position, so it alternates across the whole list: even rows get
        // the night color and odd rows the day color.
        if (position % 2 == 0)
            v.setBackgroundColor(context.getResources().getColor(R.color.theme_zebra_night));
        else
            v.setBackgroundColor(context.getResources().getColor(R.color.theme_zebra_day));

        return v;
    }

    static class ViewHolder {
        TextView local;
        TextView visitante;
        TextView resultado;
        ImageView imagenLocal;
        ImageView imagenVisitante;
        TextView fecha;
    }
}
