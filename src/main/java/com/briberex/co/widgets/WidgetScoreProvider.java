/*
 * Draws the score widget and starts its data fetches. onUpdate starts the fetch service once per
 * widget id. When a fetch broadcasts DATA_FETCHED, onReceive rebuilds the layout for that id
 * through updateWidgetListView and tells the list to reload its data.
 */
package com.briberex.co.widgets;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.briberex.co.R;
import com.briberex.co.views.PartidoActivity;

public class WidgetScoreProvider extends AppWidgetProvider {

	@SuppressLint("NewApi")
	private RemoteViews updateWidgetListView(Context context, int appWidgetId) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_score);

		// Intent para llamar al RemoteViewsService que completara la lista
		Intent svcIntent = new Intent(context, WidgetScoreService.class);
		svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Extras do not count when intents are compared, so the widget id is written into the data
		// URI to give each widget its own list factory.
		svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));

		// From API 14 the two-argument form is used; older releases also take the widget id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			views.setRemoteAdapter(R.id.list_view_widget, svcIntent);
		} else {
			views.setRemoteAdapter(appWidgetId, R.id.list_view_widget, svcIntent);
		}

		// Vista que se muestra cuando no hay partidos
		views.setEmptyView(R.id.list_view_widget, R.id.empty_view);

		// Template para intents de cada item de la lista
		Intent clickIntentTemplate = new Intent(context, PartidoActivity.class);
        PendingIntent clickPendingIntentTemplate = PendingIntent.getActivity(context, 0, clickIntentTemplate, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setPendingIntentTemplate(R.id.list_view_widget, clickPendingIntentTemplate);

        // Botón de actualizar (manualmente)
        Intent svcIntent2 = new Intent(context, WidgetScoreFetchService.class);
        svcIntent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The widget id is the request code, so each widget's refresh button keeps a distinct
        // PendingIntent with its own id extra.
        views.setOnClickPendingIntent(R.id.btnActualizar, PendingIntent.getService(context, appWidgetId, svcIntent2, 0));
		
		return views;
	}
		
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class runs first, so standard widget broadcasts still reach onUpdate.
		super.onReceive(context, intent);

		if (intent.getAction().equals("com.briberex.co.DATA_FETCHED") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			RemoteViews views = updateWidgetListView(context, appWidgetId);
			appWidgetManager.updateAppWidget(appWidgetId, views);
			// Makes the list factory's onDataSetChanged reload the stored matches.
			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list_view_widget);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {

			Intent svcIntent = new Intent(context, WidgetScoreFetchService.class);
			svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			// Each start command overwrites the service's id field, but each fetch task copies the
			// id when it is created.
			context.startService(svcIntent);
			
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
	}
}
