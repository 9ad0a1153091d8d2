/*
 * Carries an int filter array, copied on set, plus a sensitivity level, and reports its class name
 * from getOptionType.
 */
package com.teltario.sensorapi.option;

import java.io.Serializable;
import java.util.Arrays;

public class AsusSnsFlickOption extends AsusSnsOption
        implements Serializable {
    public int[] mFilter;
    /**
     * Stays -1 until setSensitivity stores a value, which can be any int.
     */
    int mSensitivity = -1;

    public int[] getFilter() {
        return mFilter;
    }

    public String getOptionType() {
        return "AsusSnsFlickOption";
    }

    public int getSensitivity() {
        return mSensitivity;
    }

    public int setFilter(int[] filter) {
        this.mFilter = Arrays.copyOf(filter, filter.length);
        return 0;
    }

    public void setSensitivity(int sensitivity) {
        this.mSensitivity = sensitivity;
    }
}
