/*
 * Holds a mode and an N-hundreds count, both stored without range checks, and reports its class
 * name from getOptionType.
 */
package com.teltario.sensorapi.option;

import java.io.Serializable;

public class AsusSnsPedometerOption extends AsusSnsOption
        implements Serializable {
    public static final int MODE_EVERY_N_HUNDREDS = 1;
    public static final int MODE_ON_CHANGE = 2;
    int mMode;
    int mNHundreds;

    public AsusSnsPedometerOption() {
        // -1 matches neither MODE_ constant.
        mMode = -1;
        mNHundreds = 0;
    }

    public AsusSnsPedometerOption(int mode) {
        // mNHundreds keeps its default 0, as in the no-arg constructor.
        this.mMode = mode;
    }

    public int getMode() {
        return mMode;
    }

    public int getNHundreds() {
        return mNHundreds;
    }

    public String getOptionType() {
        return "AsusSnsPedometerOption";
    }

    public int setMode(int mode) {
        this.mMode = mode;
        return 0;
    }

    public int setNHundreds(int nHundreds) {
        this.mNHundreds = nHundreds;
        // Returns the stored count, unlike setMode, which returns 0.
        return nHundreds;
    }
}
