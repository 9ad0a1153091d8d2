package com.teltario.sensorapi.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.teltario.sensorapi.service.option.AsusOption;

/**
 * Client-side marshaller. Each method must write its fields in the order that
 * IAsusSensing$Stub.onTransact reads them.
 */
class IAsusSensing$Stub$Proxy implements IAsusSensing {
    private IBinder mRemote;

    IAsusSensing$Stub$Proxy(IBinder remote) {
        this.mRemote = remote;
    }

    public int addSensorTypeListener(int sensorType, IAsusSensorListener listener)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token must come first, because the Stub's enforceInterface checks it before
            // reading anything else.
            data.writeInterfaceToken("com.teltario.sensorapi.service.IAsusSensing");
            data.writeInt(sensorType);
            // A null listener goes out as a null binder, and the Stub's asInterface turns it back
            // into null.
            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            // Flag 0 makes the call synchronous, so it blocks until the service writes its reply.
            this.mRemote.transact(2, data, reply, 0);
            // This rethrows any exception the service wrote, before the result int is read.
            reply.readException();
            return reply.readInt();
        } finally {
            // The finally block recycles both parcels even when transact or readException throws.
            reply.recycle();
            data.recycle();
        }
    }

    public IBinder asBinder() {
        return this.mRemote;
    }

    public int disableSensing(int sensorType) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.teltario.sensorapi.service.IAsusSensing");
            data.writeInt(sensorType);
            this.mRemote.transact(5, data, reply, 0);
            reply.readException();
            int i = reply.readInt();
            return i;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public int enableBrdcst(int sensorType, boolean enabled) throws RemoteException {
        int i = 1;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.teltario.sensorapi.service.IAsusSensing");
            data.writeInt(sensorType);
            if (!enabled) {
                i = 0;
            }
            // The boolean is sent as 1 or 0. The Stub treats only 1 as true.
            data.writeInt(i);
            this.mRemote.transact(7, data, reply, 0);
            reply.readException();
            i = reply.readInt();
            return i;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public int enableSensing(int sensorType, AsusOption option)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.teltario.sensorapi.service.IAsusSensing");
            data.writeInt(sensorType);
            // A 1 or 0 presence flag comes before the option body. The Stub parses the body only
            // when the flag is nonzero.
            if (option != null) {
                data.writeInt(1);
                option.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            this.mRemote.transact(3, data, reply, 0);
            reply.readException();
            int i = reply.readInt();
            return i;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public String getInterfaceDescriptor() {
        return "com.teltario.sensorapi.service.IAsusSensing";
    }

    public int removeSensorTypeListener(int sensorType, IAsusSensorListener listener)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.teltario.sensorapi.service.IAsusSensing");
            data.writeInt(sensorType);
            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(4, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public int startSensing(IAsusSensingCallback sensingCb)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.teltario.sensorapi.service.IAsusSensing");
            data.writeStrongBinder(sensingCb != null ? sensingCb.asBinder() : null);
            this.mRemote.transact(1, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public void stopSensing() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.teltario.sensorapi.service.IAsusSensing");
            this.mRemote.transact(6, data, reply, 0);
            // There is no result to read, but remote exceptions still surface here.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
