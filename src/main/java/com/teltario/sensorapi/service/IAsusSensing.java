/*
 * Defines a Binder IPC interface for controlling a sensing service, with marshalling code for both
 * ends of the call. A client gets an IAsusSensing from an IBinder through Stub.asInterface. In the
 * same process that is the local object; otherwise it is a Proxy. Each Proxy method writes the
 * interface token and its arguments into a Parcel and makes a blocking transact with a numeric
 * code. It then reads the remote exception marker and the int result. On the service side
 * Stub.onTransact checks the token, reads the arguments in the same order, calls the abstract
 * method the service implements and writes the result back. Listener and callback arguments travel
 * as binders and are wrapped again with their own Stub.asInterface.
 */
package com.teltario.sensorapi.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.teltario.sensorapi.service.option.AsusOption;

public abstract interface IAsusSensing extends IInterface {
    public abstract int addSensorTypeListener(int sensorType, IAsusSensorListener listener) throws RemoteException;

    public abstract int disableSensing(int sensorType) throws RemoteException;

    public abstract int enableBrdcst(int sensorType, boolean enabled) throws RemoteException;

    public abstract int enableSensing(int sensorType, AsusOption option) throws RemoteException;

    public abstract int removeSensorTypeListener(int sensorType, IAsusSensorListener listener) throws RemoteException;

    public abstract int startSensing(IAsusSensingCallback callback) throws RemoteException;

    public abstract void stopSensing() throws RemoteException;

    /**
     * Service-side base: a subclass implements the seven interface methods, and remote calls
     * arrive through onTransact.
     */
    public static abstract class Stub extends Binder implements IAsusSensing {
        private static final String DESCRIPTOR = "com.teltario.sensorapi.service.IAsusSensing";
        /**
         * Transaction codes. Proxy passes the same numbers as literals rather than these
         * constants, so any change here must be made in the matching Proxy.transact call too, or
         * requests reach the wrong case.
         */
        static final int TRANSACTION_addSensorTypeListener = 2;
        static final int TRANSACTION_disableSensing = 5;
        static final int TRANSACTION_enableBrdcst = 7;
        static final int TRANSACTION_enableSensing = 3;
        static final int TRANSACTION_removeSensorTypeListener = 4;
        static final int TRANSACTION_startSensing = 1;
        static final int TRANSACTION_stopSensing = 6;

        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface returns it to
            // in-process callers, letting asInterface skip the Proxy.
            attachInterface(this, "com.teltario.sensorapi.service.IAsusSensing");
        }

        public static IAsusSensing asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy wrapping nothing.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.teltario.sensorapi.service.IAsusSensing");
            // A binder from another process has no local interface, so its calls go through a
            // Proxy that marshals them; a same-process binder is cast and used directly, with no
            // parceling.
            if (iin == null || !(iin instanceof IAsusSensing)) {
                return new Proxy(obj);
            }
            return (IAsusSensing) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Stays null unless the enableSensing case finds the presence flag set.
            AsusOption option = null;
            switch (code) {
                case TRANSACTION_startSensing /*1*/:
                    // Each case first checks the interface token; enforceInterface throws
                    // SecurityException on a mismatch, so no method runs for a request carrying
                    // another interface's token.
                    data.enforceInterface("com.teltario.sensorapi.service.IAsusSensing");
                    // A null binder in the parcel becomes a null callback, since asInterface
                    // returns null for it.
                    int startResult = startSensing(IAsusSensingCallback.Stub.asInterface(data.readStrongBinder()));
                    // writeNoException must come before the result, because Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(startResult);
                    return true;
                case TRANSACTION_addSensorTypeListener /*2*/:
                    data.enforceInterface("com.teltario.sensorapi.service.IAsusSensing");
                    int addType = data.readInt();
                    // Fields are read in the order Proxy writes them: the type int, then the
                    // listener binder.
                    IAsusSensorListener addListener = IAsusSensorListener.Stub.asInterface(data.readStrongBinder());
                    int addResult = addSensorTypeListener(addType, addListener);
                    reply.writeNoException();
                    reply.writeInt(addResult);
                    return true;
                case TRANSACTION_enableSensing /*3*/:
                    data.enforceInterface("com.teltario.sensorapi.service.IAsusSensing");
                    int enableType = data.readInt();
                    // An int flag comes before the option. A nonzero flag means an AsusOption
                    // follows in the parcel; 0 means the service receives null.
                    if (data.readInt() != 0) {
                        option = AsusOption.CREATOR.createFromParcel(data);
                    }
                    int enableResult = enableSensing(enableType, option);
                    reply.writeNoException();
                    reply.writeInt(enableResult);
                    return true;
                case TRANSACTION_removeSensorTypeListener /*4*/:
                    data.enforceInterface("com.teltario.sensorapi.service.IAsusSensing");
                    int removeType = data.readInt();
                    int removeResult = removeSensorTypeListener(removeType, IAsusSensorListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(removeResult);
                    return true;
                case TRANSACTION_disableSensing /*5*/:
                    data.enforceInterface("com.teltario.sensorapi.service.IAsusSensing");
                    int disableResult = disableSensing(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(disableResult);
                    return true;
                case TRANSACTION_stopSensing /*6*/:
                    data.enforceInterface("com.teltario.sensorapi.service.IAsusSensing");
                    // No result is written; the reply holds only the no-exception marker, which
                    // Proxy.stopSensing reads.
                    stopSensing();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_enableBrdcst /*7*/:
                    data.enforceInterface("com.teltario.sensorapi.service.IAsusSensing");
                    int brdcstType = data.readInt();
                    // Only the exact value 1 counts as true. Proxy writes 1 or 0, and any other
                    // int arriving here is treated as false.
                    boolean enabled = data.readInt() == 1;
                    int brdcstResult = enableBrdcst(brdcstType, enabled);
                    reply.writeNoException();
                    reply.writeInt(brdcstResult);
                    return true;
                // Answers a descriptor query with the interface name, without checking an
                // interface token, so callers can ask which interface this binder serves.
                case 1598968902:
                    reply.writeString("com.teltario.sensorapi.service.IAsusSensing");
                    return true;
                default:
                    // Unknown codes fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side marshaller. Each method must write its fields in the order that
         * Stub.onTransact reads them.
         */
        private static class Proxy implements IAsusSensing {
            /**
             * Remote service binder; every call transacts against it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public int addSensorTypeListener(int sensorType, IAsusSensorListener listener)
                    throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, so they are
                // returned even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.sensorapi.service.IAsusSensing");
                    data.writeInt(sensorType);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Flag 0 makes this a blocking call that waits for the reply.
                    this.mRemote.transact(2, data, reply, 0);
                    // Rethrows any exception the service side recorded, before the int result is
                    // read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public IBinder asBinder() {
                // Returns the remote binder, not this Proxy, so handing the interface to another
                // call sends the original service binder.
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
                // i is first the boolean written to the parcel and later the reply value:
                // enabled=true sends 1, and false sets it to 0 before it is written.
                int i = 1;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.teltario.sensorapi.service.IAsusSensing");
                    data.writeInt(sensorType);
                    if (!enabled) {
                        i = 0;
                    }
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
                    // Matches the flag read in onTransact: 1 followed by the option's own parcel
                    // form, or just 0 for null.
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
                    // A null callback is sent as a null binder, which the service side turns back
                    // into null.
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
                    // No result is read, matching the stub case that writes only the exception
                    // marker.
                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
