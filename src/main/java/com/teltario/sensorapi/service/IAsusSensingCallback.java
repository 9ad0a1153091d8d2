package com.teltario.sensorapi.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The service uses this to report sensing results to a client. The Proxy sends both calls one-way.
 */
public abstract interface IAsusSensingCallback extends IInterface {
    public abstract void onError(AsusSensorError error) throws RemoteException;

    public abstract void onSuccess() throws RemoteException;
}
