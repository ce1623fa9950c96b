/*
 * Main screen: sets up the styled action bar and navigation drawer, swaps content fragments by
 * drawer position, and shows interstitial ads, a rating prompt and an update banner. onCreate
 * stores the activity, the application context and a preferences editor in static fields that the
 * package's listeners and RegisterTask read, so it must run before any of them. Push setup checks
 * Play Services, then either reuses a registration id saved under the current app version or
 * starts RegisterTask, which calls back into sendRegistrationIdToBackend and storeRegistrationId.
 * Ads are loaded in showAds only when the launch intent asks for them, and are shown on later
 * navigation while the activity is visible.
 */
package com.briberex.co.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briberex.co.R;
import com.briberex.co.fragments.AlertasFragment;
import com.briberex.co.fragments.CompeticionFragment;
import com.briberex.co.fragments.FeedFragment;
import com.briberex.co.fragments.NavigationDrawerFragment;
import com.briberex.co.fragments.NavigationDrawerFragment.NavigationDrawerCallbacks;
import com.briberex.co.fragments.PortadaFragment;
import com.briberex.co.fragments.RefreshableFragment;
import com.briberex.co.helpers.CustomTypefaceSpan2;
import com.briberex.co.helpers.Utils;
import com.briberex.co.model.Competicion;
import com.briberex.co.model.Config;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;

public class MainActivity extends ActionBarActivity implements
        NavigationDrawerCallbacks {

    /**
     * Found by id in onCreate; it reports selections through onNavigationDrawerItemSelected and is
     * told the chosen position back.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Section title: goPosition sets it to the section or competition name, and restoreActionBar
     * draws it with the custom font.
     */
    private CharSequence mTitle;

    /**
     * tab is handed to competition fragments and is set from outside through setTab.
     */
    private int position = 0, tab = 0;

    /**
     * When true, the next back press returns to the front page instead of leaving; it is set
     * through setIrPortada and cleared in onBackPressed.
     */
    private boolean irPortada = false;

    /**
     * Static so that the listeners and tasks in this package can reach the activity without a
     * reference; assigned in onCreate.
     */
    static Context context;

    static Activity activity;

    private static Typeface tfNormal;

    private static Config config;

    /**
     * Editor for the ".datos" preferences, shared by goApp, showAds and the update and rating
     * listeners; each writer commits right after writing.
     */
    static SharedPreferences.Editor edit;

    /**
     * Created only by showAds, so it stays null when the launch did not ask for ads, and
     * displayInterstitial then does nothing.
     */
    private InterstitialAd interstitial;

    /**
     * True between onStop and onStart, so that an ad is not shown while the activity is not
     * visible.
     */
    private boolean closed = false;

    /**
     * Holds the launch count, the rated flag, the per-version update flags and the last ad time;
     * registration data is kept in a separate ".regid" file.
     */
    private static SharedPreferences prefs;

    /**
     * Shared with RegisterTask, which fills regid with the new id and oldreg with the id that was
     * saved before it.
     */
    static GoogleCloudMessaging gcm;

    static String regid, oldreg;

    /*
     * Funciones para las notificaciones remotas
     */
    private void actualizarConexion(final String registrationId) {
        // Used when a saved id is still valid: the connection is reported without registering
        // again.
        new ConnectionTask(this, registrationId).execute(null, null, null);
    }

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS returns false; a problem the user can fix shows the
        // platform's error dialog, and otherwise the activity finishes.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
            } else {
                Log.i("Footbup Colombia", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    final SharedPreferences getGCMPreferences(Context context) {
        // Registration data lives in its own preferences file named after the package, keyed by
        // registration_id, appVersion and importantes.
        return getSharedPreferences(context.getPackageName() + ".regid",
                Context.MODE_PRIVATE);
    }

    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        // An empty return tells onCreate to register. Example: an id saved at version 4 while the
        // app is now version 5 gives "", and RegisterTask runs.
        if (registrationId.isEmpty()) {
            Log.i("Footbup Colombia", "Registration not found.");
            return "";
        }
        // The MIN_VALUE default makes a missing saved version differ from the current versionCode,
        // so the id is treated as stale.
        int registeredVersion = prefs.getInt("appVersion",
                Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("Footbup Colombia", "App version changed.");
            return "";
        }
        return registrationId;
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private void registerInBackground() {
        new RegisterTask(this).execute(null, null, null);
    }

    final void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i("Footbup Colombia", "Saving regId on app version "
                + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        // The version is saved beside the id so that getRegistrationId can detect an upgrade and
        // force a fresh registration.
        editor.putInt("appVersion", appVersion);
        editor.commit();
    }

    final void sendRegistrationIdToBackend(final String regId) {
        // Called from RegisterTask's background thread, so the blocking HTTP call in firstAlert
        // stays off the UI thread.
        firstAlert(regId);
    }

    private void firstAlert(final String regId) {
        String url;
        // An empty oldreg means a first registration, so the request switches on the important
        // alerts. Otherwise it asks the server to replace oldId with the new id.
        if (oldreg.isEmpty()) {
            url = "http://www.soccerapp.example/auto/recogeDatos.php?regID=" + regId
                    + "&AppName=briberex_co"
                    + "&activar=1&typeText=importantes&actualizado=1";
        } else {
            url = "http://www.soccerapp.example/auto/recogeDatos.php?regID=" + regId
                    + "&AppName=briberex_co"
                    + "&actualizar=1&oldId="
                    + oldreg + "&actualizado=1";
        }
        AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
        try {
            client.execute(new HttpGet(url));
            // importantes becomes true only when the request completes without an exception,
            // whatever the HTTP status.
            SharedPreferences.Editor editor = getGCMPreferences(context).edit();
            editor.putBoolean("importantes", true);
            editor.commit();
        } catch (Exception e) {
            // This runs on a background thread, so the toast is posted to the UI thread.
            runOnUiThread(new ErrorToastRunnable(this));
            Log.e("Footbup Colombia", "ERROR DE CONEXIÓN: " + e.toString());
            SharedPreferences.Editor editor = getGCMPreferences(context).edit();
            editor.putBoolean("importantes", false);
            editor.commit();
        } finally {
            client.close();
        }
    }

    // Fin de las funciones para las notificaciones remotas

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try {
            // Statics are assigned first because goPosition, the listeners and the tasks read
            // them.
            activity = this;
            context = getApplicationContext();
            config = Utils.getConfig(context);
            mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.navigation_drawer);
            mTitle = getTitle();
            tfNormal = Typeface.createFromAsset(getAssets(),
                    "fonts/campton_light.ttf");
            ActionBar actionBar = getSupportActionBar();
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources()
                    .getColor(R.color.azul_oscuro)));
            SpannableString s = new SpannableString(mTitle);
            // The bundled light font is applied over the whole title; the same span is rebuilt in
            // restoreActionBar.
            s.setSpan(new CustomTypefaceSpan2("", tfNormal), 0, s
                    .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            actionBar.setTitle(s);
            actionBar.setElevation(0);
            prefs = getSharedPreferences(getPackageName() + ".datos",
                    Context.MODE_PRIVATE);
            edit = prefs.edit();
            // Set up the drawer.
            mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
                    (DrawerLayout) findViewById(R.id.drawer_layout));
            // Launch intent extras: position opens a drawer slot directly (-1 means none),
            // interstitial preloads an ad, and new_version may show the update banner.
            int posicion = getIntent().getIntExtra("position", -1);
            if (posicion >= 0) {
                onNavigationDrawerItemSelected(posicion);
            }
            if (getIntent().getBooleanExtra("interstitial", false)) {
                showAds();
            }
            if (getIntent().getBooleanExtra("new_version", false)) {
                int app_version = config.getVersion();
                // The per-version flag defaults to true, so the banner keeps showing until one of
                // its buttons writes false for that version.
                if (prefs.getBoolean("version" + app_version, true)) {
                    showUpdate(app_version);
                }
            }
            // The launch counter rises on every create. Unless the user has rated, the prompt
            // appears on the 3rd launch and on every 10th: 7 shows nothing, while 20 shows it.
            int num_veces = prefs.getInt("num_veces", 0) + 1;
            edit.putInt("num_veces", num_veces);
            edit.commit();
            if (!prefs.getBoolean("rated", false)) {
                if (num_veces == 3 || num_veces % 10 == 0) {
                    showRate();
                }
            }
            if (checkPlayServices()) {
                gcm = GoogleCloudMessaging.getInstance(this);
                regid = getRegistrationId(context);
                // With no valid id, registration runs in the background; otherwise only the
                // connection is reported.
                if (regid.isEmpty()) {
                    registerInBackground();
                } else {
                    actualizarConexion(regid);
                }
            }
        } catch (IOException e) {
            // Only a config that cannot be read ends the setup here; any other failure is not
            // hidden.
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // The current tab goes along so that a competition opens on the tab last set through
        // setTab.
        goPosition(position, tab);
        if (mNavigationDrawerFragment != null)
            mNavigationDrawerFragment.setPosition(position);
    }

    private void showRate() {
        AlertDialog.Builder rate = new AlertDialog.Builder(this);
        // Ok opens the store and sets rated; remind-later only closes, so a later launch count can
        // bring the prompt back; never sets rated without opening the store.
        rate.setMessage(R.string.rate).setPositiveButton(
                R.string.ok, new RateAppListener(this)).setNeutralButton(
                R.string.remindme, new DismissListener(this)).setNegativeButton(
                R.string.nothing, new NeverRateListener(this));
        AlertDialog dialog = rate.create();
        dialog.show();
    }

    private void showUpdate(int v) {
        Typeface tf = Typeface.createFromAsset(getAssets(),
                "fonts/campton_light.ttf");
        final RelativeLayout update = (RelativeLayout) findViewById(R.id.update);
        update.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.text_update)).setTypeface(tf);
        final Button upd = (Button) findViewById(R.id.upd);
        upd.setTypeface(tf);
        // Both buttons get the version so that either one can mark this version's banner as
        // handled.
        upd.setOnClickListener(new UpdateButtonListener(this, upd, v));
        Button close = (Button) findViewById(R.id.no_upd);
        close.setTypeface(tf);
        close.setOnClickListener(new CloseUpdateListener(this, update, v));
    }

    // Drawer: 0 portada, 1 alertas, 2 noticias, 3..max-1 competiciones, max+1..max+4 opciones
    private void goPosition(int pos, int tab) {
        // Config is reloaded so the mapping follows the current list. Example: 5 competitions give
        // max 8; slot 2 opens the news, 3..7 open competitions 0..4, 8 does nothing, 9 rates, 10 more
        // apps, 11 share, 12 privacy.
        try {
            Fragment fragment = null;
            boolean nopubli = false;
            context = getApplicationContext();
            config = Utils.getConfig(context);
            ArrayList<Competicion> competiciones = config.getCompeticiones();
            // max is the first slot after the competitions: three fixed slots plus one for each
            // competition.
            int otras = competiciones.size();
            int max = otras + 3;
            if (pos == 0) {
                fragment = PortadaFragment.newInstance();
                mTitle = getString(Utils.TITULOS[pos]);
            } else if (pos == 1) {
                fragment = AlertasFragment.newInstance();
                mTitle = getString(Utils.TITULOS[pos]);
            } else if (pos == max + 1) {
                // The store, more-apps, share and privacy slots open other activities, so nopubli
                // skips both the fragment swap and the ad.
                goApp(true);
                nopubli = true;
            } else if (pos == max + 2) {
                masApps();
                nopubli = true;
            } else if (pos == max + 3) {
                compartirApp();
                nopubli = true;
            } else if (pos == max + 4) {
                politicaPrivacidad();
                nopubli = true;
            } else if (pos == max) {
                nopubli = true;
            } else if (pos == 2) {
                fragment = FeedFragment.newInstance();
                mTitle = getString(Utils.TITULOS[pos]);
            } else if (pos >= 3 && pos < max) {
                Competicion comp = competiciones.get(pos - 3);
                fragment = CompeticionFragment.newInstance(comp.getId(), tab);
                mTitle = comp.getNombre();
            }
            if (!nopubli) {
                getSupportFragmentManager().beginTransaction().replace(
                        R.id.container, fragment).commit();
                // The front page (slot 0) never triggers the interstitial; any other section shows
                // it if an ad is loaded and the activity is visible.
                if (pos > 0) {
                    displayInterstitial();
                }
                Log.e("anuncio", "Muestro anuncio");
            }
            this.position = pos;
        } catch (IOException e) {
            // A config that cannot be read leaves the current content in place and shows the
            // connection-error toast.
            runOnUiThread(new ErrorToastRunnable(this));
        }
    }

    /**
     * Reapplies the background colour and the font-styled mTitle; it runs when the menu is built,
     * so the title follows the section chosen last.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources()
                .getColor(R.color.azul_oscuro)));
        SpannableString s = new SpannableString(mTitle);
        s.setSpan(new CustomTypefaceSpan2("", tfNormal), 0, s
                .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While the drawer is open, the main menu is not inflated and the title is left alone.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            getMenuInflater().inflate(R.menu.main, menu);
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Refresh asks every fragment the manager lists that implements RefreshableFragment to
        // reload, not only the visible one.
        if (id == R.id.action_refrescar) {
            List<Fragment> fragments = getSupportFragmentManager()
                    .getFragments();
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (fragment instanceof RefreshableFragment) {
                    RefreshableFragment refreshableFragment = (RefreshableFragment) fragment;
                    refreshableFragment.onRefreshFragment();
                }
            }
            return true;
        } else if (id == R.id.action_rate) {
            // Opens the store and sets rated, then falls through to the default handling.
            goApp(true);
        }
        return super.onOptionsItemSelected(item);
    }
    
    // Funcion Publicidad

    private void showAds() {
        long ahora = System.currentTimeMillis();
        long ultimaPubli = prefs.getLong("ultimaPubli", -1);
        long necesario = config.getTiempo_publi();
        boolean show = false;
        Log.e("Ultima Puli", Float.toString(ultimaPubli));
        Log.e("Necesario", Float.toString(necesario));
        // A load starts only if the configured interval is not -1 and either no time is saved or
        // more than that many milliseconds have passed. Example: interval 60000, last 100000 and
        // now 150000 give 50000, so nothing loads.
        if (necesario > -1) {
            if (ultimaPubli == -1) {
                // The saved time marks when a load was started, not when an ad was actually shown.
                edit.putLong("ultimaPubli", ahora);
                edit.commit();
                show = true;
            } else {
                if (ahora - ultimaPubli > necesario) {
                    edit.putLong("ultimaPubli", ahora);
                    edit.commit();
                    show = true;
                }
            }
        }
        if (show) {
            // The ad is only requested here; displayInterstitial shows it on a later navigation
            // once it has loaded.
            String idAds = config.getPubli1();
            interstitial = new InterstitialAd(context);
            interstitial.setAdUnitId(idAds);
            // Requests from the emulator are marked as test requests.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
            interstitial.loadAd(adRequest);
        }
    }

    private void displayInterstitial() {
        if (interstitial != null) {
            if (interstitial.isLoaded() && !closed) {
                interstitial.show();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        closed = false;
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        closed = true;
        EasyTracker.getInstance(this).activityStop(this);
    }

    // Fin Publicidad

    // Soporte
    public void setIrPortada(boolean irPortada) {
        this.irPortada = irPortada;
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, then returns once to the front page if irPortada was
        // set, and only otherwise leaves the activity.
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();
        } else if (irPortada) {
            irPortada = false;
            onNavigationDrawerItemSelected(0);
        } else {
            super.onBackPressed();
        }
    }

    final void goApp(boolean rating) {
        // Tries the store app first and falls back to the web store page when no activity handles
        // the link. A rating call also saves rated, so the prompt stops.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
        if (rating) {
            try {
                edit.putBoolean("rated", true);
            edit.commit();
            } catch (Exception e) {
            }
        }
    }

    // Fin Soporte

    // Opciones del menu drawer
    private void masApps() {
        try {
            // The developer name comes from the config; the store app is tried first, with the web
            // page as fallback.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + config.getDesarrollador())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=" + config.getDesarrollador())));
        }
    }

    private void politicaPrivacidad() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.soccerapp.example/politica-de-privacidad/")));
    }

    private void compartirApp() {
        String title = getString(R.string.place_to_go);
        String app = getString(R.string.app_name);
        // place_to_go is a format string filled with the app name and the web store address, then
        // sent as plain text through a chooser.
        String text = String.format(title, app,
                "http://play.google.com/store/apps/details?id=" + getPackageName());
        Intent shareIntent = new Intent(
                android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(shareIntent,
                getResources().getString(R.string.share)));
    }

}
