/*
 * Builds the drawer's list from three fixed rows, the stored config's competitions, a separator,
 * the option rows and the social row, and reports each chosen slot to the host activity through
 * NavigationDrawerCallbacks. The host must implement that interface, since onAttach casts to it.
 * It must also call setUp with the drawer container's id and its DrawerLayout; until then
 * isDrawerOpen returns false and closeDrawer does nothing. mCurrentSelectedPosition links
 * onCreate, setPosition, the list's checked row and onSaveInstanceState, so a recreated fragment
 * reports and marks the same slot again.
 */
package com.briberex.co.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.briberex.co.R;
import com.briberex.co.adapters.DrawerAdapter;
import com.briberex.co.helpers.Utils;
import com.briberex.co.model.Competicion;
import com.briberex.co.model.Config;
import com.briberex.co.model.ObjectDrawerItem;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Drawer of MainActivity. Its rows are the slots of MainActivity.goPosition: 0 portada, 1 alertas,
 * 2 noticias, one per config competition from 3, a separator at max, the four options and the
 * social row last.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Bundle key under which onSaveInstanceState stores the slot and onCreate reads it back.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    /**
     * Starts at 0, so a fresh drawer reports the first fixed slot; only the restore in onCreate
     * and setPosition change it, and selectItem leaves it as it is.
     */
    private int mCurrentSelectedPosition = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the host activity does not implement
        // NavigationDrawerCallbacks.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // getInt gives 0 when the key is absent, so such a bundle falls back to the first
            // slot.
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
        // The current slot (0 the first time) is reported, so the activity shows its content.
        mCallbacks.onNavigationDrawerItemSelected(mCurrentSelectedPosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toggle gets the home button through onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mDrawerListView = (ListView) inflater.inflate(
                R.layout.fragment_navigation_drawer, container, false);
        // These defaults stay when the config can't be read, leaving no competition rows and an
        // empty image prefix.
        ArrayList<Competicion> competiciones = new ArrayList<>();
        String url_imagenes = "";
        ArrayList<ObjectDrawerItem> items = new ArrayList<>();
        try {
            Config config = Utils.getConfig(getActivity());
            competiciones = config.getCompeticiones();
            url_imagenes = config.getUrl_imagenes();
        } catch (IOException e) {
        }
        // The first three rows take their titles from Utils.TITULOS by the same index as their
        // slot.
        items.add(new ObjectDrawerItem(android.R.drawable.ic_menu_today, getString(Utils.TITULOS[0])));
        items.add(new ObjectDrawerItem(android.R.drawable.ic_popup_reminder, getString(Utils.TITULOS[1])));
        items.add(new ObjectDrawerItem(android.R.drawable.ic_menu_agenda, getString(Utils.TITULOS[2])));
        // Competition k (from 0) lands at position 3 + k. With 4 competitions they fill 3 to 6,
        // the separator is 7, the options run from 8 to 11 and the social row is 12.
        for (Competicion competicion : competiciones) {
            // The image URL is the config's url_imagenes prefix followed by the competition's
            // image name.
            items.add(new ObjectDrawerItem(url_imagenes + competicion.getImagen(), competicion.getNombre()));
        }
        items.add(new ObjectDrawerItem(getString(R.string.drawer_opciones), true));
        items.add(new ObjectDrawerItem(android.R.drawable.btn_star_big_on, getString(R.string.drawer_valorar)));
        items.add(new ObjectDrawerItem(android.R.drawable.ic_menu_more, getString(R.string.drawer_mas_apps)));
        items.add(new ObjectDrawerItem(android.R.drawable.ic_menu_share, getString(R.string.drawer_compartir)));
        items.add(new ObjectDrawerItem(android.R.drawable.ic_menu_info_details, getString(R.string.drawer_privacidad)));
        // The social row comes last and the click listener skips it.
        items.add(new ObjectDrawerItem(true, false));
        mDrawerListView.setAdapter(new DrawerAdapter(getActivity(), R.layout.item_drawer, items));
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The separator and the social row are no slots; the social row has its own links.
                ObjectDrawerItem item = (ObjectDrawerItem) parent.getItemAtPosition(position);
                if (!item.isSeparator() && !item.isRedes()) {
                    selectItem(position);
                }
            }
        });
        // Marks the slot stored earlier, since setPosition can't reach the list before this view
        // exists.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        return mDrawerListView;
    }

    /**
     * Ties the drawer to the DrawerLayout and to the action bar's toggle.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The container view that isDrawerOpen and closeDrawer pass to the DrawerLayout.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // Both drawer callbacks invalidate the options menu, so the activity rebuilds it for the
        // open or closed state.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.drawer_abrir, R.string.drawer_cerrar) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }
        };
        // syncState is posted so that it runs after the DrawerLayout has settled its open or
        // closed state, and the indicator then matches it.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        // Without this registration the toggle's onDrawerOpened and onDrawerClosed would never
        // run.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    private void selectItem(int position) {
        // The drawer is shut before the activity swaps its content for the new slot.
        closeDrawer();
        mCallbacks.onNavigationDrawerItemSelected(position);
    }

    /**
     * Marks the row of the current slot.
     */
    public void setPosition(int position) {
        // The position is kept even without a view, so onCreateView marks it later and
        // onSaveInstanceState saves it.
        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            // Forwarded so the toggle can adapt its indicator to the new configuration.
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home-button tap to open or close the drawer; any other item goes
        // to the default handling.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The activity is no longer referenced, so onCreate and selectItem must not run after
        // detaching.
        mCallbacks = null;
    }

    /**
     * position is the list position of the tapped row, which is also the slot number.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }
}
