package com.teltario.host;

import android.os.RemoteException;

import com.teltario.sensorapi.item.AsusSnsTerminalItem;
import com.teltario.sensorapi.service.IAsusSensing;
import com.teltario.sensorapi.service.IAsusSensingCallback;
import com.teltario.sensorapi.service.IAsusSensingStatusListener;
import com.teltario.sensorapi.service.IAsusSensorListener;
import com.teltario.sensorapi.service.IAsusSensorService;
import com.teltario.sensorapi.service.item.AsusItem;
import com.teltario.sensorapi.service.option.AsusOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's sensor service (bound by the action
 * com.teltario.sensorapi.service.IAsusSensorService), which a phone ships and the app only binds.
 * It accepts the client's version 1.0.0, starts sensing at once, and keeps the terminal-context
 * (type 6) listeners of each sensing while that type is enabled. Where a phone's sensor would
 * report the face of the phone, a caller tells it through {@link #reportFace(int)}.
 */
public class SensorService extends IAsusSensorService.Stub {
    /** The version of the client library this service serves. */
    public static final String CLIENT_VERSION = "1.0.0";
    static final int TERMINAL_CONTEXT = 6;

    private final List<Sensing> sensings = new ArrayList<>();

    @Override
    public int isValidVersion(String jarVersion) {
        return CLIENT_VERSION.equals(jarVersion) ? 0 : 1;
    }

    @Override
    public synchronized IAsusSensing createSensing(IAsusSensingStatusListener listener) {
        Sensing sensing = new Sensing();
        sensings.add(sensing);
        return sensing;
    }

    @Override
    public synchronized void releaseSensing(IAsusSensing sensing) {
        sensings.remove(sensing);
    }

    /** Only the terminal context is sensed here: 0 for it, -1 for any other type. */
    @Override
    public int chkSensorCapability(int sensorType) {
        return sensorType == TERMINAL_CONTEXT ? 0 : -1;
    }

    @Override
    public String hasSensorHub() {
        return "false";
    }

    @Override
    public synchronized void shutdown() {
        sensings.clear();
    }

    /**
     * Reports the phone's face (AsusSnsTerminalItem.FACE_DOWN, FACE_UNKNOWN or FACE_UP) to every
     * started sensing with the terminal context enabled. Returns how many listeners it reached.
     */
    public synchronized int reportFace(int face) throws RemoteException {
        AsusItem item = new AsusItem();
        item.setContextType(TERMINAL_CONTEXT);
        item.mTerminalContextItem = new AsusSnsTerminalItem(face, AsusSnsTerminalItem.ORIENTATION_UNKNOWN);
        int reached = 0;
        for (Sensing sensing : sensings) {
            if (sensing.started && sensing.terminalEnabled) {
                for (IAsusSensorListener listener : new ArrayList<>(sensing.terminalListeners)) {
                    listener.onReceive(item);
                    reached++;
                }
            }
        }
        return reached;
    }

    /** One client's sensing session. */
    static class Sensing extends IAsusSensing.Stub {
        final List<IAsusSensorListener> terminalListeners = new ArrayList<>();
        boolean started;
        boolean terminalEnabled;

        @Override
        public int startSensing(IAsusSensingCallback callback) throws RemoteException {
            started = true;
            if (callback != null) {
                callback.onSuccess();
            }
            return 0;
        }

        @Override
        public void stopSensing() {
            started = false;
        }

        @Override
        public int addSensorTypeListener(int sensorType, IAsusSensorListener listener) {
            if (sensorType != TERMINAL_CONTEXT) {
                return -1;
            }
            if (!terminalListeners.contains(listener)) {
                terminalListeners.add(listener);
            }
            return 0;
        }

        @Override
        public int removeSensorTypeListener(int sensorType, IAsusSensorListener listener) {
            return terminalListeners.remove(listener) ? 0 : -1;
        }

        @Override
        public int enableSensing(int sensorType, AsusOption option) {
            if (sensorType != TERMINAL_CONTEXT) {
                return -1;
            }
            terminalEnabled = true;
            return 0;
        }

        @Override
        public int disableSensing(int sensorType) {
            if (sensorType == TERMINAL_CONTEXT) {
                terminalEnabled = false;
            }
            return 0;
        }

        @Override
        public int enableBrdcst(int sensorType, boolean enabled) {
            return 0;
        }
    }
}
