/*
 * A sensed item whose context type is always the string "ShakingContext".
 */
package com.teltario.sensorapi.item;

import java.io.Serializable;

public class AsusSnsShakingItem extends AsusSnsItem implements Serializable {
    @Override
    public String getContextType() {
        return "ShakingContext";
    }
}
