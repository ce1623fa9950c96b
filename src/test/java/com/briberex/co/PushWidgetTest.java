/*
 * Drives the push-notice and home-screen widget paths end to end under Robolectric. A GCM receive
 * broadcast has to start GcmIntentService, and handling that service's intent posts a notification
 * whose content intent opens ContentActivity on the pushed post. A widget created for
 * WidgetScoreProvider has to start WidgetScoreFetchService, which stores matches and broadcasts
 * DATA_FETCHED tagged with that widget's id, and WidgetScoreService's factory then builds the
 * rows. Services are never started by Robolectric itself: each test reads the intent the app
 * queued and builds the service or activity from it. The tests share only the application context
 * below.
 */
package com.briberex.co;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.briberex.co.notifications.GcmIntentService;
import com.briberex.co.views.ContentActivity;
import com.briberex.co.widgets.WidgetScoreConfigure;
import com.briberex.co.widgets.WidgetScoreFetchService;
import com.briberex.co.widgets.WidgetScoreProvider;
import com.briberex.co.widgets.WidgetScoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Push notices (the host's GCM broadcast) and the home-screen widget (the host's update and configuration). */
@RunWith(RobolectricTestRunner.class)
public class PushWidgetTest {

    /**
     * The application whose shadow records every broadcast sent and every service or activity
     * start the tests inspect.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void gcmNoticeOpensThePost() throws Exception {
        // Goes through the app's launch first, so the push arrives at an app that has already
        // started once.
        Harness.lanzar();
        // The category targets this package's receiver. The id_objeto extra is the post id that
        // later shows up in the feed request as p=1013.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.briberex.co")
                .putExtra("mensaje", "Calendario nuevo").putExtra("destino", "noticia").putExtra("id_objeto", "1013");
        app.sendBroadcast(gcm);
        // Broadcast delivery is asynchronous, so the test waits with peek, which leaves the intent
        // queued, and then consumes it with get on the next line.
        Harness.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent servicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), servicio.getComponent().getClassName());

        // A regular message waits about 25 s before it is posted (GcmIntentService's own loop).
        Robolectric.buildIntentService(GcmIntentService.class, servicio).create().handleIntent();
        // Only the first posted notification is checked; its text must be the push's mensaje
        // extra.
        Notification aviso = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Calendario nuevo", aviso.extras.getString(Notification.EXTRA_TEXT));
        // The intent stored in the notification's PendingIntent, which is the one a tap would
        // fire.
        Intent destino = shadowOf(aviso.contentIntent).getSavedIntent();
        assertEquals(ContentActivity.class.getName(), destino.getComponent().getClassName());

        // Building the activity from that exact intent proves the extras carry through; the title
        // only appears once the backend has answered.
        ContentActivity post = Robolectric.buildActivity(ContentActivity.class, destino).setup().get();
        Harness.idleUntil(() -> ((TextView) post.findViewById(R.id.titulo)).getText().toString()
                .equals("La liga publica el calendario de la segunda vuelta"));
        // The post screen must have asked the backend for the pushed id, 1013.
        assertTrue(Harness.backend().requests().contains("/feed/?p=1013"));
    }

    @Test
    public void widgetUpdateFetchesMatchesAndListShowsThem() throws Exception {
        Harness.lanzar();
        // Creating the widget runs the provider's update, which is expected to queue the fetch
        // service; the returned id is used to match the later broadcast.
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetScoreProvider.class, R.layout.widget_score);
        Intent fetch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WidgetScoreFetchService.class.getName(), fetch.getComponent().getClassName());

        // Flags 0 and start id 1. The fetch runs off the main thread, so the test waits for a
        // DATA_FETCHED broadcast carrying this exact widget id.
        Robolectric.buildService(WidgetScoreFetchService.class, fetch).create().startCommand(0, 1);
        Harness.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.briberex.co.DATA_FETCHED".equals(i.getAction())
                        && i.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0) == id));
        // The fetched matches must be in the package's ".widget" preferences under "partidos"
        // before the list factory is built.
        assertTrue(app.getSharedPreferences(app.getPackageName() + ".widget", Context.MODE_PRIVATE).contains("partidos"));

        // Asks the service for a factory the way the widget host would, passing the widget id in
        // the intent.
        RemoteViewsService.RemoteViewsFactory filas = Robolectric.buildService(WidgetScoreService.class).create().get()
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // The backend's data yields 8 rows.
        assertEquals(8, filas.getCount());
        RemoteViews fila = filas.getViewAt(0);
        // Inflates the RemoteViews into real views so their texts can be read.
        View vista = fila.apply(app, new FrameLayout(app));
        assertEquals("Racing Club", ((TextView) vista.findViewById(R.id.local_nombre)).getText().toString());
        // For a played match, the time slot holds the score and the date slot holds the
        // R.string.ayer text instead of a date.
        assertEquals("1-1", ((TextView) vista.findViewById(R.id.hora)).getText().toString());
        assertEquals(app.getString(R.string.ayer), ((TextView) vista.findViewById(R.id.fecha)).getText().toString());
    }

    @Test
    public void configuringNewWidgetStartsTheFetch() throws Exception {
        // No launch is needed here; the configure screen gets widget id 7 directly.
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        WidgetScoreConfigure configure = Robolectric.buildActivity(WidgetScoreConfigure.class, intent).create().get();
        // The screen finishes during create with RESULT_OK, which is the result a widget host
        // needs before it keeps a new widget.
        assertTrue(configure.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        Intent fetch = shadowOf(configure).getNextStartedService();
        assertEquals(WidgetScoreFetchService.class.getName(), fetch.getComponent().getClassName());
        // The fetch must be for the configured widget, 7, not the default 0.
        assertEquals(7, fetch.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    /** Two widgets on the home screen: each one's refresh button fetches for that widget. */
    @Test
    public void refreshButtonFetchesForItsOwnWidget() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int[] ids = widgets.createWidgets(WidgetScoreProvider.class, R.layout.widget_score, 2);
        // Each widget gets a DATA_FETCHED broadcast so its views are drawn with a refresh button
        // wired to its own id.
        for (int id : ids)
            app.sendBroadcast(new Intent("com.briberex.co.DATA_FETCHED").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // Delivers the queued broadcasts on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) ;
        // Clicks only the second widget's button; the fetch it starts must carry ids[1], not the
        // first widget's id.
        widgets.getViewFor(ids[1]).findViewById(R.id.btnActualizar).performClick();
        Intent fetch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WidgetScoreFetchService.class.getName(), fetch.getComponent().getClassName());
        assertEquals(ids[1], fetch.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    /** Two widgets updated together: the fetch service, started once for each, answers each widget. */
    @Test
    public void updateOfTwoWidgetsAnswersEach() throws Exception {
        // Brings up the backend before the widgets ask it for data.
        Harness.backend();
        int[] ids = shadowOf(AppWidgetManager.getInstance(app)).createWidgets(WidgetScoreProvider.class, R.layout.widget_score, 2);
        // A single service instance gets both queued start intents, with start ids 1 and 2, so two
        // fetches overlap in the same instance.
        WidgetScoreFetchService servicio = Robolectric.buildService(WidgetScoreFetchService.class).create().get();
        for (int i = 0; i < ids.length; i++)
            servicio.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, i + 1);
        // Each widget id must get its own DATA_FETCHED broadcast; one broadcast for both would
        // leave the other wait unmet.
        for (int id : ids)
            Harness.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                    .anyMatch(i -> "com.briberex.co.DATA_FETCHED".equals(i.getAction())
                            && i.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0) == id));
    }
}
