package com.briberex.co.views;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briberex.co.fragments.RefreshableFragment;

/**
 * The match's conversation on Twitter: a search for both teams in a WebView.
 */
public class TwitterFragment extends RefreshableFragment {

	private WebView webView;

	public static Fragment newInstance() {
		return new TwitterFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside the tab rather than in the browser.
		webView.setWebViewClient(new WebViewClient());
		return webView;
	}

	/**
	 * Loads on first visibility only, like the other tabs.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && webView != null) {
			if (!PartidoActivity.twitterLoaded) {
				onRefreshFragment();
				PartidoActivity.twitterLoaded = true;
			}
		}
	}

	@Override
	public void onRefreshFragment() {
		webView.loadUrl("https://twitter.com/search?q="
				+ Uri.encode(PartidoActivity.partido.getLocal() + " "
						+ PartidoActivity.partido.getVisitante()));
	}
}
