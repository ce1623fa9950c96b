/*
 * Walks the app as a user would: splash, front page, drawer menu, news grid, the competition in
 * drawer slot 3, then back to the front page and into a match. At each stop, esperar lets network
 * answers, images and animations settle, and mostrar prints the visible texts and writes a PNG of
 * the window. Native graphics mode makes draw produce real pixels, and the qualifiers fix a
 * Spanish locale and a 360x640dp hdpi screen, so the texts and image sizes stay the same from run
 * to run. The steps reuse one MainActivity, drawer and menu, so their order matters.
 */
package com.briberex.co;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.briberex.co.fragments.CompeticionFragment;
import com.briberex.co.views.MainActivity;
import com.briberex.co.views.PartidoActivity;
import com.briberex.co.views.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (README): the app run as a new user would, against the stand-in backend. Prints the texts
 * on each first screen and saves it as target/recorrido/N-name.png. Not a test: run it with
 * mvn -q test -Dtest=Recorrido
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "es-w360dp-h640dp-hdpi")
public class Recorrido {

    @Test
    public void recorrer() throws Exception {
        // The backend has to be up before the splash asks for its config.
        Harness.backend();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        mostrar(1, "splash", splash);
        // The splash moves on only after its own work finishes, so the test waits for it to queue
        // the next activity.
        Harness.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);

        MainActivity main = Harness.main(splash);
        // The day rows appear only once the front page data has loaded.
        Harness.idleUntil(() -> ((ViewGroup) main.findViewById(R.id.ll_dias)).getChildCount() > 0);
        esperar(main);
        mostrar(2, "portada", main);

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        ListView menu = (ListView) main.findViewById(R.id.navigation_drawer);
        // With animation off, the drawer is fully open at once instead of waiting on frames.
        drawer.openDrawer(GravityCompat.START, false);
        esperar(main);
        mostrar(3, "menu", main);

        // Slot 2 is the news feed. The list id is checked to be a GridView with items, so a view
        // with the same id from an earlier screen can't end the wait.
        shadowOf(menu).performItemClick(2);
        Harness.idleUntil(() -> main.findViewById(R.id.list) instanceof GridView
                && ((GridView) main.findViewById(R.id.list)).getCount() > 0);
        esperar(main);
        mostrar(4, "noticias", main);

        drawer.openDrawer(GravityCompat.START, false);
        // Slot 3 is the first competition, Liga Colombiana.
        shadowOf(menu).performItemClick(3);
        Harness.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof CompeticionFragment);
        esperar(main);
        mostrar(5, "liga-colombiana", main);

        // Back to the front page, which scrolls to today, and a tap on today's first match.
        drawer.openDrawer(GravityCompat.START, false);
        // Slot 0 is the front page.
        shadowOf(menu).performItemClick(0);
        Harness.idleUntil(() -> ((ViewGroup) main.findViewById(R.id.ll_dias)).getChildCount() > 0);
        esperar(main);
        // The matched TextView is not clickable itself, so the loop climbs parents until it
        // reaches the row that has the click listener.
        View fila = buscar(main.getWindow().getDecorView(), "América de Cali");
        while (!fila.hasOnClickListeners()) {
            fila = (View) fila.getParent();
        }
        fila.performClick();
        // Robolectric only records the match screen's start, so the activity is built here from
        // that recorded intent.
        Intent partido = shadowOf(main).getNextStartedActivity();
        PartidoActivity p = Robolectric.buildActivity(PartidoActivity.class, partido).setup().get();
        esperar(p);
        mostrar(6, "partido", p);
    }

    /** Lets the backend's answers and Picasso's images arrive, drawing frames so animations end. */
    private static void esperar(Activity activity) throws InterruptedException {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the window's size, so the activity must already be laid out;
        // Bitmap.createBitmap rejects a zero width or height.
        Canvas frame = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Thirty rounds: each sleeps 100 ms of real time for background threads and advances the
        // main looper by 100 ms, about 3 s in all, drawing a frame every round.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            decor.draw(frame);
        }
    }

    private static void mostrar(int n, String nombre, Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + n + " " + nombre + " (" + activity.getClass().getSimpleName() + ")");
        textos(decor);
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        // The path is relative to the working directory; mkdirs creates target/recorrido on the
        // first call.
        File png = new File("target/recorrido/" + n + "-" + nombre + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   -> " + png);
    }

    /** Prints the text of each TextView that shows on screen. */
    private static void textos(View v) {
        // A hidden or fully clipped view is skipped along with all its children, so off-screen
        // pages print nothing.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("   " + ((TextView) v).getText().toString().replace('\n', ' '));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textos(((ViewGroup) v).getChildAt(i));
    }

    /**
     * Depth-first search for the first visible TextView whose text equals texto exactly; returns
     * null when none is found.
     */
    private static View buscar(View v, String texto) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(texto)
                && v.getGlobalVisibleRect(new Rect())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = buscar(((ViewGroup) v).getChildAt(i), texto);
                if (r != null) return r;
            }
        return null;
    }
}
