/*
 * Base for the option classes, holding the shared sensitivity constants and a default type name
 * that the subclasses here override.
 */
package com.teltario.sensorapi.option;

public abstract class AsusSnsOption {
    public static final int SENSITIVITY_HIGH = 1;
    public static final int SENSITIVITY_LOW = 3;
    public static final int SENSITIVITY_MIDDLE = 2;
    String mOptionType;

    public String getOptionType() {
        return "AsusSnsOption";
    }
}
