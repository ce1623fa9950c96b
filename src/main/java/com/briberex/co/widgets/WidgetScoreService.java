/*
 * Gives the widget's list a new row factory, built from the application context and the adapter
 * intent that carries the widget id.
 */
package com.briberex.co.widgets;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.widget.RemoteViewsService;

@SuppressLint("NewApi")
public class WidgetScoreService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new WidgetScoreListProvider(getApplicationContext(), intent);
	}

}
