package com.briberex.co.views;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.briberex.co.R;
import com.briberex.co.fragments.VineFragment;

/**
 * Tabs of the match screen, one per string id in PartidoActivity.CONTENT, in that order.
 */
public class PartidoFragmentAdapter extends FragmentPagerAdapter {

	public PartidoFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return PartidoActivity.CONTENT.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Mapped by the string id, not by index, as the events, stats and vines tabs may be
		// missing.
		int tab = PartidoActivity.CONTENT.get(position);
		if (tab == R.string.tab_eventos)
			return EventosFragment.newInstance();
		else if (tab == R.string.tab_estadisticas)
			return EstadisticasFragment.newInstance();
		else if (tab == R.string.tab_posiciones)
			return EnfrentamientosFragment.newInstance();
		else if (tab == R.string.tab_alineacion)
			return AlineacionFragment.newInstance();
		else if (tab == R.string.tab_informacion)
			return PartidoActivity.InformacionFragment.newInstance();
		else if (tab == R.string.tab_vines)
			return VineFragment.newInstance(PartidoActivity.idPartido);
		else
			return TwitterFragment.newInstance();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return PartidoActivity.activity.getString(PartidoActivity.CONTENT.get(position));
	}
}
