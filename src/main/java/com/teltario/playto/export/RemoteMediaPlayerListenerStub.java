/*
 * Receiving end of RemoteMediaPlayerListener over Binder: the constructor attaches this object
 * under its descriptor, and onTransact turns call 1 into an onEvent call on the subclass.
 */
package com.teltario.playto.export;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteMediaPlayerListenerStub extends Binder
  implements RemoteMediaPlayerListener
{
  public RemoteMediaPlayerListenerStub()
  {
    // Lets queryLocalInterface on this binder return the object itself to callers in the same
    // process.
    attachInterface(this, "com.teltario.playto.export.IRemoteMediaPlayerListener");
  }

  @Override
  public IBinder asBinder()
  {
    return this;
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
      data.enforceInterface("com.teltario.playto.export.IRemoteMediaPlayerListener");
      int event = data.readInt();
      // Args are null when the leading flag int is 0.
      Bundle args = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
      // the listener's result is not sent back
      onEvent(event, args);
      reply.writeNoException();
      // The 0 tells the caller reading the reply that no Bundle follows.
      reply.writeInt(0);
      handled = true;
      break;
    }
    // interface descriptor query (INTERFACE_TRANSACTION)
    case 1598968902:
      reply.writeString("com.teltario.playto.export.IRemoteMediaPlayerListener");
      handled = true;
      break;
    default:
      handled = super.onTransact(code, data, reply, flags);
      break;
    }
    return handled;
  }
}
