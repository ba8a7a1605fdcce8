// Stand-in for Google Analytics' Tracker (a tracking service that is not rebuilt).
package com.google.android.gms.analytics;

public class Tracker {

    private final int configResId;

    Tracker(int configResId) {
        this.configResId = configResId;
    }
}
