package com.teltario.playto.export;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The caller's side of PlayToMultitaskServiceStub: request() writes the descriptor, the command, a presence flag and
 * the Bundle, in the order its onTransact reads them, and reads the reply the same way.
 */
final class PlayToMultitaskServiceProxy implements PlayToMultitaskService
{
  private final IBinder remote;

  PlayToMultitaskServiceProxy(IBinder remote)
  {
    this.remote = remote;
  }

  @Override
  public IBinder asBinder()
  {
    return this.remote;
  }

  @Override
  public Bundle request(int command, Bundle args)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.teltario.playto.export.IPlayToMultitaskService");
      data.writeInt(command);
      if (args != null)
      {
        data.writeInt(1);
        args.writeToParcel(data, 0);
      }
      else
      {
        data.writeInt(0);
      }
      this.remote.transact(1, data, reply, 0);
      reply.readException();
      return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
}
