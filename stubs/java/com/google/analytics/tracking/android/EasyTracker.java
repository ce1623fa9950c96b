// Stand-in for Google Analytics' EasyTracker (analytics, which no registry here serves): logs each screen
// start and stop.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class EasyTracker {

    private static EasyTracker instance;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        Log.d("EasyTracker", "start: " + activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
        Log.d("EasyTracker", "stop: " + activity.getClass().getName());
    }
}
