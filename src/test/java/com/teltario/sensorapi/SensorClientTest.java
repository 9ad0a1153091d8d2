package com.teltario.sensorapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.teltario.host.SensorService;
import com.teltario.music.host.Host;
import com.teltario.sensorapi.item.AsusSnsItem;
import com.teltario.sensorapi.item.AsusSnsTerminalItem;
import com.teltario.sensorapi.option.AsusSnsTerminalOption;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sensor client against the phone's sensor service, as the playback service uses it. */
@RunWith(RobolectricTestRunner.class)
public class SensorClientTest {
    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    private final List<AsusSnsItem> received = new ArrayList<>();

    /** Connects, checks the version, starts sensing and on success listens to the terminal context. */
    private AsusSnsService connect() {
        Context context = RuntimeEnvironment.getApplication();
        AsusSnsService service = new AsusSnsService(context, new AsusSnsService.CallBack() {
            @Override
            public void onServiceDisconnected() {
            }

            @Override
            public void onServiceStatus(int status) {
            }

            @Override
            public void serviceConnected(AsusSnsService connected) {
                assertEquals(0, connected.isValidVersion());
                final AsusSnsSensing sensing = connected.createSensing(null);
                sensing.startSensing(new AsusSensingCallback() {
                    @Override
                    public void onError(AsusSnsError error) {
                    }

                    @Override
                    public void onSuccess() {
                        sensing.addSensorTypeListener(AsusSnsType.TERMINAL_CONTEXT, received::add);
                        sensing.enableSensing(AsusSnsType.TERMINAL_CONTEXT, new AsusSnsTerminalOption());
                    }
                });
            }
        });
        return service;
    }

    @Test
    public void faceDownItemReachesTheTypeListener() throws Exception {
        Host.start(music.getRoot());
        AsusSnsService service = connect();
        assertTrue(service.start());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isConnected());

        SensorService sensors = Host.sensorService;
        assertEquals(1, sensors.reportFace(AsusSnsTerminalItem.FACE_DOWN));
        sensors.reportFace(AsusSnsTerminalItem.FACE_UP);
        assertEquals(2, received.size());
        assertEquals(AsusSnsTerminalItem.FACE_DOWN, ((AsusSnsTerminalItem) received.get(0)).getFace());
        assertEquals(AsusSnsTerminalItem.FACE_UP, ((AsusSnsTerminalItem) received.get(1)).getFace());
    }

    @Test
    public void startFailsWithoutASensorService() {
        AsusSnsService service = connect();
        assertFalse(service.start());
        assertFalse(service.isConnected());
    }
}
