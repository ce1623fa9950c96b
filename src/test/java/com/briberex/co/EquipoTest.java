/*
 * Robolectric tests that run the app against the Backend that Harness routes plain http through.
 * The millonarios helper goes from the launcher to a competition's team tab, taps a row, builds
 * EquipoActivity from the Intent that tap started and waits until its squad list is filled. The
 * tests check the header texts, the squad and match rows and the Intents their taps start, that an
 * Equipo holding players survives Java serialization, and that opening the player screen three
 * times does not add Volley network threads. Harness.cerrar runs after each test.
 */
package com.briberex.co;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.briberex.co.fragments.CompeticionFragment;
import com.briberex.co.model.Equipo;
import com.briberex.co.model.Jugador;
import com.briberex.co.model.Partido;
import com.briberex.co.views.EquipoActivity;
import com.briberex.co.views.JugadorActivity;
import com.briberex.co.views.MainActivity;
import com.briberex.co.views.PartidoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The team screen, from a competition's Equipos tab, and a player of its squad. */
@RunWith(RobolectricTestRunner.class)
public class EquipoTest {

    @After
    public void cerrar() throws Exception {
        // Closes the main screens and waits for image loads to end, so nothing runs on into the
        // next test.
        Harness.cerrar();
    }

    /** From the launcher to Liga Colombiana's Equipos tab; taps Millonarios (102) and opens the team screen once loaded. */
    private EquipoActivity millonarios() throws Exception {
        MainActivity main = Harness.main(Harness.lanzar());
        // Opens drawer slot 3 and waits until the competition's EquiposFragment has a view.
        Fragment equipos = Harness.pestana(main, 3, CompeticionFragment.EquiposFragment.class);
        shadowOf((ListView) equipos.getView().findViewById(R.id.lista)).performItemClick(1);
        // The tap does not start the team screen by itself in Robolectric; its Intent is taken and
        // built below.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // setup runs create, start and resume, so onCreate sends the team request.
        EquipoActivity equipo = Robolectric.buildActivity(EquipoActivity.class, intent).setup().get();
        // The squad list gets rows only in loadUI, after the response is parsed.
        Harness.idleUntil(() -> ((ListView) equipo.findViewById(R.id.lista_jugadores)).getCount() > 0);
        return equipo;
    }

    @Test
    public void teamScreenShowsHeaderSquadAndMatches() throws Exception {
        EquipoActivity equipo = millonarios();
        assertEquals("Millonarios", Harness.texto(equipo, R.id.nombre_equipo));
        assertTrue(Harness.texto(equipo, R.id.estadio_equipo).contains("El Campín"));
        assertTrue(Harness.texto(equipo, R.id.estadio_equipo).contains("36343"));
        // The streak after the label must be one or more of the letters G, E and P.
        assertTrue(Harness.texto(equipo, R.id.racha_equipo).matches(".*: [GEP]+"));

        ListView jugadores = (ListView) equipo.findViewById(R.id.lista_jugadores);
        assertEquals(14, jugadores.getCount());
        // Builds row 0 straight from the adapter to read its texts.
        View fila = jugadores.getAdapter().getView(0, null, jugadores);
        assertEquals("Andrés Díaz", Harness.texto(fila, R.id.nombre));
        assertEquals("1", Harness.texto(fila, R.id.dorsal));

        ListView partidos = (ListView) equipo.findViewById(R.id.lista_partidos);
        assertTrue(partidos.getCount() > 0);
        // getItemAtPosition returns the adapter's item, a Partido from the parsed list.
        Partido partido = (Partido) partidos.getItemAtPosition(0);
        fila = partidos.getAdapter().getView(0, null, partidos);
        assertEquals(partido.getLocal(), Harness.texto(fila, R.id.ptsLocal));
        // Every match on the team screen must have Millonarios on one side.
        assertTrue(partido.getLocal().equals("Millonarios") || partido.getVisitante().equals("Millonarios"));

        // Tapping row 0 must start PartidoActivity with that match's id and state as extras.
        shadowOf(partidos).performItemClick(0);
        Intent abierto = shadowOf(equipo).getNextStartedActivity();
        assertEquals(PartidoActivity.class.getName(), abierto.getComponent().getClassName());
        assertEquals(partido.getId_partido(), abierto.getIntExtra("id_partido", 0));
        assertEquals(partido.getEstado(), abierto.getStringExtra("estado"));
    }

    @Test
    public void squadTapOpensPlayer() throws Exception {
        EquipoActivity equipo = millonarios();
        // Row 6 of the squad must carry player id 10207.
        shadowOf((ListView) equipo.findViewById(R.id.lista_jugadores)).performItemClick(6);
        Intent intent = shadowOf(equipo).getNextStartedActivity();
        assertEquals(10207, intent.getIntExtra("idJugador", 0));
        JugadorActivity jugador = Robolectric.buildActivity(JugadorActivity.class, intent).setup().get();
        // The player screen loads its own data, so the test waits for the name before checking the
        // other fields.
        Harness.idleUntil(() -> Harness.texto(jugador, R.id.tv_nombre_jugador).equals("Daniel Salazar"));
        assertEquals("7", Harness.texto(jugador, R.id.tv_dorsal_jugador));
        assertEquals("Colombia", Harness.texto(jugador, R.id.tv_pais_jugador));
        assertEquals("184 cm", Harness.texto(jugador, R.id.tv_altura_jugador));
        assertEquals("80 kg", Harness.texto(jugador, R.id.tv_peso_jugador));
    }

    /** A team with its squad survives serialization (Intent extras, stored objects). */
    @Test
    public void teamWithSquadSerializes() throws Exception {
        // Built directly, with team id 102 in competition 1, without the backend.
        Equipo equipo = new Equipo(102, "Millonarios", "millonarios.png", 1);
        equipo.setJugadores(new ArrayList<>(List.of(new Jugador(10207, "7", "Daniel Salazar", "salazar.png", "Delantero"))));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(equipo);
        }
        // The nested player list is read back from bytes, which needs both Equipo and Jugador to
        // serialize.
        Equipo copia = (Equipo) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("Daniel Salazar", copia.getJugadores().get(0).getNombre());
    }

    /** Opening the player again reuses its request queue: the Volley dispatcher threads do not grow. */
    @Test
    public void playerReopenedKeepsOneQueue() throws Exception {
        EquipoActivity equipo = millonarios();
        shadowOf((ListView) equipo.findViewById(R.id.lista_jugadores)).performItemClick(6);
        Intent intent = shadowOf(equipo).getNextStartedActivity();
        long antes = 0;
        for (int i = 0; i < 3; i++) {
            JugadorActivity jugador = Robolectric.buildActivity(JugadorActivity.class, intent).setup().get();
            Harness.idleUntil(() -> Harness.texto(jugador, R.id.tv_nombre_jugador).equals("Daniel Salazar"));
            // The thread count is taken after the first open, so it already includes that screen's
            // queue; two more opens must leave it unchanged.
            if (i == 0) antes = Harness.hilos();
        }
        assertEquals(antes, Harness.hilos());
    }
}
