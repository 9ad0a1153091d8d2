/*
 * Binder interface: one call sends a command code and Bundle, returning a Bundle.
 */
package com.teltario.playto.export;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public abstract interface PlayToMultitaskService extends IInterface
{
  public abstract Bundle request(int command, Bundle args)
    throws RemoteException;
}
