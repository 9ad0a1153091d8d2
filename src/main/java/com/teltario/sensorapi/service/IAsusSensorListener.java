/*
 * Defines the one-way callback by which the sensor service pushes an AsusItem to a client. A
 * client extends Stub and implements onReceive. The service wraps the client's binder with
 * asInterface and gets a Proxy unless that binder is a Stub in its own process. The Proxy writes
 * the descriptor, a presence flag and the item, and onTransact reads them back in that order.
 */
package com.teltario.sensorapi.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.teltario.sensorapi.service.item.AsusItem;

/**
 * The service uses this to hand a sensed item of one type to a client. The Proxy sends it one-way.
 */
public abstract interface IAsusSensorListener extends IInterface {
    public abstract void onReceive(AsusItem item) throws RemoteException;

    /**
     * The client implements this to receive the service's items.
     */
    public static abstract class Stub extends Binder implements IAsusSensorListener {
        private static final String DESCRIPTOR = "com.teltario.sensorapi.service.IAsusSensorListener";
        static final int TRANSACTION_onReceive = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAsusSensorListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // When obj is a Stub in this process, queryLocalInterface returns it, so calls go
            // straight to onReceive without any parcel.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IAsusSensorListener)) {
                return new Proxy(obj);
            }
            return (IAsusSensorListener) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case TRANSACTION_onReceive:
                    data.enforceInterface(DESCRIPTOR);
                    // The 1 or 0 flag tells a present item from a null one. No reply is written,
                    // because the Proxy sends with FLAG_ONEWAY and passes a null reply parcel.
                    onReceive(data.readInt() != 0 ? AsusItem.CREATOR.createFromParcel(data) : null);
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAsusSensorListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onReceive(AsusItem item) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (item != null) {
                        data.writeInt(1);
                        item.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY makes transact return without waiting for onReceive to run, so
                    // the caller gets neither a result nor an exception back from the client.
                    this.mRemote.transact(TRANSACTION_onReceive, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
