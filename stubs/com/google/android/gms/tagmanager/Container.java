package com.google.android.gms.tagmanager;

import org.json.JSONObject;

/**
 * Stand-in for Google Tag Manager's Container (not served as a jar): typed reads of the values of
 * a container. A missing key reads as false, "" or 0, as in a real container.
 */
public final class Container {
    private final JSONObject values;

    Container(JSONObject values) {
        this.values = values;
    }

    public boolean getBoolean(String key) {
        return values.optBoolean(key, false);
    }

    public String getString(String key) {
        return values.optString(key, "");
    }

    public double getDouble(String key) {
        return values.optDouble(key, 0);
    }
}
