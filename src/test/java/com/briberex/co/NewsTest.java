/*
 * Drives the news grid through Robolectric while the Backend records each request path. Each test
 * opens MainActivity, picks the drawer's news slot and waits for the first ten entries, then
 * scrolls, refreshes or taps. Assertions compare the grid's items with the titles the backend
 * serves. Request checks slice the log from an index taken just before the action, so only that
 * action's requests count. The After method closes the shared Harness state between tests.
 */
package com.briberex.co;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import java.time.Duration;
import java.util.stream.Collectors;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.briberex.co.model.Entrada;
import com.briberex.co.views.ContentActivity;
import com.briberex.co.views.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** News: the grid from the drawer's slot 2, its pages and refresh, and an item opened from it. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @After
    public void cerrar() throws Exception {
        Harness.cerrar();
    }

    /** From the launcher to MainActivity, then the drawer's news slot; returns once page 1 is in the grid. */
    private MainActivity noticias() throws Exception {
        MainActivity main = Harness.main(Harness.lanzar());
        main.onNavigationDrawerItemSelected(2);
        // Both checks are needed: the list view exists only once the news screen is attached, and
        // a count of ten means page 1 has been bound to the grid.
        Harness.idleUntil(() -> main.findViewById(R.id.list) != null && ((GridView) main.findViewById(R.id.list)).getCount() == 10);
        return main;
    }

    @Test
    public void gridLoadsNextPageOnScrollAndRefreshReloads() throws Exception {
        Backend backend = Harness.backend();
        MainActivity main = noticias();
        GridView grid = (GridView) main.findViewById(R.id.list);
        assertEquals("El América gana al Nacional en el Pascual Guerrero", ((Entrada) grid.getItemAtPosition(0)).getTitle());

        // The grid's end comes into view.
        shadowOf(grid).getOnScrollListener().onScroll(grid, 0, 10, 10);
        // The scroll call above reports first visible 0, ten visible and ten in total, so 0 + 10
        // reaches the end and should ask for page 2. The wait ends when that page's ten entries
        // make twenty.
        Harness.idleUntil(() -> grid.getCount() == 20);
        assertEquals("Santa Fe anuncia a su nuevo preparador físico", ((Entrada) grid.getItemAtPosition(10)).getTitle());

        // antes is the log's length before the refresh, so the subList below holds only what the
        // refresh and the next scroll sent.
        int antes = backend.requests().size();
        shadowOf(main).clickMenuItem(R.id.action_refrescar);
        // The refresh must both drop the grid back to ten items and ask again for page 1.
        Harness.idleUntil(() -> grid.getCount() == 10
                && backend.requests().subList(antes, backend.requests().size()).contains("/feed/?paged=1"));
        // After the refresh the paging starts again from page 2.
        shadowOf(grid).getOnScrollListener().onScroll(grid, 0, 10, 10);
        Harness.idleUntil(() -> grid.getCount() == 20);
        // Filtering to /feed/ paths ignores other requests. Exactly page 1 then page 2 shows the
        // page counter was reset rather than continuing at page 3.
        assertEquals("[/feed/?paged=1, /feed/?paged=2]", backend.requests().subList(antes, backend.requests().size())
                .stream().filter(r -> r.startsWith("/feed/")).collect(Collectors.toList()).toString());
    }

    @Test
    public void feedEndAsksOnceForAnEmptyPage() throws Exception {
        Backend backend = Harness.backend();
        MainActivity main = noticias();
        GridView grid = (GridView) main.findViewById(R.id.list);
        // Expected counts after pages 2, 3 and 4: 20; then 25 because page 3 adds only five; then
        // still 25 because page 4 is empty.
        int[] totales = {20, 25, 25};
        for (int pagina = 2; pagina <= 4; pagina++) {
            String url = "/feed/?paged=" + pagina;
            int total = totales[pagina - 2];
            // Selecting the last item scrolls the grid to its end. Idling the main looper for 50
            // ms lets the scroll listener run before the wait for that page's request.
            grid.setSelection(grid.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Harness.idleUntil(() -> backend.requests().contains(url) && grid.getCount() == total);
        }
        // Twenty more scrolls to the end give the grid repeated chances to ask for page 5. Each
        // has main-looper time plus a 25 ms sleep for any background load.
        for (int i = 0; i < 20; i++) {
            grid.setSelection(grid.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        assertEquals(25, grid.getCount());
        assertTrue(!backend.requests().contains("/feed/?paged=5"));
    }

    @Test
    public void gridTapOpensItem() throws Exception {
        MainActivity main = noticias();
        shadowOf((GridView) main.findViewById(R.id.list)).performItemClick(3);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The started intent is fed to a freshly built ContentActivity. Idling the main looper
        // then lets its views be filled before they are read.
        ContentActivity item = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Millonarios prepara la visita a Cali", ((TextView) item.findViewById(R.id.titulo)).getText().toString());
        // Only the time part is checked, so the test does not depend on the date shown before it.
        assertTrue(((TextView) item.findViewById(R.id.fecha)).getText().toString().contains(" a las 09:30"));
        assertTrue(shadowOf((WebView) item.findViewById(R.id.contenido)).getLastLoadDataWithBaseURL().data
                .contains("El equipo azul entrenó a puerta cerrada"));
    }

    @Test
    public void tapDuringRefreshOpensTheShownItem() throws Exception {
        Backend backend = Harness.backend();
        MainActivity main = noticias();
        GridView grid = (GridView) main.findViewById(R.id.list);
        shadowOf(grid).getOnScrollListener().onScroll(grid, 0, 10, 10);
        Harness.idleUntil(() -> grid.getCount() == 20);
        Entrada mostrada = (Entrada) grid.getItemAtPosition(15);

        // The refresh has asked for page 1, but the grid still shows both pages.
        int antes = backend.requests().size();
        shadowOf(main).clickMenuItem(R.id.action_refrescar);
        // Polls up to 200 × 25 ms, 5 s, until the refresh's page-1 request appears, then sleeps
        // 200 ms more. At that point the grid still shows both pages, so position 15 exists only
        // in the old data.
        for (int i = 0; i < 200 && !backend.requests().subList(antes, backend.requests().size()).contains("/feed/?paged=1"); i++)
            Thread.sleep(25);
        Thread.sleep(200);
        shadowOf(grid).performItemClick(15);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The "entrada" extra must be the entry the grid showed at position 15 before the tap, not
        // one from the refreshed list.
        assertEquals(mostrada.getTitle(), ((Entrada) intent.getSerializableExtra("entrada")).getTitle());
    }
}
