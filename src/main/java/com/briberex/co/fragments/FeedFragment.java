package com.briberex.co.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.briberex.co.R;
import com.briberex.co.adapters.GridAdapter;
import com.briberex.co.helpers.EndlessScrollListener;
import com.briberex.co.helpers.Utils;
import com.briberex.co.model.Config;
import com.briberex.co.model.Entrada;
import com.briberex.co.views.ContentActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FeedFragment extends RefreshableFragment {

    /**
     * The views are each fragment's own, set by its onCreateView; the rest is static. ReadFeedAsync
     * reads progress and contenedor directly.
     */
    SwipeRefreshLayout contenedor;
    /**
     * Application context set in onCreateView, used for the adapter, the entry Intent and toasts.
     */
    static Context context;
    /**
     * Last page requested: set to the reload page by readFeed, raised by onLoadMore, and lowered
     * again by readFeed when a next page fails to download.
     */
    static int currentPage = 1;
    ProgressBar progress;
    /**
     * Every entry loaded so far, in grid order.
     */
    static ArrayList<Entrada> todos = new ArrayList<>();
    private GridAdapter adapter;
    private static Config config;
    private GridView grid;
    private View rootView;
    /**
     * Only the page parsed by the most recent readFeed; replaced at each call and read by loadUI.
     */
    private static ArrayList<Entrada> entradas = new ArrayList<>();

    /**
     * Returns null instead of throwing on a connection or read failure; readFeed treats null as no
     * network.
     */
    private InputStream getInputStream(URL url) {
        try {
            return url.openConnection().getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    private void listeners() {

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Entrada entrada;

                // The entry comes from the grid's adapter, which holds what is on screen even
                // while a refresh is refilling todos on its background thread.
                if (i < adapterView.getCount()) {
                    entrada = (Entrada) adapterView.getItemAtPosition(i);

                    Intent in = new Intent(context, ContentActivity.class);
                    in.putExtra("entrada", entrada);

                    startActivity(in);
                }

            }
        });

        // listeners runs after every load, so each time a new scroll listener replaces the
        // previous one and the click listener is set again.
        grid.setOnScrollListener(new EndlessScrollListener(0, 1) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // currentPage is raised before the task runs, e.g. from 1 to 2 for the second
                // page; readFeed sets it back to 1 if page 2 cannot be fetched.
                currentPage = currentPage + 1;

                new ReadFeedAsync(FeedFragment.this, false, currentPage).execute();


            }
        });
    }

    /**
     * With nuevo true, a new adapter over this page's entradas replaces whatever the grid showed.
     * With false, this page is added after the entries already in the adapter, which must exist
     * from an earlier reload.
     */
    final void loadUI(boolean nuevo) {

        if (nuevo) {
            adapter = new GridAdapter(context, R.layout.row_grid, entradas);

            grid.setAdapter(adapter);

            listeners();

        } else {


            // The bulk addAll is used only from Honeycomb on; earlier versions add the entries one
            // by one in the same order.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                adapter.addAll(entradas);
            } else {
                for (int i = 0; i < entradas.size(); i++) {
                    adapter.add(entradas.get(i));
                }
            }

            adapter.notifyDataSetChanged();

            listeners();
        }
    }

    public static FeedFragment newInstance() {
        return new FeedFragment();
    }


    /**
     * Load the RSS feed
     */
    final ArrayList<Entrada> readFeed(boolean nuevo, int pagina) {

        // Runs on the AsyncTask's worker thread, so any UI work here goes through runOnUiThread.
        InputStream inputStream = null;
        try {
            entradas = new ArrayList<>();

            // The cumulative list is cleared only on reload, and paging starts again from this
            // page; paging appends to it.
            if (nuevo) { todos = new ArrayList<>(); currentPage = pagina; }

            URL url;

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespaces off, getName returns the prefixed name, which is why content:encoded
            // is matched as one string.
            factory.setNamespaceAware(false);
            XmlPullParser xpp = factory.newPullParser();

            // We will get the XML from an input stream
            url = new URL(config.getUrl_noticias() + pagina);
            // The page number is appended to the configured news URL as text, so page 2 means that
            // URL followed by "2".
            inputStream = getInputStream(url);

            if (inputStream != null) {
                xpp.setInput(inputStream, "UTF-8");
            } else {
                // A next page that could not be fetched is asked for again on the next scroll.
                if (!nuevo) currentPage = pagina - 1;
                // This method runs off the main thread, so the toast is posted to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.no_interent, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // Here is where we start parsing the XML
            int event = xpp.getEventType();

            // These values are reset at each item, so an item missing a tag gets "".
            String title = "";
            String desc = "";
            String link = "";
            String content = "";
            String date = "";
            String img = "";
            // Set by an item start tag and cleared by its end tag, so channel-level title, link
            // and description outside any item are skipped.
            boolean beginItem = false;

            while (event != XmlPullParser.END_DOCUMENT) {

                if (event == XmlPullParser.START_TAG) {

                    // Tag names are compared without regard to case; nextText reads the element's
                    // text and leaves the parser on its end tag.
                    if (xpp.getName().equalsIgnoreCase("item")) {
                        beginItem = true;
                        title = desc = link = content = date = img = "";
                    } else if (xpp.getName().equalsIgnoreCase("title")) {

                        if (beginItem)
                            title = xpp.nextText();

                    } else if (xpp.getName().equalsIgnoreCase("link")) {

                        if (beginItem)
                            link = xpp.nextText();

                    } else if (xpp.getName().equalsIgnoreCase("description")) {

                        if (beginItem)
                            desc = xpp.nextText();

                    } else if (xpp.getName().equalsIgnoreCase("content:encoded")) {

                        if (beginItem) {
                            content = xpp.nextText();

                        }

                    } else if (xpp.getName().equalsIgnoreCase("image")) {

                        if (beginItem) {
                            img = xpp.nextText();
                        }

                    } else if (xpp.getName().equalsIgnoreCase("pubDate")) {

                        if (beginItem)
                            date = xpp.nextText();

                    }
                } else if (event == XmlPullParser.END_TAG
                        && xpp.getName().equalsIgnoreCase("item")) {

                    // An entry is made at each item end tag: one object for this page and a
                    // separate, equal one for the cumulative list.
                    entradas.add(new Entrada(title, desc, link, content, date, img));
                    todos.add(new Entrada(title, desc, link, content, date, img));

                    beginItem = false;
                }

                event = xpp.next(); // move to next element
            }


        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e("Footbup Colombia", e.toString());
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            Log.e("Footbup Colombia", e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Footbup Colombia", e.toString());
        } finally {
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
            }
        }


        // The caller ignores this value; loadUI reads the same list through the static field.
        return entradas;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_feed, container, false);

        // The application context is kept rather than the activity, since it is stored in a static
        // field shared by all instances.
        context = getActivity().getApplicationContext();

        contenedor = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_feed);
        grid = (GridView) rootView.findViewById(R.id.list);

        progress = (ProgressBar) rootView.findViewById(R.id.progress);

        try {

            config = Utils.getConfig(context);

            // Iniciliza SwipeRefreshLayout
            contenedor.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    new ReadFeedAsync(FeedFragment.this, true, 1).execute();
                }
            });

            // Initial load of page 1; each new view starts the feed over.
            new ReadFeedAsync(this, true, 1).execute();

        } catch (Exception e) {
        }

        return rootView;
    }

    @Override
    public void onRefreshFragment() {

        // Reloads only when the fragment is attached and on screen, so hidden fragments do not
        // fetch.
        if (isAdded() && isVisible()) {
            new ReadFeedAsync(this, true, 1).execute();
        }
    }

}
