/*
 * Exercises the front page, a competition's tabs and the alerts screen after Harness.arrancar()
 * starts the app. Rendered text is read through Harness.textos, and the request log is checked
 * with Harness.pedido from the index saved in antes. The helpers find views: buscar walks a view
 * tree depth first, hoy slices the front page's day list down to today's block, and refrescar
 * clicks the menu refresh and waits for a matching request. The first group of tests covers each
 * screen's main use. The second covers failures, reloads and ordering, several of them making
 * requests fail by setting http.proxyPort to 1 and restoring it in a finally block.
 */
package com.briberex.co;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.briberex.co.fragments.AlertasFragment;
import com.briberex.co.fragments.CompeticionFragment;
import com.briberex.co.views.EquipoActivity;
import com.briberex.co.views.MainActivity;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** The front page, a competition's tabs and the alerts screen, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PantallasTest {

    @After
    public void cerrar() throws Exception {
        Harness.cerrar();
    }

    /**
     * The application context resolves the strings, colours and drawables that are compared with
     * what the views show.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /** Requests sent before this test started. */
    private int antes;

    /** Harness.arrancar(), noting the requests sent before it. */
    private MainActivity arrancar() throws Exception {
        // Read before arrancar, so Harness.pedido(antes, ...) also sees the requests sent during
        // start-up.
        antes = Harness.backend().requests().size();
        return Harness.arrancar();
    }

    /** The first view under v that cumple accepts, depth first. */
    private static View buscar(View v, Predicate<View> cumple) {
        // Pre-order: a view is tested before its children, and the first match in child order
        // wins. The result is null when nothing in the subtree matches.
        if (cumple.test(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = buscar(((ViewGroup) v).getChildAt(i), cumple);
                if (r != null) return r;
            }
        return null;
    }

    /** The views under today's header of the front page, up to the next day's header. */
    private static List<View> hoy(MainActivity main) {
        ViewGroup dias = (ViewGroup) main.findViewById(R.id.ll_dias);
        // Today's header is tagged with the millisecond time of today's start, from LocalDate in
        // the default time zone.
        View cabecera = dias.findViewWithTag(new LocalDate().toDate().getTime());
        List<View> out = new ArrayList<>();
        // Returning an empty list instead of failing lets idleUntil keep polling while the page is
        // still loading.
        if (cabecera == null) return out;
        // Collects the untagged siblings after the header. It stops at the next tagged view, which
        // is the next day's header, or at the end of the list.
        for (int i = dias.indexOfChild(cabecera) + 1; i < dias.getChildCount() && dias.getChildAt(i).getTag() == null; i++)
            out.add(dias.getChildAt(i));
        return out;
    }

    /** The menu's refresh; returns once a request holding parte has reached the backend. */
    private static void refrescar(MainActivity main, String parte) throws Exception {
        // n is read before the click, so only requests sent after it count.
        int n = Harness.backend().requests().size();
        shadowOf(main).clickMenuItem(R.id.action_refrescar);
        Harness.idleUntil(() -> Harness.pedido(n, parte));
    }

    // ---- each screen's main use

    @Test
    public void portadaMuestraLosPartidosDeHoy() throws Exception {
        MainActivity main = arrancar();
        // Two blocks under today's header, one per competition playing today.
        Harness.idleUntil(() -> hoy(main).size() == 2);
        // Each block's first text is its competition's title. The rest hold the teams, scores,
        // kickoff time and round.
        List<String> liga = Harness.textos(hoy(main).get(0)), argentina = Harness.textos(hoy(main).get(1));
        assertEquals("Liga Colombiana", liga.get(0));
        assertTrue(liga.containsAll(List.of("América de Cali", "2-0", "Atlético Nacional", "Deportivo Cali", "1-0",
                "Junior", "20:00", "Jornada 4")));
        assertEquals("Liga Argentina", argentina.get(0));
        assertTrue(argentina.containsAll(List.of("San Lorenzo", "0-1", "Vélez Sarsfield")));
    }

    /** Today's header: its full-width image is drawn first, under the date and the subtitle. */
    @Test
    public void cabeceraDelDiaDibujaLaImagenDebajo() throws Exception {
        MainActivity main = arrancar();
        Harness.idleUntil(() -> hoy(main).size() == 2);
        ViewGroup cabecera = (ViewGroup) main.findViewById(R.id.ll_dias).findViewWithTag(new LocalDate().toDate().getTime());
        // The header's only two texts are the date and the subtitle.
        assertEquals(2, Harness.textos(cabecera).size());
        // The image's child index is compared with every TextView child's index. A ViewGroup draws
        // children in index order by default, so a lower index means the image is drawn
        // underneath.
        int imagen = cabecera.indexOfChild(buscar(cabecera, v -> v instanceof ImageView));
        for (int i = 0; i < cabecera.getChildCount(); i++)
            if (cabecera.getChildAt(i) instanceof TextView) assertTrue(i > imagen);
    }

    @Test
    public void jornadaActualYSiguiente() throws Exception {
        MainActivity main = arrancar();
        CompeticionFragment.JornadaFragment jornada = Harness.pestana(main, 3, CompeticionFragment.JornadaFragment.class);
        ViewGroup partidos = (ViewGroup) jornada.getView().findViewById(R.id.contenidoPrincipal);
        // Two children for the current round: a header and its block of matches.
        Harness.idleUntil(() -> partidos.getChildCount() == 2);
        // Opening the tab must have asked for round 4 of competition 1.
        assertTrue(Harness.pedido(antes, "zona=competicion&liga=1&jornada=4"));
        assertTrue(Harness.textos(partidos).containsAll(List.of("América de Cali", "2-0", "Junior", "20:00")));

        // The next round is played over two days: a header and a block for each, in date order.
        ViewGroup tiras = (ViewGroup) jornada.getView().findViewById(R.id.listaJornadas);
        // Child 4 of the round strip is the next round. Its answer gives four children: a header
        // and a block for each of the two days.
        tiras.getChildAt(4).performClick();
        Harness.idleUntil(() -> partidos.getChildCount() == 4);
        // Child 1 is the first day's block, holding two matches.
        assertEquals(2, ((ViewGroup) partidos.getChildAt(1)).getChildCount());
        assertTrue(Harness.textos(partidos.getChildAt(1)).containsAll(List.of("Independiente Santa Fe", "Millonarios")));
        assertTrue(Harness.textos(partidos.getChildAt(3)).containsAll(List.of("Deportivo Cali", "Junior")));
        // The chosen strip's text uses the blanco_dos colour, and the strip before it must not.
        int elegido = app.getResources().getColor(R.color.blanco_dos);
        assertEquals(elegido, ((TextView) tiras.getChildAt(4)).getCurrentTextColor());
        assertFalse(elegido == ((TextView) tiras.getChildAt(3)).getCurrentTextColor());
    }

    @Test
    public void clasificacionConSelectorDeIndice() throws Exception {
        MainActivity main = arrancar();
        CompeticionFragment.ClasificacionFragment tabla = Harness.pestana(main, 3, CompeticionFragment.ClasificacionFragment.class);
        TableLayout filas = (TableLayout) tabla.getView().findViewById(R.id.tablaClasificacion);
        // Seven rows: a header row and six teams.
        Harness.idleUntil(() -> filas.getChildCount() == 7);
        // 102 and 101 both have 7 points; the goal difference puts Millonarios first.
        assertEquals(List.of("1", "Millonarios", "3", "2", "1", "0", "4", "1", "3", "7"), Harness.textos(filas.getChildAt(1)));
        // In the last row, column 1 is the team name.
        assertEquals("Junior", Harness.textos(filas.getChildAt(6)).get(1));

        ((ViewGroup) tabla.getView().findViewById(R.id.listaClasificacion)).getChildAt(1).performClick();
        // Clicking the second index selector reloads the table. The wait needs a different leader
        // to know the new data is shown.
        Harness.idleUntil(() -> filas.getChildCount() == 7 && Harness.textos(filas.getChildAt(1)).contains("Atlético Nacional"));
        assertTrue(Harness.pedido(antes, "liga=1&indice=local"));
    }

    @Test
    public void estadisticasMuestraLideres() throws Exception {
        MainActivity main = arrancar();
        CompeticionFragment.EstadisticasFragment estadisticas = Harness.pestana(main, 3, CompeticionFragment.EstadisticasFragment.class);
        List<String> t = Harness.textos(estadisticas.getView());
        // The texts come in order: the heading, then the first leader's name, team and count.
        assertEquals("GOLEADORES", t.get(0));
        assertEquals(List.of("Luis Mejía", "Atlético Nacional", "3"), t.subList(1, 4));
        assertTrue(t.contains("TARJETAS AMARILLAS"));
    }

    @Test
    public void equiposListaConAlertaYAbreEquipo() throws Exception {
        MainActivity main = arrancar();
        // Registering first lets the alert request carry a registration id, which is checked below
        // by its "stub-" prefix.
        Harness.registrado();
        CompeticionFragment.EquiposFragment equipos = Harness.pestana(main, 3, CompeticionFragment.EquiposFragment.class);
        ListView lista = (ListView) equipos.getView().findViewById(R.id.lista);
        // Six teams in the list.
        assertEquals(6, lista.getCount());
        // The row is built straight from the adapter, so its views exist without a layout pass.
        View fila = lista.getAdapter().getView(0, null, lista);
        assertEquals("Atlético Nacional", ((TextView) fila.findViewById(R.id.nombreEquipo)).getText().toString());

        TextView alerta = (TextView) fila.findViewById(R.id.alertas);
        alerta.performClick();
        // Waiting until the switch is enabled again is the test's sign that the request has been
        // answered.
        Harness.idleUntil(() -> alerta.isEnabled());
        assertEquals(app.getString(R.string.alertas_si), alerta.getText().toString());
        // pedido is given two fragments: the regID prefix and the activation of team 101.
        assertTrue(Harness.pedido(antes, "/auto/recogeDatos.php?regID=stub-", "&AppName=briberex_co&activar=1&typeText=equipo-101"));

        shadowOf(lista).performItemClick(1);
        // Team rows open EquipoActivity for a result. The second row carries team 102 in
        // competition 1.
        ShadowActivity.IntentForResult abierto = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EquipoActivity.class.getName(), abierto.intent.getComponent().getClassName());
        assertEquals(102, abierto.intent.getIntExtra("idEquipo", 0));
        assertEquals(1, abierto.intent.getIntExtra("idCompeticion", 0));
    }

    @Test
    public void fichajesPorEquipo() throws Exception {
        MainActivity main = arrancar();
        CompeticionFragment.FichajesFragment fichajes = Harness.pestana(main, 3, CompeticionFragment.FichajesFragment.class);
        ViewGroup bloques = (ViewGroup) fichajes.getView().findViewById(R.id.contenidoPrincipal);
        // Twelve children: for each of the six teams, one block with its name and one with its
        // transfers, as the first two children show.
        Harness.idleUntil(() -> bloques.getChildCount() == 12);
        assertEquals(List.of("Atlético Nacional"), Harness.textos(bloques.getChildAt(0)));
        assertTrue(Harness.textos(bloques.getChildAt(1)).containsAll(List.of("Kevin Ortiz, Samuel Pino", "Brayan Lozano")));
    }

    @Test
    public void alertasActivanYDesactivanEquipo() throws Exception {
        MainActivity main = arrancar();
        Harness.registrado();
        main.onNavigationDrawerItemSelected(1);
        // The wait needs both the AlertasFragment shown and its adapter set, since the list view
        // can exist before its data.
        Harness.idleUntil(() -> Harness.mostrado(main) instanceof AlertasFragment
                && ((ExpandableListView) main.findViewById(R.id.list)).getExpandableListAdapter() != null);
        ExpandableListView lista = (ExpandableListView) main.findViewById(R.id.list);
        // Two groups, one per competition; the second is checked by its title.
        assertEquals(2, lista.getExpandableListAdapter().getGroupCount());
        View grupo = lista.getExpandableListAdapter().getGroupView(1, false, null, lista);
        assertTrue(Harness.textos(grupo).contains("Liga Argentina"));

        View fila = lista.getExpandableListAdapter().getChildView(0, 0, false, null, lista);
        assertEquals("Atlético Nacional", ((TextView) fila.findViewById(R.id.nombre)).getText().toString());
        TextView alerta = (TextView) fila.findViewById(R.id.alertas);
        alerta.performClick();
        Harness.idleUntil(() -> alerta.isEnabled());
        // The first click shows the check icon with an activar=1 request. The second click shows
        // the remove icon with an activar=0 request.
        assertEquals(app.getString(R.string.icon_checkcircle), alerta.getText().toString());
        assertTrue(Harness.pedido(antes, "&AppName=briberex_co&activar=1&typeText=equipo-101"));

        alerta.performClick();
        Harness.idleUntil(() -> alerta.isEnabled());
        assertEquals(app.getString(R.string.icon_circle_remove), alerta.getText().toString());
        assertTrue(Harness.pedido(antes, "&activar=0&typeText=equipo-101"));
    }

    // ---- branches those uses rest on

    /** The front page's "see standings" link: that competition on its standings tab, badges coloured by place. */
    @Test
    public void verTablaAbreClasificacionConColores() throws Exception {
        MainActivity main = arrancar();
        Harness.idleUntil(() -> hoy(main).size() == 2);
        String verTabla = app.getString(R.string.ver_clasificacion);
        // The link is searched only inside today's second block, so it opens that block's
        // competition.
        buscar(hoy(main).get(1), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(verTabla)).performClick();
        CompeticionFragment.ClasificacionFragment tabla = Harness.pestana(main, -1, CompeticionFragment.ClasificacionFragment.class);
        // Liga Argentina has no transfers: four tabs, the standings shown.
        ViewPager pager = (ViewPager) buscar(main.findViewById(R.id.container), v -> v instanceof ViewPager);
        // Four tabs with current item 1 show that the link landed on the standings tab.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(Harness.pedido(antes, "zona=competicion&liga=2&indice=general"));

        TableLayout filas = (TableLayout) tabla.getView().findViewById(R.id.tablaClasificacion);
        Harness.idleUntil(() -> filas.getChildCount() == 7);
        // Expected badge backgrounds for places 1 to 6 in order; places 3 and 4 share the blue
        // circle.
        int[] colores = {R.drawable.circulo_verde, R.drawable.circulo_verde_claro, R.drawable.circulo_azul,
                R.drawable.circulo_azul, R.drawable.circulo_naranja, R.drawable.circulo_rojo};
        for (int i = 0; i < colores.length; i++) {
            // Row i + 1 skips the header row. Child 0 of each row is the place badge: its text is
            // the place, and its colour is compared with the drawable's GradientDrawable colour.
            View insignia = ((ViewGroup) filas.getChildAt(i + 1)).getChildAt(0);
            assertEquals("" + (i + 1), ((TextView) insignia).getText().toString());
            assertEquals(((GradientDrawable) app.getDrawable(colores[i])).getColor(),
                    ((GradientDrawable) insignia.getBackground()).getColor());
        }
    }

    /** A switch whose request fails keeps the alert as it was. */
    @Test
    public void alertaSinConexionConservaEstado() throws Exception {
        MainActivity main = arrancar();
        Harness.registrado();
        main.onNavigationDrawerItemSelected(1);
        Harness.idleUntil(() -> main.findViewById(R.id.list) instanceof ExpandableListView
                && ((ExpandableListView) main.findViewById(R.id.list)).getExpandableListAdapter() != null);
        ExpandableListView lista = (ExpandableListView) main.findViewById(R.id.list);
        // The second group's third team, whose stored key equipo-203 is checked at the end.
        TextView alerta = (TextView) lista.getExpandableListAdapter().getChildView(1, 2, false, null, lista)
                .findViewById(R.id.alertas);
        String puerto = System.getProperty("http.proxyPort");
        // Port 1 is how the test makes the switch's request fail. The finally block restores the
        // old value so later steps reach the backend again.
        System.setProperty("http.proxyPort", "1");
        try {
            alerta.performClick();
            Harness.idleUntil(() -> alerta.isEnabled());
        } finally {
            System.setProperty("http.proxyPort", puerto);
        }
        // After the failure the icon is still the remove icon.
        assertEquals(app.getString(R.string.icon_circle_remove), alerta.getText().toString());
        // getBoolean with a default of true passes only if equipo-203 is stored as false, not
        // merely absent.
        assertFalse(Harness.regid().getBoolean("equipo-203", true));
    }

    /** A refreshed competition shows one tab strip and one pager, and keeps only the new tabs. */
    @Test
    public void refrescarCompeticionNoApilaPestanas() throws Exception {
        MainActivity main = arrancar();
        CompeticionFragment.JornadaFragment jornada = Harness.pestana(main, 3, CompeticionFragment.JornadaFragment.class);
        Harness.idleUntil(() -> ((ViewGroup) jornada.getView().findViewById(R.id.contenidoPrincipal)).getChildCount() == 2);
        // "&jornada=4&" matches the reload of the shown round.
        refrescar(main, "&jornada=4&");
        Fragment competicion = Harness.mostrado(main);
        assertEquals(2, ((ViewGroup) competicion.getView().findViewById(R.id.contenidoPrincipal)).getChildCount());
        // Five added child fragments is this competition's tab count. Tabs left over from before
        // the refresh would make the count larger.
        assertEquals(5, competicion.getChildFragmentManager().getFragments().stream().filter(f -> f != null && f.isAdded()).count());
    }

    /** Reloading the front page, the alerts and a competition's rounds and standings starts no more network threads. */
    @Test
    public void recargasNoAcumulanHilos() throws Exception {
        MainActivity main = arrancar();
        Harness.idleUntil(() -> hoy(main).size() == 2);
        // The count is read after the first load settles, and two refreshes must not raise it.
        long antesHilos = Harness.hilos();
        refrescar(main, "zona=portada");
        refrescar(main, "zona=portada");
        // Using <= rather than == lets threads that ended in the meantime lower the count.
        assertTrue(Harness.hilos() <= antesHilos);

        main.onNavigationDrawerItemSelected(1);
        Harness.idleUntil(() -> main.findViewById(R.id.list) instanceof ExpandableListView
                && ((ExpandableListView) main.findViewById(R.id.list)).getExpandableListAdapter() != null);
        antesHilos = Harness.hilos();
        refrescar(main, "zona=equipos");
        refrescar(main, "zona=equipos");
        assertTrue(Harness.hilos() <= antesHilos);

        CompeticionFragment.JornadaFragment jornada = Harness.pestana(main, 3, CompeticionFragment.JornadaFragment.class);
        Harness.idleUntil(() -> ((ViewGroup) jornada.getView().findViewById(R.id.contenidoPrincipal)).getChildCount() == 2);
        CompeticionFragment.ClasificacionFragment tabla = Harness.pestana(main, -1, CompeticionFragment.ClasificacionFragment.class);
        Harness.idleUntil(() -> ((TableLayout) tabla.getView().findViewById(R.id.tablaClasificacion)).getChildCount() == 7);
        antesHilos = Harness.hilos();
        // n marks the log before the three clicks. The wait needs both the round-3 request and the
        // local-index request.
        int n = Harness.backend().requests().size();
        ViewGroup tiras = (ViewGroup) jornada.getView().findViewById(R.id.listaJornadas);
        // Two round changes in quick succession, then the standings index, each starting a load.
        tiras.getChildAt(4).performClick();
        tiras.getChildAt(2).performClick();
        ((ViewGroup) tabla.getView().findViewById(R.id.listaClasificacion)).getChildAt(1).performClick();
        Harness.idleUntil(() -> Harness.pedido(n, "&jornada=3&") && Harness.pedido(n, "indice=local"));
        assertTrue(Harness.hilos() <= antesHilos);
    }

    /** Round 3 chosen and then round 5 before round 3's answer is shown: only round 5's matches. */
    @Test
    public void jornadaAnteriorNoSeMezcla() throws Exception {
        MainActivity main = arrancar();
        CompeticionFragment.JornadaFragment jornada = Harness.pestana(main, 3, CompeticionFragment.JornadaFragment.class);
        ViewGroup partidos = (ViewGroup) jornada.getView().findViewById(R.id.contenidoPrincipal);
        Harness.idleUntil(() -> partidos.getChildCount() == 2);
        ViewGroup tiras = (ViewGroup) jornada.getView().findViewById(R.id.listaJornadas);
        // Round 3 and then round 5 are chosen before round 3's answer is shown.
        tiras.getChildAt(2).performClick();
        tiras.getChildAt(4).performClick();
        Harness.idleUntil(() -> partidos.getChildCount() >= 4);
        // Once four children show, a 300 ms sleep and a main-looper idle give a late round-3
        // answer time to land. The count must stay at four, and child 1 must still be round 5's
        // first day.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, partidos.getChildCount());
        assertTrue(Harness.textos(partidos.getChildAt(1)).containsAll(List.of("Independiente Santa Fe", "Millonarios")));
    }

    /** A failed load hides the spinner on the front page and on the alerts screen. */
    @Test
    public void errorDeRedOcultaSpinner() throws Exception {
        MainActivity main = arrancar();
        Harness.idleUntil(() -> hoy(main).size() == 2);
        String puerto = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            shadowOf(main).clickMenuItem(R.id.action_refrescar);
            // The refresh's failure is seen through its error toast, after which the front-page
            // spinner must be GONE.
            Harness.idleUntil(() -> ShadowToast.showedToast(app.getString(R.string.json_load_data_error)));
            assertEquals(View.GONE, main.findViewById(R.id.pb_portada).getVisibility());

            main.onNavigationDrawerItemSelected(1);
            // The alerts screen shows a different toast, and its own progress view must also be
            // GONE.
            Harness.idleUntil(() -> ShadowToast.showedToast(app.getString(R.string.no_interent)));
            assertEquals(View.GONE, main.findViewById(R.id.progress).getVisibility());
        } finally {
            System.setProperty("http.proxyPort", puerto);
        }
    }
}
