/*
 * Stores a caller-supplied int filter array and names itself through getOptionType; setFilter
 * keeps its own copy and always returns 0.
 */
package com.teltario.sensorapi.option;

import java.io.Serializable;
import java.util.Arrays;

public class AsusSnsEarTouchOption extends AsusSnsOption
        implements Serializable {
    public int[] mFilter;

    public int[] getFilter() {
        return mFilter;
    }

    public String getOptionType() {
        return "AsusSnsEarTouchOption";
    }

    public int setFilter(int[] filter) {
        this.mFilter = Arrays.copyOf(filter, filter.length);
        return 0;
    }
}
