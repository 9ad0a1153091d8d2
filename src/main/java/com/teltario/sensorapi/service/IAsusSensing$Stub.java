package com.teltario.sensorapi.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.teltario.sensorapi.service.option.AsusOption;

/**
 * Server side. A subclass supplies the IAsusSensing methods.
 */
public abstract class IAsusSensing$Stub extends Binder implements IAsusSensing {
    private static final String DESCRIPTOR = "com.teltario.sensorapi.service.IAsusSensing";
    /**
     * These codes must match the ones the Proxy passes to transact. Renumbering any of them breaks
     * existing clients.
     */
    static final int TRANSACTION_addSensorTypeListener = 2;
    static final int TRANSACTION_disableSensing = 5;
    static final int TRANSACTION_enableBrdcst = 7;
    static final int TRANSACTION_enableSensing = 3;
    static final int TRANSACTION_removeSensorTypeListener = 4;
    static final int TRANSACTION_startSensing = 1;
    static final int TRANSACTION_stopSensing = 6;

    public IAsusSensing$Stub() {
        attachInterface(this, "com.teltario.sensorapi.service.IAsusSensing");
    }

    /**
     * Returns null for a null binder. A same-process binder yields the local object, so its calls
     * skip parceling. Otherwise the result is a Proxy.
     */
    public static IAsusSensing asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("com.teltario.sensorapi.service.IAsusSensing");
        if (iin == null || !(iin instanceof IAsusSensing)) {
            return new IAsusSensing$Stub$Proxy(obj);
        }
        return (IAsusSensing) iin;
    }

    public IBinder asBinder() {
        return this;
    }

    /**
     * Each case reads fields in exactly the order the Proxy wrote them, and writes
     * writeNoException before the result.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // The option stays null when the presence flag is 0.
        AsusOption option = null;
        switch (code) {
            case TRANSACTION_startSensing /*1*/:
                // Throws SecurityException if the caller's interface token does not match.
                data.enforceInterface("com.teltario.sensorapi.service.IAsusSensing");
                int startResult = startSensing(IAsusSensingCallback$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(startResult);
                return true;
            case TRANSACTION_addSensorTypeListener /*2*/:
                data.enforceInterface("com.teltario.sensorapi.service.IAsusSensing");
                int addType = data.readInt();
                IAsusSensorListener addListener = IAsusSensorListener$Stub.asInterface(data.readStrongBinder());
                int addResult = addSensorTypeListener(addType, addListener);
                reply.writeNoException();
                reply.writeInt(addResult);
                return true;
            case TRANSACTION_enableSensing /*3*/:
                data.enforceInterface("com.teltario.sensorapi.service.IAsusSensing");
                int enableType = data.readInt();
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
                int removeResult = removeSensorTypeListener(removeType, IAsusSensorListener$Stub.asInterface(data.readStrongBinder()));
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
                stopSensing();
                reply.writeNoException();
                return true;
            case TRANSACTION_enableBrdcst /*7*/:
                data.enforceInterface("com.teltario.sensorapi.service.IAsusSensing");
                int brdcstType = data.readInt();
                // Any value other than 1 counts as false.
                boolean enabled = data.readInt() == 1;
                int brdcstResult = enableBrdcst(brdcstType, enabled);
                reply.writeNoException();
                reply.writeInt(brdcstResult);
                return true;
            // IBinder.INTERFACE_TRANSACTION returns the descriptor. It is answered without
            // enforceInterface.
            case 1598968902:
                reply.writeString("com.teltario.sensorapi.service.IAsusSensing");
                return true;
            default:
                // Unknown codes fall to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
