/*
 * Runs one feed load for a FeedFragment. onPreExecute shows its progress bar and doInBackground
 * calls readFeed off the main thread. onPostExecute, back on the main thread, hides the progress
 * and swipe indicators and calls loadUI with the same reload flag.
 */
package com.briberex.co.fragments;

import android.os.AsyncTask;
import android.view.View;

class ReadFeedAsync extends AsyncTask<Void, Void, Void> {
    final FeedFragment feedFragment;
    private boolean reload = false;
    private int page;

    public ReadFeedAsync(FeedFragment feedFragment, boolean reload, int page) {
        this.feedFragment = feedFragment;
        this.reload = reload;
        this.page = page;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        feedFragment.readFeed(reload, page);

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        feedFragment.progress.setVisibility(View.GONE);
        feedFragment.contenedor.setRefreshing(false);
        feedFragment.loadUI(reload);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        feedFragment.progress.setVisibility(View.VISIBLE);
    }

}
