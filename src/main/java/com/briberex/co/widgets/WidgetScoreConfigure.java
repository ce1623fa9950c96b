package com.briberex.co.widgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import com.briberex.co.R;

public class WidgetScoreConfigure extends Activity {

    // Propiedades
    private int mAppWidgetId;

    // Devuelve el resultado de la configuración, lanza el intent de actualización del widget y cierra la actividad
    private void doConfig() {
        // The host reads this result when the activity finishes, so RESULT_OK with the widget id
        // must be set before finish().
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        Intent svcIntent = new Intent(this, WidgetScoreFetchService.class);
        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        startService(svcIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_configure);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras the id keeps the field default 0, which is INVALID_APPWIDGET_ID.
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // There is no user step; configuration completes as soon as the activity is created.
        doConfig();
    }

}
