/*
 * Turns an incoming cloud message into a system notification. onHandleIntent runs on the
 * IntentService worker thread and checks the message type that GoogleCloudMessaging reports. For
 * send-error, deleted and regular messages it passes the intent extras to sendNotification. That
 * method reads mensaje, titulo, destino and id_objeto, picks what a tap should open and posts the
 * notification. The intent is always handed back to GcmBroadcastReceiver.completeWakefulIntent at
 * the end, whether or not anything was posted.
 */
package com.briberex.co.notifications;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.briberex.co.R;
import com.briberex.co.views.ContentActivity;
import com.briberex.co.views.MainActivity;
import com.briberex.co.views.PartidoActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {
    /**
     * Computed once when the class loads, from the clock modulo Integer.MAX_VALUE so it fits an
     * int. Every notification from this process shares it, so each new one replaces the previous
     * one instead of stacking.
     */
    public static final int NOTIFICATION_ID = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
    NotificationCompat.Builder builder;

    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    private void sendNotification(Bundle extras, int tipo) {

        mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // A missing mensaje suppresses the notification entirely and only logs an error, while an
        // empty one is shown as "Error".
        String mensaje = extras.getString("mensaje");

        if(mensaje != null) {

            if(mensaje.equals(""))
                mensaje = "Error";

            String destino = extras.getString("destino");
            String id_obj = extras.getString("id_objeto");
            // id_objeto stays 0 when the extra is absent or not a number: "42" gives 42, but "abc"
            // or null gives 0. The raw string id_obj is kept for the link and store cases.
            int id_objeto = 0;
            try {
                id_objeto = Integer.parseInt(id_obj);
            }
            catch(Exception e) {}
            String titulo_tmp = extras.getString("titulo");
            String titulo;
            // A null or an empty titulo both fall back to the app name.
            if(titulo_tmp == null)
                titulo = getString(R.string.app_name);
            else if(titulo_tmp.equals(""))
                titulo = getString(R.string.app_name);
            else
                titulo = titulo_tmp;
            // Stays null when destino names a value not matched below, so that notification opens
            // nothing on tap. Only a missing destino opens MainActivity.
            PendingIntent contentIntent = null;
            if(destino != null) {
                if (destino.equals("enlace")) {
                    // For enlace, id_objeto carries a full URL rather than a number, and whatever
                    // app handles ACTION_VIEW for it opens it.
                    String url = id_obj;
                    Uri uri = Uri.parse(url);
                    contentIntent = PendingIntent.getActivity(this, 0, new Intent(Intent.ACTION_VIEW, uri), PendingIntent.FLAG_UPDATE_CURRENT);
                } else if (destino.equals("noticia")) {
                    Intent intent = new Intent(this, ContentActivity.class);
                    intent.putExtra("idPost", id_objeto);
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent
                    // already held by the system and overwrites its extras, so the latest idPost
                    // wins.
                    contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                } else if (destino.equals("partido")) {
                    Intent intent = new Intent(this, PartidoActivity.class);
                    intent.putExtra("id_partido", id_objeto);
                    // PartidoActivity always receives deAlerta=true and estado "comenzado" from
                    // this path, together with the parsed match id.
                    intent.putExtra("deAlerta", true);
                    intent.putExtra("estado", "comenzado");
                    contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                } else if (destino.equals("descarga")) {
                    String url = "market://details?id=" + id_obj;
                    Uri uri = Uri.parse(url);
                    contentIntent = PendingIntent.getActivity(this, 0, new Intent(Intent.ACTION_VIEW, uri), PendingIntent.FLAG_UPDATE_CURRENT);
                }
            }
            else {
                contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            }
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // BigTextStyle shows the full mensaje when expanded, while setContentText gives the
            // collapsed one-line text. Auto-cancel removes the notification after a tap.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSound(defaultSoundUri)
                            .setSmallIcon(R.drawable.ic_stat_logo)
                            .setContentTitle(titulo)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(mensaje))
                            .setAutoCancel(true)
                            .setContentText(mensaje);

            mBuilder.setContentIntent(contentIntent);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
        else
            Log.e("Footbup Colombia", "Error sending nofification");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; any message types not
             * handled here are ignored.
             * */
            if (GoogleCloudMessaging.
                    MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Send-error and deleted messages go through the same builder, so they show
                // something only if their extras include mensaje.
                sendNotification(extras, 1);
            } else if (GoogleCloudMessaging.
                    MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification(extras, 2);
            } else if (GoogleCloudMessaging.
                    MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // If it's a regular GCM message, do some work.
                for (int i=0; i<5; i++) {
                    // Five passes of five-second sleeps delay the notification by about 25
                    // seconds. An interrupt only ends the current sleep early and the loop
                    // continues.
                    Log.i("Footbup Colombia", "Working... " + (i+1)
                            + "/5 @ " + SystemClock.elapsedRealtime());
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                }
                Log.i("Footbup Colombia", "Completed work @ " + SystemClock.elapsedRealtime());
                // Post notification of received message.
                sendNotification(extras, 0);
                Log.i("Footbup Colombia", "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
