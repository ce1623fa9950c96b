/*
 * Shows one player's details on a screen without a title bar. onCreate sets up the shared Volley
 * queue and the close button, then reads the image base URL from the app config and the player id
 * from the launching intent. loadData then sends a GET request, and its success listener builds a
 * Jugador from the datos_extra object and calls loadUI. loadUI hides the spinner and fills the
 * image and text views. It depends on jugador and url_imagenes being set by these earlier steps
 * and is reached only from the response listener.
 */
package com.briberex.co.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.briberex.co.R;
import com.briberex.co.helpers.CircleTransform;
import com.briberex.co.helpers.Utils;
import com.briberex.co.model.Jugador;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class JugadorActivity extends Activity {
    /**
     * Tag attached to every player request so the queue can identify them as a group.
     */
    private static final String REQUEST = "req_jugador";
    /**
     * Static and created by the first onCreate; every later instance reuses it.
     */
    private static RequestQueue mRequestQueue;
    /**
     * Holds the most recently built request. Because it is static, it is shared across instances.
     */
    private static JsonObjectRequest jsObjRequest;
    Jugador jugador;
    int idJugador;
    Activity activity;
    private Context context;
    /**
     * Base URL for images, read from config in onCreate and put in front of the foto file name
     * from the response.
     */
    static String url_imagenes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_jugador);

        activity = this;
        context = getApplicationContext();

        if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(activity);

        TextView cerrar = (TextView)findViewById(R.id.tv_cerrar_jugador);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing behaves like the back button and finishes this screen.
                onBackPressed();
            }
        });

        // If the config read throws, loadData never runs and the connection error is shown.
        try {
            url_imagenes = Utils.getConfig(this).getUrl_imagenes();
            // Defaults to player 1 when the launching intent carries no idJugador.
            idJugador = getIntent().getIntExtra("idJugador", 1);
            loadData();
        } catch (IOException e) {
            Toast.makeText(activity, getString(R.string.error_conexion), Toast.LENGTH_SHORT).show();
        }

    }

    private void loadData() {

        // Mostrar Loading
        ProgressBar pb = (ProgressBar)findViewById(R.id.pb_loading_jugador);
        // Only loadUI hides the spinner, so after a network or JSON error it stays visible next to
        // the error toast.
        pb.setVisibility(View.VISIBLE);

        // Preparar e iniciar request
        jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                "http://www.futbol-datos.example/auto/getJSonFutbol.php?app=briberex_co&zona=detalle&id_jugador=" + idJugador,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Every field is read with getString. A response missing datos_extra or any one of
                // the eight keys throws JSONException and shows the connection-error toast without
                // updating the screen.
                try {
                    // Obtener objeto con datos
                    JSONObject object = response.getJSONObject("datos_extra");
                    String dorsal = object.getString("dorsal");
                    String nombre = object.getString("nombre");
                    String foto = object.getString("foto");
                    String posicion = object.getString("posicion");
                    String altura = object.getString("altura");
                    String peso = object.getString("peso");
                    String edad = object.getString("edad");
                    String nac = object.getString("nacionalidad");

                    // Agregar datos al jugador
                    jugador = new Jugador(idJugador, dorsal, nombre, url_imagenes + foto, posicion);
                    jugador.setAltura(altura);
                    jugador.setPeso(peso);
                    jugador.setEdad(edad);
                    jugador.setNacionalidad(nac);

                    // Mostrar datos en el UI
                    loadUI();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Footbup Colombia", "JSON Error: " + e.toString());
                    Toast.makeText(activity, getString(R.string.error_conexion), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Footbup Colombia", "Load data error: " + error.toString());
                Toast.makeText(activity, getString(R.string.error_conexion), Toast.LENGTH_SHORT).show();
            }
        });

        // Agregar request a la cola
        jsObjRequest.setTag(REQUEST);
        // The queue sends the request off the main thread, and Volley delivers both listeners on
        // the main thread, which lets them show toasts and touch views directly. The player id is
        // the last query parameter, so idJugador 7 ends the URL with id_jugador=7.
        mRequestQueue.add(jsObjRequest);
    }

    final void loadUI() {
        // Ocultar loading
        ProgressBar bp = (ProgressBar)findViewById(R.id.pb_loading_jugador);
        bp.setVisibility(View.GONE);

        // Cargar imagen
        ImageView foto = (ImageView)findViewById(R.id.iv_foto_jugador);
        // The photo URL is url_imagenes followed by foto, for example a base ending in a slash
        // plus p12.png. Picasso loads it asynchronously and passes it through CircleTransform
        // before showing it.
        Picasso.with(context).load(jugador.getFoto())
                .transform(new CircleTransform())
                .into(foto);

        // Setear datos en los TextViews
        TextView nombre = (TextView)findViewById(R.id.tv_nombre_jugador);
        nombre.setText(jugador.getNombre());
        TextView pos = (TextView)findViewById(R.id.tv_posicion_jugador);
        pos.setText(jugador.getPosicion());
        TextView dorsal = (TextView)findViewById(R.id.tv_dorsal_jugador);
        dorsal.setText(jugador.getDorsal());
        TextView nacionalidad = (TextView)findViewById(R.id.tv_pais_jugador);
        nacionalidad.setText(jugador.getNacionalidad());
        TextView edad = (TextView)findViewById(R.id.tv_edad_jugador);
        edad.setText(jugador.getEdad());
        TextView altura = (TextView)findViewById(R.id.tv_altura_jugador);
        // Units are appended to the raw strings, so altura "180" shows as 180 cm and peso "75" as
        // 75 kg.
        altura.setText(jugador.getAltura() +" cm");
        TextView peso = (TextView)findViewById(R.id.tv_peso_jugador);
        peso.setText(jugador.getPeso() +" kg");

    }

}
