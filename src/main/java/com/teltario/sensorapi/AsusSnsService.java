/*
 * Binds to a remote sensor service found by resolving an intent whose action is the service
 * interface's name, then forwards each call through the IPC proxy kept in mSensorService. The
 * ServiceConnection callbacks set and clear the proxy, and shutdown clears it too; each public
 * method checks it for null first and returns a fallback value when it is missing. Calls need this
 * order: start, then wait for the CallBack's serviceConnected, then isValidVersion. createSensing
 * and releaseSensing do nothing until that check has returned 0. Remote failures are rethrown
 * unchecked as RuntimeException.
 */
package com.teltario.sensorapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.teltario.sensorapi.service.IAsusSensing;
import com.teltario.sensorapi.service.IAsusSensingStatusListener;
import com.teltario.sensorapi.service.IAsusSensorService;
import com.teltario.sensorapi.service.IAsusSensorServiceCallback;
import com.teltario.sensorapi.utility.MyLog;

public class AsusSnsService {

    /**
     * The connection callbacks call serviceConnected after the proxy is stored and
     * onServiceDisconnected before it is cleared, so isConnected still reports true inside either
     * callback.
     */
    public interface CallBack {
        void onServiceDisconnected();
        void onServiceStatus(int status);
        void serviceConnected(AsusSnsService service);
    }
    private static final String SERVICE_TAG = "AsusSnsService";
    /**
     * Sent to the service by isValidVersion; the service's answer to this string decides
     * mIsValidVersion.
     */
    private static final String mJarVersion = "1.0.0";
    private Handler mHandler;
    /**
     * Guards only shutdown, so two concurrent shutdown calls cannot interleave the remote
     * shutdown, the unbind and the clearing of the proxy.
     */
    private final Object mLock = new Object();
    // sensor hub service
    volatile IAsusSensorService mSensorService; // local IPC proxy
    // service connection
    private ServiceConnection mConnection;
    private final Context mContext;

    CallBack mCallerCallback;
    AsusSnsSensing mSensing = null;
    /**
     * Becomes true only when isValidVersion gets 0 from the service; while it is false,
     * createSensing and releaseSensing only log an error.
     */
    boolean mIsValidVersion = false;

    // IAsusSensorService callback
    private final IAsusSensorServiceCallback mCallback = new IAsusSensorServiceCallback.Stub() {
        @Override
        public void valueChanged(int value) {
        }
    };

    // constructor
    public AsusSnsService(Context context, AsusSnsService.CallBack callback) {
        if (context == null) {
            throw new NullPointerException("context must not be null");
        }
        mHandler = new Handler();
        mContext = context;
        mCallerCallback = callback;
        mConnection = new ServiceConnection() {
            @Override
            public synchronized  void onServiceConnected(ComponentName component, IBinder service) {
                // Stored before the caller is notified, so methods called from within
                // serviceConnected already see a live proxy.
                mSensorService = IAsusSensorService.Stub.asInterface(service);
                if(mCallerCallback != null){
                    mCallerCallback.serviceConnected(AsusSnsService.this);
                }
                MyLog.i(SERVICE_TAG, "Service onServiceConnected");
            }

            @Override
            public void onServiceDisconnected(ComponentName component) {
                if(mCallerCallback != null){
                    mCallerCallback.onServiceDisconnected();
                }
                mSensorService = null;
                MyLog.i(SERVICE_TAG, "Service onServiceDisconnected");
            }
        };
    }

    // public functions for callers
    public int chkSensorCapability(int type) {
        int ret;
        if (mSensorService == null) {
            // 2 is the answer when there is no connection; isValidVersion returns the same value
            // in that case.
            ret = 2;
        } else {
            try {
                ret = mSensorService.chkSensorCapability(type);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
            MyLog.d(SERVICE_TAG, "chkSensorCapability: type=" + type + ", ret=" + ret);
        }
        return ret;
    }
    
    /**
     * Returns the field mSensing. If the version check has not passed or there is no proxy, it
     * hands back the last sensing created, or null if there was none. Each successful call
     * replaces the field with a new wrapper around the remote sensing and the given listener.
     */
    public AsusSnsSensing createSensing(IAsusSensingStatusListener listener){
        if(this.mIsValidVersion){
            if (mSensorService != null) {
                try {
                    IAsusSensing sensing = mSensorService.createSensing(null);
                    MyLog.d(SERVICE_TAG, "createSensing=" + sensing.asBinder());
                    mSensing = new AsusSnsSensing(sensing, listener );
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                }
            }
        }else{
            MyLog.e(SERVICE_TAG, "createSensing under not valid version");
        }
        return mSensing;
    }
    
    public String hasSensorHub() {
        String ret;
        if (mSensorService == null) {
            MyLog.d(SERVICE_TAG, "hasSensorHub() return ERROR: without Service connection");
            // With no connection the caller gets the string "ERROR" instead of the service's
            // answer.
            ret = "ERROR";
        } else {
            try {
                ret = mSensorService.hasSensorHub();
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
            MyLog.d(SERVICE_TAG, "hasSensorHub(): " + ret);
        }
        return ret;
    }

    public boolean isConnected() {
        // Reflects only whether a proxy is held; a remote process that has died still shows as
        // connected until onServiceDisconnected runs.
        boolean ret = (mSensorService == null) ? false : true;
        MyLog.d(SERVICE_TAG, "isConnected(): " + ret);
        return ret;
    }

    public int isValidVersion() {
        int ret;
        if (mSensorService == null) {
            ret = 2;
        } else {
            try {
                ret = mSensorService.isValidVersion(mJarVersion);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
            MyLog.d(SERVICE_TAG, "isValidVersion(): " + ret);
            // Any nonzero answer resets the flag to false. With no proxy, the branch above is
            // taken and the earlier result is kept.
            mIsValidVersion = (ret == 0);
        }
        return ret;
    }

    public void releaseSensing(AsusSnsSensing sensing) {
        MyLog.e(SERVICE_TAG, "releaseSensing: isValidVesion= "+ mIsValidVersion);
        if(this.mIsValidVersion){
            if (mSensorService != null) {
                try {
                    // The local wrapper is released first, then the service is told to drop the
                    // remote sensing that the wrapper holds.
                    sensing.releasingSensing();
                    mSensorService.releaseSensing(sensing.mAsusSensing);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                }
            }
        }else{
            MyLog.e(SERVICE_TAG, "releaseSensing under not valid version");
        }      
    }

    public void shutdown() {
        MyLog.i(SERVICE_TAG, "shutdown()");
        synchronized (mLock) {
            if (mSensorService != null) {
                try {
                    mSensorService.shutdown();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                }
            }
            try {
                // unbindService throws IllegalArgumentException when nothing is bound, so catching
                // it lets shutdown run twice or before start.
                mContext.unbindService(mConnection);
            } catch (IllegalArgumentException e) { } // ignore error for already unregistered
            // The platform does not call onServiceDisconnected for an explicit unbind, so the
            // proxy is cleared here to make isConnected return false afterwards.
            mSensorService = null;
        }
    }

    public boolean start() {
        MyLog.d(SERVICE_TAG, "start...");
        boolean connected = false;
        Intent intent = new Intent(IAsusSensorService.class.getName());
        // resolveService returns null when no installed service handles this action.
        ResolveInfo info = mContext.getPackageManager().resolveService(intent, 0);
        if (info == null) {
            // No sensor service on this device.
            MyLog.w(SERVICE_TAG, "no sensor service");
            return false;
        }
        String pkName = info.serviceInfo.packageName;
        String svrName = info.serviceInfo.name;
        MyLog.i(SERVICE_TAG, "pkName=" + pkName + ", svrName=" + svrName);
        // Binding uses the resolved package and class as an explicit component rather than the
        // bare action.
        intent.setComponent(new ComponentName(pkName, svrName));
        // True means binding has begun. The proxy arrives later in onServiceConnected, so
        // isConnected is still false when start returns.
        connected = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        if (connected) {
            MyLog.i(SERVICE_TAG, "bindService successful");
        }
        return connected;
    }

}
