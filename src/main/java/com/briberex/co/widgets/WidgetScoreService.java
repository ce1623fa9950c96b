package com.briberex.co.widgets;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

@SuppressLint("NewApi")
public class WidgetScoreService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		// Each call builds a new factory, which reads the widget id from the intent and loads
		// stored matches.
		RemoteViewsFactory factory = new WidgetScoreListProvider(getApplicationContext(), intent);
		return factory;
	}

}
