/*
 * Covers the app's start and its main screen: the splash launch and the config it stores, the
 * launch without network, the drawer's slots and links, the rating prompt, the update banner,
 * refresh, push registration and a match's head-to-head tally and lineup. Most tests begin with
 * arrancar, which goes through the Harness start and also checks that the splash finishes. The
 * network is cut by setting the JVM-wide http.proxyPort property to 1 and restoring it afterward.
 * Harness.cerrar runs after every test.
 */
package com.briberex.co;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.briberex.co.fragments.CompeticionFragment;
import com.briberex.co.fragments.FeedFragment;
import com.briberex.co.fragments.PortadaFragment;
import com.briberex.co.helpers.Utils;
import com.briberex.co.model.ObjectDrawerItem;
import com.briberex.co.views.MainActivity;
import com.briberex.co.views.PartidoActivity;
import com.briberex.co.views.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The app's start: launcher, stored config, drawer and the main screen's rating prompt, update banner and registration. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * JUnit runs this after every test, whether it passed or failed.
     */
    @After
    public void cerrar() throws Exception {
        Harness.cerrar();
    }

    private final Context app = RuntimeEnvironment.getApplication();

    /** Harness.arrancar(), checking too that the launcher finishes. */
    private static MainActivity arrancar() throws Exception {
        return Harness.arrancar(splash -> assertTrue(splash.isFinishing()));
    }

    /**
     * The preferences file where the rating flag "rated" and the banner flag "version1" are read
     * back.
     */
    private SharedPreferences datos() {
        return app.getSharedPreferences(app.getPackageName() + ".datos", Context.MODE_PRIVATE);
    }

    @Test
    public void launchStoresConfigAndShowsFrontPage() throws Exception {
        SplashActivity splash = Harness.lanzar();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The splash asks the main screen for an interstitial and reports no new version.
        assertTrue(intent.getBooleanExtra("interstitial", false));
        assertFalse(intent.getBooleanExtra("new_version", true));
        // The config fetched at launch is stored and read back; competition index 1 is Liga
        // Argentina.
        assertEquals("Liga Argentina", Utils.getConfig(app).getCompeticiones().get(1).getNombre());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Harness.idleUntil(() -> Harness.mostrado(main) instanceof PortadaFragment
                && ((ViewGroup) main.findViewById(R.id.ll_dias)).getChildCount() > 0);
    }

    @Test
    public void launchWithoutNetworkUsesStoredConfigOrStays() throws Exception {
        Harness.backend();
        // The port is saved so every path below can put it back.
        String puerto = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            SplashActivity sinConfig = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // With no way to fetch, and no stored config yet, the splash shows the no-internet
            // toast and stays open without starting anything.
            Harness.idleUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals(app.getString(R.string.no_interent), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(sinConfig).getNextStartedActivity());
            assertFalse(sinConfig.isFinishing());

            // The real port comes back for one full start so a config gets stored, then the
            // network is cut again.
            System.setProperty("http.proxyPort", puerto);
            arrancar();
            System.setProperty("http.proxyPort", "1");
            SplashActivity conConfig = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // With a stored config, the splash goes on to MainActivity even though it is offline.
            Harness.idleUntil(() -> shadowOf(conConfig).peekNextStartedActivity() != null);
            assertEquals(MainActivity.class.getName(),
                    shadowOf(conConfig).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Restored even when an assertion fails, since the property is JVM-wide and would
            // break later tests.
            System.setProperty("http.proxyPort", puerto);
        }
    }

    @Test
    public void drawerListsSlotsAndOpensCompetitionAndNews() throws Exception {
        MainActivity main = arrancar();
        ListView lista = (ListView) main.findViewById(R.id.navigation_drawer);
        // 3 fixed, 2 competitions, separator, 4 options, social row.
        assertEquals(11, lista.getCount());
        // Positions 0 to 2 are fixed, 3 and 4 are competitions, 5 is the separator, 6 to 9 are
        // options and 10 is the social row: 3+2+1+4+1 = 11.
        assertEquals("Liga Colombiana", ((ObjectDrawerItem) lista.getItemAtPosition(3)).getName());
        assertTrue(((ObjectDrawerItem) lista.getItemAtPosition(5)).isSeparator());
        assertTrue(((ObjectDrawerItem) lista.getItemAtPosition(10)).isRedes());

        shadowOf(lista).performItemClick(3);
        Harness.idleUntil(() -> Harness.mostrado(main) instanceof CompeticionFragment);
        // The start asked for an interstitial; it shows on this first slot above 0.
        assertEquals("shown: " + Utils.getConfig(app).getPubli1(), ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);

        // Slot 2 opens the news feed, which must fill with 10 items.
        shadowOf(lista).performItemClick(2);
        Harness.idleUntil(() -> Harness.mostrado(main) instanceof FeedFragment
                && ((GridView) main.findViewById(R.id.list)).getCount() == 10);
    }

    @Test
    public void optionSlotsAndSocialLinks() throws Exception {
        MainActivity main = arrancar();
        ListView lista = (ListView) main.findViewById(R.id.navigation_drawer);
        // Slot 6 rates the app on the market page, 7 searches the publisher, 8 shares, 9 opens the
        // privacy page.
        shadowOf(lista).performItemClick(6);
        assertEquals("market://details?id=com.briberex.co", shadowOf(main).getNextStartedActivity().getDataString());
        shadowOf(lista).performItemClick(7);
        assertEquals("market://search?q=pub:Briberex", shadowOf(main).getNextStartedActivity().getDataString());
        shadowOf(lista).performItemClick(8);
        // Sharing starts a chooser; the actual share intent sits in its EXTRA_INTENT.
        Intent compartir = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(compartir.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.briberex.co"));
        shadowOf(lista).performItemClick(9);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("politica-de-privacidad"));
        // The social row is inflated straight from the adapter, so its Twitter button can be
        // clicked without scrolling the list.
        lista.getAdapter().getView(10, null, lista).findViewById(R.id.action_twitter).performClick();
        assertEquals("twitter://user?screen_name=SampleApp", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void ratingPromptOnThirdStart() throws Exception {
        arrancar();
        arrancar();
        // No prompt is shown after the first or second start.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        MainActivity main = arrancar();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog's click posts before the test checks the started activity and
        // the stored flag.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.briberex.co",
                shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(datos().getBoolean("rated", false));
    }

    @Test
    public void updateBannerWhenConfigIsNewer() throws Exception {
        // With the installed versionCode set to 0, the config's version counts as newer, so the
        // banner has to show.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        MainActivity main = arrancar();
        View banner = main.findViewById(R.id.update);
        assertEquals(View.VISIBLE, banner.getVisibility());
        main.findViewById(R.id.no_upd).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        // Dismissing the banner stores version1 as false.
        assertFalse(datos().getBoolean("version1", true));
    }

    @Test
    public void refreshActionReloadsFrontPage() throws Exception {
        Backend backend = Harness.backend();
        MainActivity main = arrancar();
        Harness.idleUntil(() -> ((ViewGroup) main.findViewById(R.id.ll_dias)).getChildCount() > 0);
        // Only requests made after this count are searched, so the portada request from the start
        // itself can't satisfy the wait.
        int antes = backend.requests().size();
        shadowOf(main).clickMenuItem(R.id.action_refrescar);
        Harness.idleUntil(() -> Harness.pedido(antes, "zona=portada"));
    }

    @Test
    public void registrationAtFirstStartThenConnection() throws Exception {
        Backend backend = Harness.backend();
        int antes = backend.requests().size();
        arrancar();
        // The first start registers with a regID starting "stub-", turned on (activar=1) for the
        // importantes type.
        Harness.idleUntil(() -> backend.requests().subList(antes, backend.requests().size()).stream()
                .anyMatch(r -> r.startsWith("/auto/recogeDatos.php?regID=stub-")
                        && r.contains("&activar=1&typeText=importantes")));
        // The device is marked as registered before the second start.
        Harness.registrado();
        int despues = backend.requests().size();
        arrancar();
        // The later start reports a connection instead of registering again.
        Harness.idleUntil(() -> Harness.pedido(despues, "&conexion=1&actualizado=1"));
    }

    /** Utils.getGanador and Utils.reverse, through a finished match's head-to-head tally and the visitors' lineup. */
    @Test
    public void matchTallyAndVisitorsLineup() throws Exception {
        MainActivity main = arrancar();
        // The match row appears only once the front page has loaded.
        Harness.idleUntil(() -> Harness.fila(main.findViewById(R.id.ll_dias), "América de Cali", "Atlético Nacional") != null);
        ActivityController<PartidoActivity> c = Harness.partido(main, "América de Cali", "Atlético Nacional");
        PartidoActivity p = c.get();
        try {
            ViewGroup partido = (ViewGroup) p.findViewById(R.id.partido_main);
            // The match screen has two children once its data has arrived.
            Harness.idleUntil(() -> partido.getChildCount() == 2);
            ViewGroup tabs = (ViewGroup) ((ViewGroup) partido.getChildAt(0)).getChildAt(0);
            // Past meetings: Nacional 1-0 América at Nacional's ground, América 2-2 Nacional.
            tabs.getChildAt(2).performClick();
            // Worked example: Nacional won the away meeting 1-0 and the other ended 2-2, so draws
            // = 1, home (América) wins = 0 and visitor (Nacional) wins = 1.
            Harness.idleUntil(() -> "1".equals(Harness.texto(p, R.id.textEmpatados)));
            assertEquals("0", Harness.texto(p, R.id.textGanadosLocal));
            assertEquals("1", Harness.texto(p, R.id.textGanadosVisitante));
            // Nacional (4-3-3) as visitors is drawn forwards first: 3, 3, 4, then the keeper.
            tabs.getChildAt(3).performClick();
            Harness.idleUntil(() -> p.findViewById(R.id.lineas_futbolistas_visitante) != null
                    && ((ViewGroup) p.findViewById(R.id.lineas_futbolistas_visitante)).getChildCount() == 4);
            ViewGroup lineas = (ViewGroup) p.findViewById(R.id.lineas_futbolistas_visitante);
            assertEquals(3, ((ViewGroup) ((ViewGroup) lineas.getChildAt(0)).getChildAt(0)).getChildCount());
            assertEquals(4, ((ViewGroup) ((ViewGroup) lineas.getChildAt(2)).getChildAt(0)).getChildCount());
        } finally {
            // Back resets the match screen's static state for the next match.
            p.onBackPressed();
            // Takes the remaining lifecycle steps so this activity is torn down before the next
            // test.
            c.pause().stop().destroy();
        }
    }
}
