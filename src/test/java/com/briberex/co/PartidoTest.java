/*
 * Opens a match screen from the front page in each test and checks its header, its tab adapter and
 * single tabs, plus the header's refresh, alert and share buttons. abrir launches the app and
 * waits for both the stored registration id and the match row. It then has Harness open
 * PartidoActivity and keeps the ActivityController in abierta, so the After method can pause, stop
 * and destroy the screen before Harness.cerrar. pager, pestana and fragmento reach into the
 * activity's views and fragment manager. Request paths recorded by the Backend and keys in the
 * preferences from Harness.regid() show what the buttons sent and stored.
 */
package com.briberex.co;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.briberex.co.fragments.VineFragment;
import com.briberex.co.model.Partido;
import com.briberex.co.model.Vine;
import com.briberex.co.views.AlineacionFragment;
import com.briberex.co.views.EnfrentamientosFragment;
import com.briberex.co.views.EstadisticasFragment;
import com.briberex.co.views.EventosFragment;
import com.briberex.co.views.MainActivity;
import com.briberex.co.views.PartidoFragmentAdapter;
import com.briberex.co.views.PartidoActivity;
import com.briberex.co.views.ShareActivity;
import com.briberex.co.views.TwitterFragment;
import com.briberex.co.views.VideoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.TimeZone;

import backend.Backend;

/** The match screen, each test from a tap on a match row of the front page. */
@RunWith(RobolectricTestRunner.class)
public class PartidoTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Controller of the screen opened last; each abrir call overwrites it.
     */
    private ActivityController<PartidoActivity> abierta;

    /** Stops the match screen, which ends a live match's 30 s timer. */
    @After
    public void salir() throws Exception {
        // Null when a test failed before any screen was opened.
        if (abierta != null) abierta.pause().stop().destroy();
        Harness.cerrar();
    }

    /** Launcher, front page (with the device registered), a tap on the match; its screen once the tabs are built. */
    private PartidoActivity abrir(String local, String visitante) throws Exception {
        MainActivity main = Harness.main(Harness.lanzar());
        // The registration id must be non-empty so alert and vote requests carry one. The row must
        // exist before Harness.partido can tap it.
        Harness.idleUntil(() -> !Harness.regid().getString("registration_id", "").isEmpty()
                && Harness.fila(main.findViewById(R.id.ll_dias), local, visitante) != null);
        abierta = Harness.partido(main, local, visitante);
        Harness.idleUntil(() -> pager(abierta.get()) != null);
        return abierta.get();
    }

    private static ViewPager pager(PartidoActivity p) {
        ViewGroup main = (ViewGroup) p.findViewById(R.id.partido_main);
        // Two children means the indicator at 0 and the pager at 1 are in place. Before that the
        // tabs are not built, and null keeps abrir waiting.
        return main.getChildCount() == 2 ? (ViewPager) main.getChildAt(1) : null;
    }

    /** Taps the tab at that position in the indicator. */
    private static void pestana(PartidoActivity p, int i) {
        // The indicator's first child holds one view per tab.
        ViewGroup indicator = (ViewGroup) ((ViewGroup) p.findViewById(R.id.partido_main)).getChildAt(0);
        ((ViewGroup) indicator.getChildAt(0)).getChildAt(i).performClick();
    }

    private static <T extends Fragment> T fragmento(PartidoActivity p, Class<T> tipo) {
        // Scans only the activity's own fragment manager and returns the first fragment of that
        // type, or null.
        for (Fragment f : p.getSupportFragmentManager().getFragments())
            if (tipo.isInstance(f)) return tipo.cast(f);
        return null;
    }

    @Test
    public void cabeceraYPestanasEnOrden() throws Exception {
        PartidoActivity p = abrir("América de Cali", "Atlético Nacional");
        assertEquals("América de Cali", Harness.texto(p, R.id.localName));
        assertEquals("2-0", Harness.texto(p, R.id.score));

        PartidoFragmentAdapter adapter = (PartidoFragmentAdapter) pager(p).getAdapter();
        // Titles and fragment classes indexed by adapter position. Both arrays must match the
        // adapter's order and count.
        int[] tabs = {R.string.tab_eventos, R.string.tab_estadisticas, R.string.tab_posiciones, R.string.tab_alineacion,
                R.string.tab_informacion, R.string.tab_vines, R.string.tab_twitter};
        Class<?>[] clases = {EventosFragment.class, EstadisticasFragment.class, EnfrentamientosFragment.class,
                AlineacionFragment.class, PartidoActivity.InformacionFragment.class, VineFragment.class, TwitterFragment.class};
        assertEquals(tabs.length, adapter.getCount());
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(app.getString(tabs[i]), adapter.getPageTitle(i));
            assertTrue(clases[i].isInstance(adapter.getItem(i)));
        }

        // The first tab, the events, loads when shown: both goals of Luis Cardona.
        Harness.idleUntil(() -> ((ViewGroup) p.findViewById(R.id.llEventos)).getChildCount() > 0);
        List<String> eventos = Harness.textos(p.findViewById(R.id.llEventos));
        // Two events naming the same scorer: both of the match's goals.
        assertEquals(2, eventos.stream().filter(t -> t.contains("Luis Cardona")).count());
    }

    @Test
    public void informacionMuestraLosDatosDelPartido() throws Exception {
        PartidoActivity p = abrir("Junior", "Independiente Santa Fe");
        pestana(p, 2);
        ViewGroup info = (ViewGroup) p.findViewById(R.id.ll_informacion);
        Harness.idleUntil(() -> info.getChildCount() > 0);

        // The spinner must be hidden once the information tab is filled.
        assertEquals(View.GONE, p.findViewById(R.id.pb_informacion).getVisibility());
        // Joining with "|" puts every text into the failure message.
        String todo = String.join("|", Harness.textos(info));
        assertTrue(todo, todo.contains("Metropolitano Roberto Meléndez") && todo.contains("Fabián Cortés")
                && todo.contains("Germán Ocampo") && todo.contains("Mauricio Tovar") && todo.contains("Win Sports"));
    }

    @Test
    public void votoSeEnviaMarcaYRecargaSinBotones() throws Exception {
        PartidoActivity p = abrir("Junior", "Independiente Santa Fe");
        pestana(p, 2);
        ViewGroup info = (ViewGroup) p.findViewById(R.id.ll_informacion);
        Harness.idleUntil(() -> info.getChildCount() > 2);

        // Child 2 of the information block is the vote row, and its child 0 is the home vote.
        TextView local = (TextView) ((ViewGroup) info.getChildAt(2)).getChildAt(0);
        assertTrue(local.hasOnClickListeners());
        local.performClick();
        SharedPreferences prefs = Harness.regid();
        // The vote is finished when match 5012's preference is true and the rebuilt row has no
        // click listener.
        Harness.idleUntil(() -> prefs.getBoolean("pronostico-5012", false)
                && !((ViewGroup) info.getChildAt(2)).getChildAt(0).hasOnClickListeners());
        assertTrue(Harness.backend().requests().contains("/auto/votar.php?app=briberex_co"));
        // The reloaded row shows the new share, ending in 49%.
        assertTrue(((TextView) ((ViewGroup) info.getChildAt(2)).getChildAt(0)).getText().toString().endsWith("49%"));

        // votar (the Votar*Listener path) with a second vote of this device: refused and told.
        fragmento(p, PartidoActivity.InformacionFragment.class).votar("x", local);
        // The second vote must end with the error message as the latest toast.
        Harness.idleUntil(() -> app.getString(R.string.info_reportar_mensaje_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void vinesListaYAbreElVideo() throws Exception {
        PartidoActivity p = abrir("América de Cali", "Atlético Nacional");
        pestana(p, 5);
        ListView lista = (ListView) p.findViewById(R.id.list);
        // Two vines in the list; tapping the second sends id 2 as the "vine" extra.
        Harness.idleUntil(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 2);

        shadowOf(lista).performItemClick(1);
        Intent intent = shadowOf(p).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, ((Vine) intent.getSerializableExtra("vine")).getId());
        // VideoActivity built from that same intent shows the vine's description.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        assertEquals("El segundo gol sentencia el partido en el Pascual Guerrero",
                ((TextView) video.findViewById(R.id.description)).getText().toString());
    }

    @Test
    public void twitterBuscaLosDosEquipos() throws Exception {
        PartidoActivity p = abrir("Junior", "Independiente Santa Fe");
        pestana(p, 3);
        WebView web = (WebView) fragmento(p, TwitterFragment.class).getView();
        // The search query is the two team names joined by %20-encoded spaces.
        assertEquals("https://twitter.com/search?q=Junior%20Independiente%20Santa%20Fe", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void botonesDeCabecera() throws Exception {
        PartidoActivity p = abrir("Deportivo Cali", "Millonarios");
        // Waits for the events first, so the refresh below is compared against a finished first
        // load.
        Harness.idleUntil(() -> ((ViewGroup) p.findViewById(R.id.llEventos)).getChildCount() > 0);

        // Refresh reloads the shown tabs.
        Backend backend = Harness.backend();
        // antes counts the event requests for match 5011 so far; the refresh must add at least
        // one.
        long antes = backend.requests().stream().filter(r -> r.contains("id_partido=5011&tipo=eventos")).count();
        p.findViewById(R.id.btn_recargar).performClick();
        Harness.idleUntil(() -> backend.requests().stream()
                .filter(r -> r.contains("id_partido=5011&tipo=eventos")).count() > antes);

        // The match alert.
        TextView alerta = (TextView) p.findViewById(R.id.btn_notify);
        assertEquals(app.getString(R.string.btn_alert), alerta.getText().toString());
        alerta.performClick();
        Harness.idleUntil(() -> alerta.getText().toString().equals(app.getString(R.string.btn_alert_on)));
        // The id is read after the click to build the exact request path expected.
        String reg = Harness.regid().getString("registration_id", "");
        assertTrue(backend.requests().contains(
                "/auto/recogeDatos.php?regID=" + reg + "&AppName=briberex_co&activar=1&typeText=partido-5011"));
        assertTrue(Harness.regid().getBoolean("partido-5011", false));

        // Share: the result card, whose share button writes it as a PNG.
        p.findViewById(R.id.share).performClick();
        Intent intent = shadowOf(p).getNextStartedActivity();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        assertEquals("Deportivo Cali", ((TextView) share.findViewById(R.id.nombre_local)).getText().toString());
        // A device has its shared Pictures folder; the app makes only its own folder in it.
        File fotos = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        // mkdirs creates the Pictures folder; the PNG is expected in a folder named after the
        // package, in a file named by match id 5011.
        fotos.mkdirs();
        share.findViewById(R.id.compartir).performClick();
        // Waits until the share button has started an activity before checking the file.
        Harness.idleUntil(() -> shadowOf(share).peekNextStartedActivity() != null);
        assertTrue(new File(fotos, app.getPackageName() + "/5011.png").length() > 0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());
    }

    /** A match opened over another's screen (no back in between) loads its own tabs. */
    @Test
    public void otroPartidoEncimaCargaSusPestanas() throws Exception {
        PartidoActivity primero = abrir("América de Cali", "Atlético Nacional");
        Harness.idleUntil(() -> ((ViewGroup) primero.findViewById(R.id.llEventos)).getChildCount() > 0);
        // Pause and stop, as when another activity covers this one. The second abrir replaces
        // abierta, so only the second screen is destroyed after the test.
        abierta.pause().stop();
        PartidoActivity p = abrir("Deportivo Cali", "Millonarios");
        Harness.idleUntil(() -> ((ViewGroup) p.findViewById(R.id.llEventos)).getChildCount() > 0);
    }

    /** An event whose action the app does not list (a VAR review at 46') is drawn without icon, and so are the ones after it. */
    @Test
    public void eventoDeAccionDesconocidaNoCortaLaLista() throws Exception {
        PartidoActivity p = abrir("Independiente Santa Fe", "Millonarios");
        // Upper-casing with Locale.US keeps the expected text independent of the default locale.
        // Seeing the end text means the list went on past the unknown event.
        String fin = app.getString(R.string.fin_partido).toUpperCase(java.util.Locale.US);
        Harness.idleUntil(() -> Harness.textos(p.findViewById(R.id.llEventos)).contains(fin));
        assertTrue(Harness.textos(p.findViewById(R.id.llEventos)).contains("Revisión del VAR"));
    }

    /** A head-to-head load that fails hides its spinner, and the tab loads when shown again. */
    @Test
    public void enfrentamientosFallidosSeCarganAlVolver() throws Exception {
        PartidoActivity p = abrir("América de Cali", "Atlético Nacional");
        Harness.idleUntil(() -> ((ViewGroup) p.findViewById(R.id.llEventos)).getChildCount() > 0);
        String puerto = System.getProperty("http.proxyPort");
        // Port 1 makes the head-to-head load fail, and the tab must still hide its spinner.
        System.setProperty("http.proxyPort", "1");
        try {
            pestana(p, 2);
            Harness.idleUntil(() -> fragmento(p, EnfrentamientosFragment.class).getView()
                    .findViewById(R.id.loading_view_all_favoritos).getVisibility() == View.GONE);
        } finally {
            System.setProperty("http.proxyPort", puerto);
        }
        // Leaving the tab and coming back shows it again, which must load it now that the port is
        // restored.
        pestana(p, 1);
        pestana(p, 2);
        Harness.idleUntil(() -> "América de Cali".equals(Harness.texto(fragmento(p, EnfrentamientosFragment.class).getView(), R.id.textLocal)));
    }

    /** A match without a prediction (an empty pronostico) still shows its information tab. */
    @Test
    public void informacionSinPronostico() throws Exception {
        PartidoActivity p = abrir("Vélez Sarsfield", "Racing Club");
        pestana(p, 2);
        ViewGroup info = (ViewGroup) p.findViewById(R.id.ll_informacion);
        // The tab counts as shown once this information text appears, despite the empty
        // prediction.
        Harness.idleUntil(() -> String.join("|", Harness.textos(info)).contains("Daniel Funes"));
    }

    /** The share card of a match not yet played: 20:00 in Madrid on a July day is 13:00 in Bogotá (UTC+2 then, UTC-5). */
    @Test
    public void compartirHoraDeVeranoDeMadrid() throws Exception {
        PartidoActivity p = abrir("Junior", "Independiente Santa Fe");
        p.findViewById(R.id.share).performClick();
        Intent intent = shadowOf(p).getNextStartedActivity();
        Partido partido = (Partido) intent.getSerializableExtra("partido");
        // putExtra stores the changed match back in the intent that ShareActivity is built from.
        partido.setFecha("2025-07-12");
        intent.putExtra("partido", partido);
        TimeZone zona = TimeZone.getDefault();
        // The default zone is set so the card converts from Madrid's time into Bogotá's. The
        // finally block restores it for the tests that follow.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Bogota"));
        try {
            ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
            // The stored hour stays Madrid's 20:00; only the card shows the converted 13:00.
            assertEquals("20:00", partido.getHora());
            assertEquals("13:00", Harness.texto(share, R.id.resultado));
        } finally {
            TimeZone.setDefault(zona);
        }
    }

    /** The screen reused for another match (onNewIntent): its alert is that match's. */
    @Test
    public void nuevoIntentAlertaDelPartidoNuevo() throws Exception {
        PartidoActivity p = abrir("Deportivo Cali", "Millonarios");
        // The same controller and activity receive an intent for match 5012 with an empty estado,
        // so the header should switch to the new home team.
        abierta.newIntent(new Intent(app, PartidoActivity.class).putExtra("id_partido", 5012).putExtra("estado", ""));
        Harness.idleUntil(() -> "Junior".equals(Harness.texto(p, R.id.localName)));
        p.findViewById(R.id.btn_notify).performClick();
        Harness.idleUntil(() -> Harness.regid().getBoolean("partido-5012", false));
        assertTrue(Harness.backend().requests().stream().anyMatch(r -> r.endsWith("&activar=1&typeText=partido-5012")));
        // The alert key is set for the new match only; the earlier match's key stays false.
        assertFalse(Harness.regid().getBoolean("partido-5011", false));
    }

    /** From a finished match to a live one (onNewIntent): refresh wired and the 30 s timer set. */
    @Test
    public void nuevoIntentDeTerminadoAEnJuego() throws Exception {
        PartidoActivity p = abrir("América de Cali", "Atlético Nacional");
        // Match 5011 with estado "Iniciado" is the live case.
        abierta.newIntent(new Intent(app, PartidoActivity.class).putExtra("id_partido", 5011).putExtra("estado", "Iniciado"));
        Harness.idleUntil(() -> "Deportivo Cali".equals(Harness.texto(p, R.id.localName)));
        assertTrue(p.findViewById(R.id.btn_recargar).hasOnClickListeners());
        // timer is a private field read by reflection; non-null means the live screen's timer was
        // set.
        Field timer = PartidoActivity.class.getDeclaredField("timer");
        timer.setAccessible(true);
        assertNotNull(timer.get(p));
    }
}
