package com.teltario.sensorapi.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The client implements this to receive the service's onSuccess and onError.
 */
public abstract class IAsusSensingCallback$Stub extends Binder implements IAsusSensingCallback {
    private static final String DESCRIPTOR = "com.teltario.sensorapi.service.IAsusSensingCallback";
    static final int TRANSACTION_onError = 2;
    static final int TRANSACTION_onSuccess = 1;

    public IAsusSensingCallback$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder, and the local object within the same process. Otherwise it
     * wraps the binder in a Proxy.
     */
    public static IAsusSensingCallback asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin == null || !(iin instanceof IAsusSensingCallback)) {
            return new IAsusSensingCallback$Stub$Proxy(obj);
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
            // These are one-way calls, so the handler writes nothing to reply.
            case 1:
                data.enforceInterface(DESCRIPTOR);
                onSuccess();
                return true;
            case 2:
                data.enforceInterface(DESCRIPTOR);
                // With a 0 flag, onError receives null.
                if (data.readInt() != 0) {
                    error = AsusSensorError.CREATOR.createFromParcel(data);
                }
                onError(error);
                return true;
            // Answers the interface-descriptor query.
            case 1598968902:
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
