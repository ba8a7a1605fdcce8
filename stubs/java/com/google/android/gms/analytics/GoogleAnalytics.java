// Stand-in for Google Analytics (a tracking service that is not rebuilt): hands out trackers that record nothing remotely.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    /** The tracker configured by the given xml resource (its configuration is not read). */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
