/*
 * Tests the sensor client with null passed to it, where both start and isConnected report false.
 * Also tests the host's SensorService reached through a Binder that forwards each transaction to
 * it, so every call goes through the AIDL proxy and Parcel marshalling.
 */
package com.teltario.sensorapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import com.teltario.host.SensorService;
import com.teltario.sensorapi.service.IAsusSensorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sensor client and service binder (the face-down pause is tested with the playback service). */
@RunWith(RobolectricTestRunner.class)
public class SensorClientTest {
    @Test
    public void startFailsWithoutASensorService() {
        // With null passed as the second argument, start is expected to fail and leave the client
        // unconnected.
        AsusSnsService service = new AsusSnsService(RuntimeEnvironment.getApplication(), null);
        assertFalse(service.start());
        assertFalse(service.isConnected());
    }

    /** The phone's service runs in its own process, so the client's calls reach it as transactions. */
    @Test
    public void theServiceAnswersACallFromAnotherProcess() throws Exception {
        final SensorService service = new SensorService();
        // No interface is attached to this Binder, so asInterface finds nothing local and returns
        // a proxy. That proxy marshals each call into Parcels, which onTransact passes to the
        // service.
        Binder otherProcess = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
        IAsusSensorService client = IAsusSensorService.Stub.asInterface(otherProcess);
        // The client's own version answers 0 and the older 0.9.0 answers 1.
        assertEquals(0, client.isValidVersion(SensorService.CLIENT_VERSION));
        assertEquals(1, client.isValidVersion("0.9.0"));
        // createSensing with a null argument should still return a non-null result across the
        // transaction.
        assertNotNull(client.createSensing(null));
    }
}
