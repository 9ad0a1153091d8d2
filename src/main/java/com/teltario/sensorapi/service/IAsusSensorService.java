/*
 * Defines the calls a client makes to the sensor service, along with the binder plumbing that
 * carries them. Stub is the server side: onTransact checks the descriptor, reads each call's
 * arguments, invokes the method, then writes writeNoException before any result. Proxy is the
 * client side: start() opens a parcel holding the descriptor, each method appends its arguments,
 * and call() transacts and checks the reply for a remote exception. Transaction codes 1 to 6 tie
 * each Proxy method to its own onTransact case.
 */
package com.teltario.sensorapi.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the device's sensor service. Its name is also the action it is bound by.
 * isValidVersion returns 0 when the service serves the client's version.
 */
public abstract interface IAsusSensorService extends IInterface {
    public abstract int isValidVersion(String jarVersion) throws RemoteException;

    public abstract IAsusSensing createSensing(IAsusSensingStatusListener listener) throws RemoteException;

    public abstract void releaseSensing(IAsusSensing sensing) throws RemoteException;

    public abstract int chkSensorCapability(int sensorType) throws RemoteException;

    public abstract String hasSensorHub() throws RemoteException;

    public abstract void shutdown() throws RemoteException;

    /**
     * Server side. The device's service supplies the methods; onTransact answers the codes that
     * the Proxy sends. Within one process asInterface hands back the service object itself.
     */
    public static abstract class Stub extends Binder implements IAsusSensorService {
        private static final String DESCRIPTOR = "com.teltario.sensorapi.service.IAsusSensorService";
        /**
         * Each code must match on both sides. A Proxy that sends a different number reaches a
         * different case or the default branch.
         */
        static final int TRANSACTION_isValidVersion = 1;
        static final int TRANSACTION_createSensing = 2;
        static final int TRANSACTION_releaseSensing = 3;
        static final int TRANSACTION_chkSensorCapability = 4;
        static final int TRANSACTION_hasSensorHub = 5;
        static final int TRANSACTION_shutdown = 6;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAsusSensorService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IAsusSensorService)) {
                return new Proxy(obj);
            }
            return (IAsusSensorService) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /** Reads each call as the Proxy wrote it and replies with writeNoException, then the result. */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case TRANSACTION_isValidVersion:
                    data.enforceInterface(DESCRIPTOR);
                    int valid = isValidVersion(data.readString());
                    reply.writeNoException();
                    reply.writeInt(valid);
                    return true;
                case TRANSACTION_createSensing:
                    data.enforceInterface(DESCRIPTOR);
                    // The listener arrives only as a binder. IAsusSensingStatusListener declares
                    // nothing beyond asBinder, so an anonymous wrapper around that binder is
                    // enough to pass it to createSensing. A null binder stays null.
                    final IBinder status = data.readStrongBinder();
                    IAsusSensing sensing = createSensing(status == null ? null : new IAsusSensingStatusListener() {
                        public IBinder asBinder() {
                            return status;
                        }
                    });
                    reply.writeNoException();
                    // A null sensing is written as a null binder, so the reply always carries one
                    // binder slot after the exception header.
                    reply.writeStrongBinder(sensing != null ? sensing.asBinder() : null);
                    return true;
                case TRANSACTION_releaseSensing:
                    data.enforceInterface(DESCRIPTOR);
                    releaseSensing(IAsusSensing.Stub.asInterface(data.readStrongBinder()));
                    // Nothing follows writeNoException for this code, and the Proxy reads no
                    // result for it either.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_chkSensorCapability:
                    data.enforceInterface(DESCRIPTOR);
                    int capability = chkSensorCapability(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(capability);
                    return true;
                case TRANSACTION_hasSensorHub:
                    data.enforceInterface(DESCRIPTOR);
                    String hub = hasSensorHub();
                    reply.writeNoException();
                    reply.writeString(hub);
                    return true;
                case TRANSACTION_shutdown:
                    data.enforceInterface(DESCRIPTOR);
                    shutdown();
                    reply.writeNoException();
                    return true;
                // A descriptor query is answered with the interface name; no interface token is
                // checked for it.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Codes this switch does not know go to Binder's own handling, which returns
                    // false for codes it does not recognise.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAsusSensorService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /** Sends one call and returns its reply, checked for a remote exception. */
            private Parcel call(int code, Parcel data) throws RemoteException {
                // On success the caller owns the returned reply and must recycle it. On a
                // RemoteException or RuntimeException the reply is recycled here before
                // rethrowing. Either way data is recycled in finally, so a caller must not touch
                // data after call.
                Parcel reply = Parcel.obtain();
                try {
                    this.mRemote.transact(code, data, reply, 0);
                    // If the service wrote an exception instead of writeNoException, readException
                    // rethrows it here, before any result is read.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                // The token must come first, because enforceInterface in onTransact checks it
                // before reading any argument.
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            public int isValidVersion(String jarVersion) throws RemoteException {
                Parcel data = start();
                data.writeString(jarVersion);
                Parcel reply = call(TRANSACTION_isValidVersion, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            public IAsusSensing createSensing(IAsusSensingStatusListener listener) throws RemoteException {
                Parcel data = start();
                // A null listener is sent as a null binder, which onTransact hands to
                // createSensing as null.
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                Parcel reply = call(TRANSACTION_createSensing, data);
                try {
                    return IAsusSensing.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                }
            }

            public void releaseSensing(IAsusSensing sensing) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(sensing != null ? sensing.asBinder() : null);
                // The reply holds nothing after the exception header, so it is recycled at once.
                call(TRANSACTION_releaseSensing, data).recycle();
            }

            public int chkSensorCapability(int sensorType) throws RemoteException {
                Parcel data = start();
                data.writeInt(sensorType);
                Parcel reply = call(TRANSACTION_chkSensorCapability, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            public String hasSensorHub() throws RemoteException {
                // No argument follows the token, so the parcel from start() goes straight to call.
                Parcel reply = call(TRANSACTION_hasSensorHub, start());
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            public void shutdown() throws RemoteException {
                // As with releaseSensing, only the exception header comes back, so the reply is
                // recycled at once.
                call(TRANSACTION_shutdown, start()).recycle();
            }
        }
    }
}
