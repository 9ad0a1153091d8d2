package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' analytics Tracker: adds its property id and settings to each
 * hit and hands it to GoogleAnalytics, which keeps it.
 */
public final class Tracker {
    private final GoogleAnalytics analytics;
    private final Map<String, String> fields = new HashMap<String, String>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        fields.put("&tid", trackingId);
    }

    public void setSampleRate(double sampleRate) {
        fields.put("&sf", String.valueOf(sampleRate));
    }

    public void enableExceptionReporting(boolean enable) {
        fields.put("exceptionReporting", String.valueOf(enable));
    }

    public void enableAutoActivityTracking(boolean enable) {
        fields.put("autoActivityTracking", String.valueOf(enable));
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(fields);
        hit.putAll(params);
        analytics.hits.add(hit);
        Log.d("GAv4", "hit " + hit);
    }
}
