/*
 * Base fragment whose subclasses reload their content through onRefreshFragment.
 */
package com.briberex.co.fragments;

import android.support.v4.app.Fragment;

public abstract class RefreshableFragment extends Fragment{
	public abstract void onRefreshFragment();
}
