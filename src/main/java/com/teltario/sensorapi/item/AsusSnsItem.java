package com.teltario.sensorapi.item;

import java.io.Serializable;

/**
 * Base of the sensed items; getContextType() tells the kinds apart.
 */
public abstract class AsusSnsItem implements Serializable {
    public abstract String getContextType();
}
