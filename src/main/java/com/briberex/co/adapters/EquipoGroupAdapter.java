/*
 * Feeds an expandable list where each group is a competition id and each child is a team, with a
 * per-team toggle for push alerts. The header values index the SparseArray of team lists, and
 * getGroupView resolves each id through the stored Config to show that competition's name and
 * image. getChildView binds a team and, only when a registration id is stored, shows its alert
 * state from shared preferences and starts registerInBackground on a tap. The static prefs, editor
 * and registration id are filled by getChildView and then read by the background task, so a row
 * must be bound before its toggle can run.
 */
package com.briberex.co.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briberex.co.R;
import com.briberex.co.helpers.Utils;
import com.briberex.co.model.Competicion;
import com.briberex.co.model.Config;
import com.briberex.co.model.Equipo;
import com.squareup.picasso.Picasso;

import org.apache.http.client.methods.HttpGet;

import java.util.ArrayList;

public class EquipoGroupAdapter extends BaseExpandableListAdapter {

	Context context;
	/**
	 * Competition ids in display order; a group position indexes this list, and the value found
	 * there is the key into listDataChild.
	 */
	private ArrayList<Integer> listDataHeader; // header titles
	// child data in format of header title, child title
	private SparseArray<ArrayList<Equipo>> listDataChild;
	/**
	 * Static, so it is shared by every instance and overwritten on each child bind that has a flag
	 * to load.
	 */
	private static String url_imagenes;

	/**
	 * Kept in the row's tag so a recycled row reuses its child views instead of looking them up
	 * again.
	 */
	static class ViewHolder {
		TextView nombre;
		ImageView bandera;
		TextView alertas;
		int position;
	}

	/**
	 * Stores the caller's list and map directly, so later changes to them appear once the list is
	 * told its data changed.
	 */
	public EquipoGroupAdapter(Context context, ArrayList<Integer> listDataHeader,
							  SparseArray<ArrayList<Equipo>> listDataChild) {
		this.context = context;
		this.listDataHeader = listDataHeader;
		this.listDataChild = listDataChild;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Two lookups: the group position gives a competition id, the id gives that competition's
		// team list, then the child index picks the team. Every id in the header list needs an
		// entry in the map, because SparseArray.get returns null for a missing key and the call
		// then throws.
		return this.listDataChild.get(
				this.listDataHeader.get(groupPosition).intValue()).get(
				childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are only positions within their group, so they repeat across groups, which is
		// why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A new row is inflated only when there is no recycled view; otherwise the holder stored
		// in its tag is reused.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater
					.inflate(R.layout.item_grupo_equipo, null);
			holder = new ViewHolder();
			holder.nombre = (TextView) convertView.findViewById(R.id.nombre);
			holder.alertas = (TextView) convertView.findViewById(R.id.alertas);
			holder.bandera = (ImageView) convertView.findViewById(R.id.bandera);
			holder.position = childPosition;
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Equipo equipo = (Equipo) getChild(groupPosition, childPosition);
		Typeface iconFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/Linearicons.ttf");
		Typeface typefaceLight = Typeface.createFromAsset(context.getAssets(),
				"fonts/campton_light.ttf");

		holder.nombre.setTypeface(typefaceLight);
		holder.nombre.setText(equipo.getNombre());
		String bandera = equipo.getBandera();

		// Only a non-empty flag name is requested, appended to the image base URL from Config; any
		// exception from reading Config or starting the load is swallowed so the row still shows
		// the name.
		if (bandera != null && ! bandera.equals("")) {
			try {
				url_imagenes = Utils.getConfig(context).getUrl_imagenes();
				Picasso.with(context).load(url_imagenes + bandera)
						.into(holder.bandera);
			} catch (Exception e) {}
		}

		holder.alertas.setTypeface(iconFont);

		/**
		 * Gestion de notifications
		 */



		prefs = getGCMPreferences(context);;
		// The shared static preferences, editor and registration id are refreshed on every child
		// bind; registerInBackground reads these fields rather than receiving them as arguments.
		edit = prefs.edit();
		regId = getRegistrationId(context);
		// Without a stored registration id, the alert icon is given no state and no click listener
		// here.
		if (!regId.isEmpty()) {

			// One preference key per team, for example team id 7 gives "equipo-7". The same key is
			// sent to the server and set as the view's tag so onPostExecute can check that the row
			// still shows this team.
			final String key = "equipo-" + equipo.getId();
			holder.alertas.setTag(key);
			// A key never stored reads as false and is shown as the grey remove icon.
			Boolean estadoNotificacion = prefs.getBoolean(key, false);
			if (estadoNotificacion == false) {
				holder.alertas.setText(R.string.icon_circle_remove);
				holder.alertas.setTextColor(context.getResources().getColor(
						R.color.gris));
			} else {
				holder.alertas.setText(R.string.icon_checkcircle);
				holder.alertas.setTextColor(context.getResources().getColor(
						R.color.gol));
			}

			holder.alertas.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The icon stays disabled until onPostExecute enables it again, so a second
					// tap cannot start an overlapping toggle.
					v.setEnabled(false);
					registerInBackground(key, (TextView) v);
				}
			});
		}

		// Rows alternate by their position inside the group: children 0 and 2 get the light grey
		// colour, children 1 and 3 get white.
		if (childPosition % 2 == 0)
			convertView.setBackgroundColor(context.getResources().getColor(R.color.color_item_grupo_gris_claro));
		else
			convertView.setBackgroundColor(context.getResources().getColor(R.color.color_item_grupo_blanco));

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Uses the same id-to-list lookup as getChild, so it also throws when a header id has no
		// list in the map.
		return this.listDataChild.get(
				this.listDataHeader.get(groupPosition).intValue()).size();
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
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {
		// The header value is the competition id, unboxed from the Integer stored in the list.
		int idComp = (Integer) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.item_grupo_grupo,
					null);
		}

		Typeface typefaceLight = Typeface.createFromAsset(context.getAssets(),
				"fonts/campton_light.ttf");
		Typeface iconFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/Linearicons.ttf");

		// All Config-dependent binding sits in one try. Any exception stops the remaining steps,
		// but the row is still returned.
		try {
			Config config = Utils.getConfig(context);
			TextView tv = (TextView) convertView.findViewById(2131427582);
			tv.setTypeface(typefaceLight);
			Competicion competicion = Utils.getCompeticion(config, idComp);
			tv.setText(competicion.getNombre());

			tv = (TextView) convertView.findViewById(R.id.icon_flecha);
			tv.setTypeface(iconFont);
			// The arrow icon follows the expanded state: down when open, right when closed.
			if (isExpanded)
				tv.setText(R.string.icon_triangle_down);
			else
				tv.setText(R.string.icon_triangle_right);

			// Converts 26dp to pixels for the screen density, for example 39px at density 1.5; the
			// competition image is then resized to that square.
			int px = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 26, context.getResources()
							.getDisplayMetrics());

			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			Picasso.with(context).load(config.getUrl_imagenes() + competicion.getImagen()).resize(px, px).into(icon);
		} catch (Exception e) {
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions and not tied to the data, so they cannot be reported as stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}


	static final String TAG = "Footbup Colombia";
	static String regId;

	/**
	 * Static and shared across instances; reassigned by getChildView and used by the background
	 * toggle.
	 */
	static SharedPreferences prefs;
	static SharedPreferences.Editor edit;


	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
	    // The preference file name is the package name plus ".regid", opened in private mode.
	    return context.getSharedPreferences(context.getPackageName() + ".regid", Context.MODE_PRIVATE);
	}
	
	/**
	 * Gets the stored registration ID for the application, if there is one.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context) {
	    final SharedPreferences prefs = getGCMPreferences(context);
	    String registrationId = prefs.getString("registration_id", "");
	    if (registrationId.isEmpty()) {
	        Log.i(TAG, "Registration not found.");
	        return "";
	    }
	    return registrationId;
	}


	/**
	 * Flips the stored alert state for one team off the main thread. It sends activar=1 when the
	 * state is currently off and activar=0 when it is on, stores the resulting state, and then
	 * redraws the icon on the main thread.
	 */
	final void registerInBackground(final String key, final TextView view) {
        new AsyncTask<Void,Void,Boolean>() {
            @Override
            protected Boolean doInBackground(Void... arg0) {
                boolean status;
                int activar = 0;

                // A missing key counts as off, so the first tap on a team asks the server to turn
                // alerts on.
                Boolean estadoNotificacion = prefs.getBoolean(key, false);

                if (!estadoNotificacion)
                    activar = 1;

                AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
                try {
                    HttpGet request = new HttpGet("http://www.service.example/auto/recogeDatos.php?" +
                            "regID=" + regId + "&AppName=briberex_co&activar=" + activar + "&typeText=" + key);

                    // Success means only that execute returned without throwing; neither the
                    // response status nor its body is read.
                    httpclient.execute(request);

                    // The new state is on exactly when activar was 1, so it is the opposite of the
                    // state read before the request.
                    status = estadoNotificacion = (activar == 1? true : false);

                    edit.putBoolean(key, estadoNotificacion);
                    edit.commit();

                } catch (Exception e) {
                        Log.e(TAG, "ERROR DE CONEXIÓN: " + e.toString());

                        // keep the previous state when the request fails
                        estadoNotificacion = activar == 0;
                        status = estadoNotificacion;

                        edit.putBoolean(key, estadoNotificacion);
                        edit.commit();
                } finally {
                    // Runs on both the success and the failure path, so the client is always
                    // closed.
                    httpclient.close();
                }

                return status;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                 super.onPostExecute(result);
                // a row recycled for another team meanwhile keeps that team's icon
                if (key.equals(view.getTag())) {
                    // false shows the grey remove icon and true shows the check icon in the gol
                    // colour, the same mapping used in getChildView.
                    if (!result) {
                        view.setText(R.string.icon_circle_remove);
                        view.setTextColor(context.getResources().getColor(
                                R.color.gris));

                    }else {
                        view.setText(R.string.icon_checkcircle);
                        view.setTextColor(context.getResources().getColor(
                                R.color.gol));
                    }
                }
                // Re-enabled in every case, including when the row now shows another team, which
                // undoes the disable set by the click.
                view.setEnabled(true);
            }

        }.execute(null,null,null);
    }
}
