/*
 * getInstance gives a new object each call, unlike Google Analytics, which shares one instance.
 */
package com.google.android.gms.analytics;

/** Stand-in for the analytics service: its trackers send nothing. */
public class GoogleAnalytics {
    public static GoogleAnalytics getInstance(android.content.Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
