package com.teltario.sensorapi.service;

import android.os.IInterface;

/**
 * Binder interface for the sensing status; createSensing takes one, and the client passes null.
 */
public abstract interface IAsusSensingStatusListener extends IInterface {
}
