package com.briberex.co.helpers;

import android.widget.AbsListView;

/**
 * Calls onLoadMore once for each next page when the last rows (within visibleThreshold) come into
 * view. Another call waits until the list has grown. The first call only notes which rows are in
 * view, so a listener set again over a page that added nothing does not ask for the next one.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

	private int visibleThreshold;
	private int currentPage;
	private int previousTotalItemCount = 0;
	private int previousLastVisible = -1;
	private boolean loading = false;

	public EndlessScrollListener(int visibleThreshold, int startPage) {
		this.visibleThreshold = visibleThreshold;
		this.currentPage = startPage;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The list has grown since the last request: that page has arrived.
		if (loading && totalItemCount > previousTotalItemCount)
			loading = false;
		int lastVisible = firstVisibleItem + visibleItemCount;
		if (!loading && previousLastVisible >= 0 && lastVisible > previousLastVisible
				&& totalItemCount > 0 && lastVisible + visibleThreshold >= totalItemCount) {
			currentPage++;
			loading = true;
			previousTotalItemCount = totalItemCount;
			onLoadMore(currentPage, totalItemCount);
		}
		previousLastVisible = lastVisible;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public abstract void onLoadMore(int page, int totalItemsCount);
}
