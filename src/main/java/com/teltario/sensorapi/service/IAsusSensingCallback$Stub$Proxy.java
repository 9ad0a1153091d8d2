package com.teltario.sensorapi.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IAsusSensingCallback$Stub$Proxy implements IAsusSensingCallback {
    private IBinder mRemote;

    IAsusSensingCallback$Stub$Proxy(IBinder remote) {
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
            // The presence flag comes first. A null error is sent as a 0 flag with no body.
            if (error != null) {
                data.writeInt(1);
                error.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // Flag 1 is FLAG_ONEWAY. There is no reply parcel, the call returns without waiting,
            // and exceptions in the client are not reported back.
            this.mRemote.transact(2, data, null, 1);
        } finally {
            data.recycle();
        }
    }

    public void onSuccess() throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.teltario.sensorapi.service.IAsusSensingCallback");
            this.mRemote.transact(1, data, null, 1);
        } finally {
            data.recycle();
        }
    }
}
