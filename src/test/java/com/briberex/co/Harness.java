package com.briberex.co;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.android.volley.RequestQueue;
import com.briberex.co.fragments.CompeticionFragment;
import com.briberex.co.views.ApiClient;
import com.briberex.co.views.EquipoActivity;
import com.briberex.co.views.JugadorActivity;
import com.briberex.co.views.MainActivity;
import com.briberex.co.views.PartidoActivity;
import com.briberex.co.views.SplashActivity;
import com.briberex.co.views.VideoActivity;
import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import backend.Backend;

/** Shared by the tests: the stand-in backend behind the JVM's http proxy, waiting on the main looper, the app's start and view lookups. */
public final class Harness {

    private static Backend backend;
    private static final List<ActivityController<MainActivity>> abiertas = new ArrayList<>();

    private Harness() {
    }

    /** Starts the backend once and points every plain http host at it. */
    public static synchronized Backend backend() throws Exception {
        if (backend == null) {
            backend = Backend.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(backend.port()));
            System.clearProperty("http.nonProxyHosts");
        }
        return backend;
    }

    /** Runs the main looper until cond holds; fails after about 10 s. */
    public static void idleUntil(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not met within 10 s");
    }

    /** Whether a request sent after the backend's first desde ones (backend() started) holds every one of partes. */
    public static boolean pedido(int desde, String... partes) {
        List<String> recibidas = backend.requests();
        return recibidas.subList(desde, recibidas.size()).stream().anyMatch(r -> {
            for (String p : partes) if (!r.contains(p)) return false;
            return true;
        });
    }

    /** Volley's live network threads. */
    public static long hilos() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    // ---- the app's start

    /**
     * Cancels and stops the request queues that the app keeps in static fields, as a new process starts without them:
     * the main looper is reset between tests, so an answer it had not yet delivered never finishes its request, and the
     * queue would hold later requests for the same address behind it; and an answer of an earlier test, cancelled, is
     * not delivered into this one.
     */
    private static void sinColas() throws Exception {
        for (Class<?> c : List.of(CompeticionFragment.class, PartidoActivity.class, JugadorActivity.class, VideoActivity.class,
                EquipoActivity.class, ApiClient.class)) {
            Field f = c.getDeclaredField("mRequestQueue");
            f.setAccessible(true);
            RequestQueue q = (RequestQueue) f.get(null);
            if (q != null) {
                q.cancelAll(r -> true);
                q.stop();
            }
            f.set(null, null);
        }
    }

    /** Starts the launcher against the backend (it stores the config); returns it once it has started the next screen. */
    public static SplashActivity lanzar() throws Exception {
        backend();
        sinColas();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return splash;
    }

    /** The MainActivity the launcher started, set up (the main looper not idled after). */
    public static MainActivity main(SplashActivity splash) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity());
        abiertas.add(c);
        return c.setup().get();
    }

    /**
     * Closes the main screens that main() opened, at a test's end, so their views and the static tabs they show are not laid out in a later test;
     * then waits for Picasso's image hunts to end, as one that runs on while Robolectric resets for the next test fails there.
     */
    public static void cerrar() throws Exception {
        for (ActivityController<MainActivity> c : abiertas) c.pause().stop().destroy();
        abiertas.clear();
        // Picasso's retries wait on the clock that the main looper advances.
        for (int i = 0; !sinImagenes(); i++) {
            if (i == 200) fail("Picasso's hunts not ended within 10 s");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Whether Picasso holds no hunt and runs none (a cancelled one runs on), asked on its dispatcher's thread after what was handed to it before. */
    private static boolean sinImagenes() throws Exception {
        Field f = Picasso.class.getDeclaredField("singleton");
        f.setAccessible(true);
        Object picasso = f.get(null);
        if (picasso == null) return true;
        f = Picasso.class.getDeclaredField("dispatcher");
        f.setAccessible(true);
        Object dispatcher = f.get(picasso);
        Field handler = dispatcher.getClass().getDeclaredField("handler"), hunts = dispatcher.getClass().getDeclaredField("hunterMap"),
                service = dispatcher.getClass().getDeclaredField("service");
        handler.setAccessible(true);
        hunts.setAccessible(true);
        service.setAccessible(true);
        ThreadPoolExecutor hilos = (ThreadPoolExecutor) service.get(dispatcher);
        Map<?, ?> pendientes = (Map<?, ?>) hunts.get(dispatcher);
        FutureTask<Boolean> vacio = new FutureTask<>(() -> pendientes.isEmpty() && hilos.getActiveCount() == 0 && hilos.getQueue().isEmpty());
        ((Handler) handler.get(dispatcher)).post(vacio);
        return vacio.get();
    }

    /** Starts the launcher and returns the MainActivity it opens, the main looper idled. */
    public static MainActivity arrancar() throws Exception {
        return arrancar(splash -> { });
    }

    /** As arrancar(), handing the launcher to revisar once it has started the next screen. */
    public static MainActivity arrancar(Consumer<SplashActivity> revisar) throws Exception {
        SplashActivity splash = lanzar();
        revisar.accept(splash);
        MainActivity main = main(splash);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The device's registration prefs (registration_id and the alert switches). */
    public static SharedPreferences regid() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName() + ".regid", Context.MODE_PRIVATE);
    }

    /** Waits until MainActivity has stored the device's registration id (alert switches need it). */
    public static void registrado() throws Exception {
        idleUntil(() -> !regid().getString("registration_id", "").isEmpty());
    }

    // ---- screens

    /** The fragment MainActivity shows. */
    public static Fragment mostrado(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Opens a drawer slot (none when negative) and returns the competition's tab fragment of class tipo once it is built. */
    public static <T extends Fragment> T pestana(MainActivity main, int slot, Class<T> tipo) throws Exception {
        if (slot >= 0) main.onNavigationDrawerItemSelected(slot);
        idleUntil(() -> hijo(main, tipo) != null && hijo(main, tipo).getView() != null);
        return hijo(main, tipo);
    }

    private static <T extends Fragment> T hijo(MainActivity main, Class<T> tipo) {
        Fragment f = mostrado(main);
        if (!(f instanceof CompeticionFragment) || f.getChildFragmentManager().getFragments() == null) return null;
        for (Fragment h : f.getChildFragmentManager().getFragments())
            if (tipo.isInstance(h)) return tipo.cast(h);
        return null;
    }

    /** Taps the front page's row of that match and sets up the match screen it starts. */
    public static ActivityController<PartidoActivity> partido(MainActivity main, String local, String visitante) {
        fila(main.findViewById(R.id.ll_dias), local, visitante).performClick();
        return Robolectric.buildActivity(PartidoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    // ---- views

    /** The texts of the TextViews under v, depth first. */
    public static List<String> textos(View v) {
        List<String> out = new ArrayList<>();
        textos(v, out);
        return out;
    }

    private static void textos(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textos(((ViewGroup) v).getChildAt(i), out);
    }

    /** The front page's row (the clickable view) showing both teams. */
    public static View fila(View v, String local, String visitante) {
        if (v.hasOnClickListeners()) {
            List<String> t = textos(v);
            return t.contains(local) && t.contains(visitante) ? v : null;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = fila(((ViewGroup) v).getChildAt(i), local, visitante);
                if (r != null) return r;
            }
        return null;
    }

    /** The text of the TextView with that id under v; "" when there is none. */
    public static String texto(View v, int id) {
        TextView t = (TextView) v.findViewById(id);
        return t == null ? "" : t.getText().toString();
    }

    public static String texto(Activity a, int id) {
        return texto(a.getWindow().getDecorView(), id);
    }
}
