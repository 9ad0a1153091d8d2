/*
 * Receives one sensed event per call as a generic item whose subclass carries the details.
 */
package com.teltario.sensorapi;

import com.teltario.sensorapi.item.AsusSnsItem;

public interface AsusSnsTypeListener {
    public void onSensorReceive(AsusSnsItem item);
}
