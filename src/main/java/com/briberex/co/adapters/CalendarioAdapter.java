/*
 * Feeds an expandable list in which each group is a header string and its children are the Partido
 * rows stored under that string in a LinkedHashMap. The header list fixes group order and
 * positions. Each child is found by fetching the header at the group position and then indexing
 * the map's list for it. Child rows reuse a ViewHolder kept in the view tag and show both team
 * names, the result or time, a formatted date and two flag images loaded by Picasso, on
 * alternating backgrounds. Group rows show the header text beside an icon glyph.
 */
package com.briberex.co.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briberex.co.R;
import com.briberex.co.helpers.Utils;
import com.briberex.co.model.Partido;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

public class CalendarioAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Group order comes from this list, and every entry must also be a key in listDataChild, or
     * getChild and getChildrenCount fail with a NullPointerException.
     */
    private ArrayList<String> listDataHeader;
    private LinkedHashMap<String, ArrayList<Partido>> listDataChild;

    public CalendarioAdapter(Context context, ArrayList<String> listDataHeader, LinkedHashMap<String, ArrayList<Partido>> listChildData) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this.listDataChild.get(this.listDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, so they shift when the data changes, which is why hasStableIds
        // returns false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        // Inflation and view lookups run only for a new row; a recycled row gets its holder back
        // from the tag, so the findViewById calls run once per view.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.calendario_fila, null);
            holder = new ViewHolder();

            holder.local = (TextView) v.findViewById(R.id.ptsLocal);
            holder.visitante = (TextView) v.findViewById(R.id.ptsVisitante);
            holder.resultado = (TextView) v.findViewById(R.id.horaPartido);
            holder.fecha = (TextView) v.findViewById(R.id.fechaPartido);

            holder.imagenLocal = (ImageView) v.findViewById(R.id.imageLocal);
            holder.imagenVisitante = (ImageView) v.findViewById(R.id.imageVisitante);

            holder.position = childPosition;

            v.setTag(holder);
        } else {
            holder=(ViewHolder)v.getTag();
        }

        Partido p = (Partido) getChild(groupPosition,childPosition);
        Typeface typeFaceLight = Typeface.createFromAsset(context.getAssets(), "fonts/campton_light.ttf");
        Typeface typeFaceResultado = Typeface.createFromAsset(context.getAssets(), "fonts/NOVECENTOWIDE-MEDIUM.ttf");

        if (p != null) {

            holder.local.setTypeface(typeFaceLight);
            holder.visitante.setTypeface(typeFaceLight);
            holder.fecha.setTypeface(typeFaceLight);

            holder.resultado.setTypeface(typeFaceResultado);

            holder.local.setText(p.getLocal());
            holder.visitante.setText(p.getVisitante());

            String resultadoOriginal = p.getResultado();
            // An empty result string falls back to the hour, so an empty result with hour 20:45
            // shows 20:45, while a result of 2-1 shows 2-1.
            String resultado = (resultadoOriginal.equals(""))?p.getHora():resultadoOriginal;
            holder.resultado.setText(resultado);

            try{
                String url_imagenes = Utils.getConfig(context).getUrl_imagenes();
                // 32 dp converted to pixels for this screen, e.g. 64 px at density 2.0, used as
                // the square size of both flags.
                int resizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, context.getResources().getDisplayMetrics());

                // The flag file name is appended straight to the configured base URL.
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

            // The date is expected as yyyy-MM-dd and is reformatted in the device's default locale
            // and medium style; a string that does not parse is shown as it came.
            String  fecha = p.getFecha();
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                Date date = sdf.parse(fecha);
                fecha = DateFormat.getDateInstance().format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            holder.fecha.setText(fecha);

        }

        // Striping uses the child position, so it restarts in every group: child 0 gets the night
        // color, child 1 the day color, and so on. It runs outside the null check, so a row
        // without a Partido is still colored.
        if (childPosition % 2 == 0)
            v.setBackgroundColor(context.getResources().getColor(R.color.theme_zebra_night));
        else
            v.setBackgroundColor(context.getResources().getColor(R.color.theme_zebra_day));
        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.listDataChild.get(this.listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        String headerTitle = (String) getGroup(groupPosition);
        View v = convertView;
        // Group rows keep no holder, so both TextViews are looked up again on every bind.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.calendario_cabecera, null);
        }

        Typeface typeFaceBold = Typeface.createFromAsset(context.getAssets(), "fonts/campton_bold.ttf");
        Typeface iconos = Typeface.createFromAsset(context.getAssets(), "fonts/Linearicons.ttf");

        TextView t_flecha = (TextView) v.findViewById(R.id.flecha_calendario);
        t_flecha.setTypeface(iconos);
        // Icon glyph string resource
        t_flecha.setText(2131165374);


        TextView t_nombre = (TextView) v.findViewById(R.id.nombre_competicion);
        t_nombre.setTypeface(typeFaceBold);
        t_nombre.setText(headerTitle);

        return v;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports as selectable, so the list delivers child clicks for all rows.
        return true;
    }

    /**
     * Caches a child row's views so that getChildView can skip findViewById on recycled rows.
     */
    static class ViewHolder {
        TextView local;
        TextView visitante;
        TextView resultado;
        int position;
        ImageView imagenLocal;
        ImageView imagenVisitante;
        TextView fecha;
    }
}
