/*
 * Defines the callback interface a sensing service uses to report a success or an AsusSensorError
 * to the client, with Binder marshalling for both ends. The client implements Stub and passes it
 * as a binder. The service side reaches it through asInterface, which gives a Proxy across
 * processes. Proxy sends each call one-way with no reply parcel, so the caller does not wait and
 * the Stub writes nothing back.
 */
package com.teltario.sensorapi.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IAsusSensingCallback extends IInterface {
    public abstract void onError(AsusSensorError error) throws RemoteException;

    public abstract void onSuccess() throws RemoteException;

    public static abstract class Stub extends Binder implements IAsusSensingCallback {
        private static final String DESCRIPTOR = "com.teltario.sensorapi.service.IAsusSensingCallback";
        static final int TRANSACTION_onError = 2;
        static final int TRANSACTION_onSuccess = 1;

        public Stub() {
            // Proxy writes an identical literal string as its token; the two must stay equal or
            // enforceInterface rejects every call.
            attachInterface(this, DESCRIPTOR);
        }

        public static IAsusSensingCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IAsusSensingCallback)) {
                return new Proxy(obj);
            }
            return (IAsusSensingCallback) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            AsusSensorError error = null;
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    onSuccess();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    // A nonzero presence flag means an error object follows; 0 delivers
                    // onError(null).
                    if (data.readInt() != 0) {
                        error = AsusSensorError.CREATOR.createFromParcel(data);
                    }
                    onError(error);
                    return true;
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAsusSensingCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.teltario.sensorapi.service.IAsusSensingCallback";
            }

            public void onError(AsusSensorError error) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.sensorapi.service.IAsusSensingCallback");
                    if (error != null) {
                        data.writeInt(1);
                        error.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flag 1 is IBinder.FLAG_ONEWAY: the call returns once it is queued, with no
                    // reply parcel, so an exception thrown in the client's onError is not reported
                    // back to the service.
                    this.mRemote.transact(2, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            public void onSuccess() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.sensorapi.service.IAsusSensingCallback");
                    // Also one-way, so onSuccess runs on the client without the service waiting
                    // for it to finish.
                    this.mRemote.transact(1, data, null, 1);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
