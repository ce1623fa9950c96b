/*
 * Supplies the rows of the score widget's list. The constructor and onDataSetChanged both read the
 * match list that the fetch service serialized into the package's ".widget" preferences. getViewAt
 * turns one match into a row: team names, crests fetched by Picasso, the score or kickoff time, a
 * relative or short date, and a fill-in intent that opens the match screen. Row ids are the
 * positions, and every row uses the same layout.
 */
package com.briberex.co.widgets;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.briberex.co.R;
import com.briberex.co.helpers.ObjectSerializer;
import com.briberex.co.helpers.Utils;
import com.briberex.co.model.Partido;
import com.briberex.co.views.PartidoActivity;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;

@SuppressLint("NewApi")
public class WidgetScoreListProvider implements RemoteViewsService.RemoteViewsFactory {
	
	private int appWidgetId;
    private ArrayList<Partido> partidos = new ArrayList<Partido>();
	Context context = null;

	public WidgetScoreListProvider(Context context, Intent intent) {
		this.context = context;
		appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		populateListItem();
	}

	private void loadData() {
        try {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".widget", Context.MODE_PRIVATE);
            ArrayList<Partido> partidos = new ArrayList<Partido>();
            // The default is a serialized empty list, so a missing key yields no rows instead of
            // an error.
            partidos = (ArrayList<Partido>) ObjectSerializer.deserialize(prefs.getString("partidos", ObjectSerializer.serialize(partidos)));
            this.partidos = partidos;
        } catch (Exception e)
        {
            // Any read or cast failure also leaves an empty list, so getCount returns 0 and the
            // widget's empty view shows.
            this.partidos = new ArrayList<Partido>();
        }

	}

	private void populateListItem() {
		loadData();
	}
	
	@Override
	public int getCount() {
		return partidos.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Returning null lets the widget host show its default loading view.
		return null;
	}

	@Override
	public RemoteViews getViewAt(int position) {

		final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_score_item);
		final Partido partido = partidos.get(position);

		views.setTextViewText(R.id.local_nombre, partido.getLocal());
		views.setTextViewText(R.id.vis_nombre, partido.getVisitante());

        // Los escudos se cargan en el hilo actual (run, no start)
        Thread t = new Thread(new Runnable() {
            public void run() {

                try {
                    String url_imagenes = Utils.getConfig(context).getUrl_imagenes();
                    Bitmap escudo_local = Picasso.with(context).load(url_imagenes + partido.getBandera_local()).get();
                    views.setImageViewBitmap(R.id.local_bandera, escudo_local);
                    Bitmap escudo_vis = Picasso.with(context).load(url_imagenes + partido.getBandera_visitante()).get();
                    views.setImageViewBitmap(R.id.vis_bandera, escudo_vis);
                } catch (Exception ignored) {}

            }
        });
        t.run();

		// A non-empty result, such as 2-1, is shown in place of the kickoff time; an empty result
		// falls back to the time.
		String hora = partido.getResultado();
		if (hora.equals("")) {
			hora = partido.getHora();
		}

		String fecha = partido.getFecha();
        try {
            // The date is expected as yyyy-MM-dd; if parsing fails, the raw string is shown
            // unchanged.
            SimpleDateFormat formatNormal = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            Long fecha_milis = formatNormal.parse(fecha).getTime();
            Date fecha_partido = new Date(fecha_milis);

            // Dates are compared as local calendar days in the default zone. Today, tomorrow and
            // yesterday get words; any other day shows the day number and short month name in the
            // device locale.
            if (new DateTime(fecha_partido).toLocalDate().equals(new DateTime().toLocalDate()))
            {
                fecha = context.getString(R.string.hoy);
            } else if (new DateTime(fecha_partido).toLocalDate().equals(new DateTime().toLocalDate().plusDays(1))) {
                fecha = context.getString(R.string.manana);
            } else if (new DateTime(fecha_partido).toLocalDate().equals(new DateTime().toLocalDate().minusDays(1))) {
                fecha = context.getString(R.string.ayer);
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("d' 'MMM", Locale.getDefault());
                fecha = dateFormat.format(fecha_partido);
            }
        } catch (Exception e)
        {

        }

		views.setTextViewText(R.id.hora, hora);
		views.setTextViewText(R.id.fecha, fecha);

        // Only the extras are filled in here. They merge into the PendingIntent template that the
        // provider sets on the list, and they identify the match to open.
        Intent fillInIntent = new Intent(context, PartidoActivity.class);
        fillInIntent.putExtra("deAlerta", true);
        fillInIntent.putExtra("id_partido", partido.getId_partido());
        fillInIntent.putExtra("estado", partido.getEstado());
        views.setOnClickFillInIntent(R.id.container_item, fillInIntent);
		
		return views;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public void onCreate() {}

	@Override
	public void onDataSetChanged() {
		// Called after the provider's notifyAppWidgetViewDataChanged, so the rows reflect the list
		// just saved by the fetch service.
		loadData();
	}

	@Override
	public void onDestroy() {}

}
