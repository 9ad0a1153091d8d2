package com.teltario.sensorapi.option;

import java.io.Serializable;

/**
 * Option for the terminal context (face and orientation); it has no settings.
 */
public class AsusSnsTerminalOption extends AsusSnsOption
        implements Serializable {
    public String getOptionType() {
        return "AsusSnsTerminalOption";
    }
}
