package com.teltario.sensorapi;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sensor client on a phone without the sensor service (the face-down pause is tested with the playback service). */
@RunWith(RobolectricTestRunner.class)
public class SensorClientTest {
    @Test
    public void startFailsWithoutASensorService() {
        AsusSnsService service = new AsusSnsService(RuntimeEnvironment.getApplication(), null);
        assertFalse(service.start());
        assertFalse(service.isConnected());
    }
}
