/*
 * Receives sensor value callbacks over Binder. A caller sends transaction code 1 carrying the
 * interface token and one int, and Stub.onTransact checks the token, reads the int and passes it
 * to valueChanged, which a subclass implements. Descriptor queries are answered with the interface
 * name, and all other codes go to Binder's default handling.
 */
package com.teltario.sensorapi.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Value changes of the sensor service, received by the client.
 */
public abstract interface IAsusSensorServiceCallback extends IInterface {
    public abstract void valueChanged(int value) throws RemoteException;

    public static abstract class Stub extends Binder implements IAsusSensorServiceCallback {
        private static final String DESCRIPTOR = "com.teltario.sensorapi.service.IAsusSensorServiceCallback";
        /**
         * Equals IBinder.FIRST_CALL_TRANSACTION, and the sending side must use this same code.
         */
        static final int TRANSACTION_valueChanged = 1;

        public Stub() {
            // Registers this object under the descriptor, so an in-process queryLocalInterface
            // call can return it directly.
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case TRANSACTION_valueChanged:
                    // enforceInterface throws a SecurityException when the parcel's token differs
                    // from the descriptor, so the int is read only after the token has matched.
                    data.enforceInterface(DESCRIPTOR);
                    valueChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
