/*
 * Server side of RemoteMediaPlayer over Binder: a subclass implements request, onTransact feeds it
 * call 1 and writes back its result, and asInterface gives clients either the in-process object or
 * a RemoteMediaPlayerProxy around the binder.
 */
package com.teltario.playto.export;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteMediaPlayerStub extends Binder
  implements RemoteMediaPlayer
{
  public static RemoteMediaPlayer asInterface(IBinder binder)
  {
    if (binder == null)
      return null;
    // This is non-null only when an object was attached under this descriptor in this process.
    IInterface iin = binder.queryLocalInterface("com.teltario.playto.export.IRemoteMediaPlayer");
    if ((iin != null) && ((iin instanceof RemoteMediaPlayer)))
      return (RemoteMediaPlayer)iin;
    return new RemoteMediaPlayerProxy(binder);
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    boolean handled;
    switch (code)
    {
    case 1:
    {
      data.enforceInterface("com.teltario.playto.export.IRemoteMediaPlayer");
      int command = data.readInt();
      // Reads the command, then a flag int, then the Bundle only if the flag is nonzero, matching
      // the order the sender wrote them.
      Bundle args = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
      Bundle result = request(command, args);
      reply.writeNoException();
      // After the no-exception header comes 1 and the Bundle, or 0 for null.
      if (result != null)
      {
        reply.writeInt(1);
        result.writeToParcel(reply, 1);
      }
      else
      {
        reply.writeInt(0);
      }
      handled = true;
      break;
    }
    // interface descriptor query (INTERFACE_TRANSACTION)
    case 1598968902:
      reply.writeString("com.teltario.playto.export.IRemoteMediaPlayer");
      handled = true;
      break;
    default:
      handled = super.onTransact(code, data, reply, flags);
      break;
    }
    return handled;
  }
}
