package com.teltario.sensorapi.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.teltario.sensorapi.service.option.AsusOption;

/**
 * Binder interface to the sensing service. The proxy makes each call synchronously. Every call
 * except stopSensing returns an int from the service.
 */
public abstract interface IAsusSensing extends IInterface {
    public abstract int addSensorTypeListener(int sensorType, IAsusSensorListener listener) throws RemoteException;

    public abstract int disableSensing(int sensorType) throws RemoteException;

    public abstract int enableBrdcst(int sensorType, boolean enabled) throws RemoteException;

    public abstract int enableSensing(int sensorType, AsusOption option) throws RemoteException;

    public abstract int removeSensorTypeListener(int sensorType, IAsusSensorListener listener) throws RemoteException;

    public abstract int startSensing(IAsusSensingCallback callback) throws RemoteException;

    public abstract void stopSensing() throws RemoteException;
}
