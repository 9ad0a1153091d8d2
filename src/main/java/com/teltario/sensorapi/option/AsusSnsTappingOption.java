/*
 * Combines an int filter array, copied on setFilter, with a sensitivity value and reports its
 * class name from getOptionType.
 */
package com.teltario.sensorapi.option;

import java.io.Serializable;
import java.util.Arrays;

public class AsusSnsTappingOption extends AsusSnsOption
        implements Serializable {
    public int[] mFilter;
    /**
     * Stays -1 until set; no check ties it to the SENSITIVITY_ constants.
     */
    int mSensitivity = -1;

    public int[] getFilter() {
        return mFilter;
    }

    public String getOptionType() {
        return "AsusSnsTappingOption";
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
