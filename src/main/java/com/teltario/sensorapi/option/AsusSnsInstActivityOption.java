/*
 * Holds an int filter array, copied on each setFilter call (which always returns 0), and reports
 * its class name from getOptionType.
 */
package com.teltario.sensorapi.option;

import java.io.Serializable;
import java.util.Arrays;

public class AsusSnsInstActivityOption extends AsusSnsOption
        implements Serializable {
    public int[] mFilter;

    public int[] getFilter() {
        return mFilter;
    }

    public String getOptionType() {
        return "AsusSnsInstActivityOption";
    }

    public int setFilter(int[] filter) {
        this.mFilter = Arrays.copyOf(filter, filter.length);
        return 0;
    }
}
