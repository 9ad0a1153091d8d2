/*
 * Empty interface; it declares no methods.
 */
package com.teltario.sensorapi;

public abstract interface AsusSnsSensingStatusListener
{
}
