/*
 * Lists teams with a name, an optional flag image, a caret glyph and an alert toggle, and sends
 * toggle changes to a remote registration endpoint. Each time a row is bound, getView reloads the
 * shared preferences, their editor and the stored registration id into static fields.
 * registerInBackground reads those fields later on a background thread, so a toggle can only run
 * after a bind has filled them. The alert state for each team lives in those preferences under the
 * key equipo- plus the team id.
 */
package com.briberex.co.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briberex.co.R;
import com.briberex.co.model.Equipo;
import com.squareup.picasso.Picasso;

import org.apache.http.client.methods.HttpGet;

import java.util.List;

public class EquipoAdapter extends ArrayAdapter<Equipo> {
    private int resource;
    /**
     * Static, so all instances share the list of the most recently constructed adapter, and
     * updateList edits that list in place.
     */
    private static List<Equipo> items;
    private static String url_imagenes;
    Context context;

    public EquipoAdapter(Context _context, int _resource, List<Equipo> _items, String _url_imagenes) {
        super(_context, _resource, _items);
        context = _context;
        resource = _resource;
        items = _items;
        url_imagenes = _url_imagenes;
    }

    //Notificaciones
    static String regId;
    static SharedPreferences prefs;
    static SharedPreferences.Editor edit;

    private SharedPreferences getGCMPreferences(Context context) {
        // The file name is the package name plus ".regid", e.g. com.briberex.co.regid.
        return context.getSharedPreferences(context.getPackageName() + ".regid",
                Context.MODE_PRIVATE);
    }

    private String getRegistrationId(Context context) {
        // A missing key yields the empty default, which getView treats as unregistered, so it then
        // sets no alert label or listener.
        String registrationId = getGCMPreferences(context).getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Log.i("SampleApp", "Registration not found.");
            return "";
        }

        return registrationId;
    }

    final void registerInBackground(final String name, final TextView boton) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... arg0) {
                boolean registered;
                // activar is the requested new state: 1 turns alerts on when the stored flag is
                // false or absent, and 0 turns them off when the flag is true.
                int activar = (prefs.getBoolean(name, false)) ? 0 : 1;
                AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
                try {
                    // The preference key is sent as typeText, e.g. equipo-7, together with the
                    // registration id and the requested state.
                    HttpGet request = new HttpGet("http://www.app.example/auto/recogeDatos.php?regID=" + regId + "&AppName=briberex_co&activar=" + activar + "&typeText=" + name);

                    client.execute(request);
                    // Any request that returns without an exception counts as success, and the
                    // flag flips to the requested state. On an exception the flag is written back
                    // unchanged, so a stored false followed by a failed request stays false.
                    registered = (activar == 0) ? false : true;
                    edit.putBoolean(name, registered);
                    edit.commit();
                } catch (Exception e) {
                    Log.e("SampleApp", "ERROR DE CONEXIÓN: " + e.toString());
                    registered = (activar == 0) ? true : false;
                    edit.putBoolean(name, registered);
                    edit.commit();
                } finally {
                    // The client is closed in every case, including after a failed request.
                    client.close();
                }
                return registered;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                // false shows the red "no" label and true shows the green "yes" label, matching
                // the stored flag. A row recycled for another team meanwhile keeps that team's label.
                if (name.equals(boton.getTag())) {
                    if (!result) {
                        boton.setText(R.string.alertas_no);
                        boton.setTextColor(context.getResources().getColor(R.color.red));
                    } else {
                        boton.setText(R.string.alertas_si);
                        boton.setTextColor(context.getResources().getColor(R.color.green_footbup));
                    }
                }

                // The label is re-enabled even when the tag check skipped the text update, which
                // undoes the setEnabled(false) made on click.
                boton.setEnabled(true);
            }

        }.execute(null, null, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(resource, null);

            holder = new ViewHolder();
            holder.bandera = (ImageView) v.findViewById(R.id.fotoEquipo);
            holder.nombre = (TextView) v.findViewById(R.id.nombreEquipo);
            holder.flecha = (TextView) v.findViewById(R.id.flecha_calendario);
            holder.alertas = (TextView) v.findViewById(R.id.alertas);

            v.setTag(holder);
        }else{
            holder = (ViewHolder)v.getTag();
        }

        Equipo equipo = getItem(position);

        Typeface typeFaceLight = Typeface.createFromAsset(context.getAssets(), "fonts/campton_light.ttf");
        holder.nombre.setTypeface(typeFaceLight);
        holder.nombre.setText(equipo.getNombre());

        Typeface iconos = Typeface.createFromAsset(context.getAssets(), "fonts/Linearicons.ttf");
        holder.flecha.setTypeface(iconos);
        // Icon glyph string resource
        holder.flecha.setText(2131165385);

        String bandera = equipo.getBandera();
        // A null or empty flag name loads no image.
        if (bandera != null && !bandera.equals("")) {
            Picasso.with(context).load(url_imagenes + bandera).into(holder.bandera);
        }

        //Alertas
        holder.alertas.setTypeface(iconos);

        // These statics are refreshed on every bind, and they are the values the background task
        // later reads.
        prefs = getGCMPreferences(context);
        edit = prefs.edit();
        regId = getRegistrationId(context);

        if (!regId.isEmpty()) {
            final String name = "equipo-" + equipo.getId();
            holder.alertas.setTag(name);
            // An absent key reads as false, so a team that was never toggled shows the red no
            // label.
            if (!prefs.getBoolean(name, false)) {
                holder.alertas.setText(R.string.alertas_no);
                holder.alertas.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                holder.alertas.setText(R.string.alertas_si);
                holder.alertas.setTextColor(context.getResources().getColor(R.color.green_footbup));
            }

            holder.alertas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabling the label blocks further taps until onPostExecute re-enables it,
                    // so only one request at a time runs for this view.
                    view.setEnabled(false);
                    registerInBackground(name, (TextView) view);
                }
            });
        }

        // Even positions get the night color and odd positions the day color.
        if (position % 2 == 0)
            v.setBackgroundColor(context.getResources().getColor(R.color.theme_zebra_night));
        else
            v.setBackgroundColor(context.getResources().getColor(R.color.theme_zebra_day));

        return v;
    }

    static class ViewHolder {
        ImageView bandera;
        TextView nombre;
        TextView flecha;
        TextView alertas;
    }

    /**
     * Replaces the shared list's contents and redraws. The list passed in must be a different
     * object from the held one, because clear() runs first and would empty it too.
     */
    public void updateList(List<Equipo> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }
}
