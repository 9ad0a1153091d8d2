/*
 * Holds a single sensitivity value, -1 until setSensitivity stores any int, and reports its class
 * name from getOptionType.
 */
package com.teltario.sensorapi.option;

import java.io.Serializable;

public class AsusSnsShakingOption extends AsusSnsOption
        implements Serializable {
    int mSensitivity = -1;

    public String getOptionType() {
        return "AsusSnsShakingOption";
    }

    public int getSensitivity() {
        return mSensitivity;
    }

    public void setSensitivity(int sensitivity) {
        this.mSensitivity = sensitivity;
    }
}
