package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' GoogleAnalytics (not served as a jar). Nothing is sent over
 * the network: the hits of every tracker are kept here, in the order they were sent.
 */
public final class GoogleAnalytics {
    private static GoogleAnalytics instance;
    final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    /** The hits sent so far. */
    public List<Map<String, String>> getHits() {
        return new ArrayList<Map<String, String>>(hits);
    }
}
