/*
 * Client-side wrapper over a remote IAsusSensing binder: integer sensor types 1 to 7 become calls
 * on that interface, and incoming items are relayed to per-type client listeners. Each type has
 * one client listener field and one binder stub. addSensorTypeListener stores the client listener
 * and registers the matching stub with the service, and that stub forwards only items whose
 * context type matches. Type 6 differs: addSensorTypeListener only stores it and enableSensing
 * registers its stub, so for type 6 the listener must be added before enableSensing.
 * RemoteExceptions are printed and swallowed, so most methods return 0 even when the remote call
 * failed.
 */
package com.teltario.sensorapi;

import android.os.IBinder;
import android.os.RemoteException;

import com.teltario.sensorapi.option.AsusSnsEarTouchOption;
import com.teltario.sensorapi.option.AsusSnsFlickOption;
import com.teltario.sensorapi.option.AsusSnsInstActivityOption;
import com.teltario.sensorapi.option.AsusSnsOption;
import com.teltario.sensorapi.option.AsusSnsPedometerOption;
import com.teltario.sensorapi.option.AsusSnsShakingOption;
import com.teltario.sensorapi.option.AsusSnsTappingOption;
import com.teltario.sensorapi.option.AsusSnsTerminalOption;
import com.teltario.sensorapi.service.AsusSensorError;
import com.teltario.sensorapi.service.IAsusSensing;
import com.teltario.sensorapi.service.IAsusSensingCallback;
import com.teltario.sensorapi.service.IAsusSensingStatusListener;
import com.teltario.sensorapi.service.IAsusSensorListener;
import com.teltario.sensorapi.service.item.AsusItem;
import com.teltario.sensorapi.service.option.AsusOption;
import com.teltario.sensorapi.utility.MyLog;

public class AsusSnsSensing
{
  private static final String TAG = "AsusSnsSensing";
  /**
   * The remote service that every operation goes through; set once in the constructor.
   */
  IAsusSensing mAsusSensing;
  IAsusSensingStatusListener mAsusSensingListener;
  
  /**
   * Each type holds at most one client listener, so adding another one for the same type replaces
   * the previous listener.
   */
  AsusSnsTypeListener mShakingListener;
  AsusSnsTypeListener mTappingListener;
  AsusSnsTypeListener mFlickListener;
  AsusSnsTypeListener mInstActivityListener;
  AsusSnsTypeListener mEarTouchListener;
  AsusSnsTypeListener mPedometerListener;
  AsusSnsTypeListener mTerminalContextListener;
  
  /**
   * Set by startSensing; while it is null, start results from the service are logged and dropped.
   */
  AsusSensingCallback mSensingCb = null;
  /**
   * Passed to the service by startSensing. It converts the service's AsusSensorError into an
   * AsusSnsError that keeps only the message.
   */
  IAsusSensingCallback mAsusSensingCallback = new IAsusSensingCallback.Stub() {
    @Override
    public void onError(AsusSensorError err) throws RemoteException {
        MyLog.d(TAG, "Context Sensing Daemon Start fail");
        if(mSensingCb != null) {
            AsusSnsError error = new AsusSnsError(err.getMessage());
            mSensingCb.onError(error);
        } 
    }
    
    @Override
    public void onSuccess() throws RemoteException {
        MyLog.d(TAG, "Context Sensing Daemon Started");
        if(mSensingCb != null) {
            mSensingCb.onSuccess();
        }
    }
    
    @Override
    public IBinder asBinder() {
        return this;
    }
  };
  
  public AsusSnsSensing(IAsusSensing iSensing, IAsusSensingStatusListener iSensingListener)
  {
    // Calls iSensing.asBinder(), so a null iSensing throws a NullPointerException here.
    MyLog.d(TAG, "AsusSnsSensing(iSensing)="+(iSensing.asBinder()));
    mAsusSensing = iSensing;
    mAsusSensingListener = iSensingListener;
  }
  
  /**
   * Returns -1 for a type outside 1 to 7 without storing anything; otherwise it returns 0, even if
   * the remote registration threw. The same stub object is registered for a type on every call,
   * and the stub reads the client field when an item arrives, so calling again for a type just
   * redirects forwarding to the new listener.
   */
  public int addSensorTypeListener(int type, AsusSnsTypeListener listener)
  {
    MyLog.d(TAG, "addSensorTypeListener="+type);
    if (type == 1)
    {
      mShakingListener = listener;
      try
      {
        mAsusSensing.addSensorTypeListener(type, mAsusShakingListener);
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
    }
    else if (type == 2)
    {
      mTappingListener = listener;
      try
      {
        mAsusSensing.addSensorTypeListener(type, mAsusTappingListener);
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
    }
    else if (type == 3)
    {
      mFlickListener = listener;
      try
      {
        mAsusSensing.addSensorTypeListener(type, mAsusFlickListener);
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
    }
    else if (type == 4)
    {
      mInstActivityListener = listener;
      try
      {
        mAsusSensing.addSensorTypeListener(type, mAsusInstActivityListener);
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
    }
    else if (type == 5)
    {
      mEarTouchListener = listener;
      try
      {
        mAsusSensing.addSensorTypeListener(type, mAsusEarTouchListener);
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
    }
    else if (type == 6)
    {
      // terminal context listener is registered in enableSensing
      mTerminalContextListener = listener;
    }
    else if (type == 7)
    {
      mPedometerListener = listener;
      try
      {
        mAsusSensing.addSensorTypeListener(type, mAsusPedometerListener);
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
    }
    else
    {
      MyLog.e(TAG, "addSensorTypeListener unknow type="+type);
      return -1;
    }
    return 0;
  }
  
  /**
   * Checks that the type is in 1 to 7 and then asks the service to disable it. Registered stubs
   * and stored client listeners are left as they are, and 0 is returned even if the remote call
   * threw.
   */
  public int disableSensing(int type)
  {
    int ret = 0;
    MyLog.d(TAG, "disableSensing="+type);
    
    if ((type != 1)
        && (type != 3)
        && (type != 4)
        && (type != 2)
        && (type != 5)
        && (type != 6)
        && (type != 7))
    {
      MyLog.d(TAG, "disableSensing unkown type= "+type);
      return -1;
    }

    try
    {
      mAsusSensing.disableSensing(type);
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
    return ret;
  }
  
  /**
   * Unlike the other methods, the type is passed through without a range check. Returns the
   * service's result, or 0 if the call threw.
   */
  public int enableBrdcst(int type, boolean enable)
  {
    int ret = 0;
    try
    {
      MyLog.d(TAG, "enableBrdcst="+enable);
      ret = mAsusSensing.enableBrdcst(type, enable);
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
    return ret;
  }
  
  /**
   * Each stub forwards only items whose context type equals its own type and hands over that
   * type's item field. For example, the type-1 stub passes item.mShakingItem to mShakingListener,
   * and an item of any other type is ignored.
   */
  IAsusSensorListener mAsusTerminalContextListener = new IAsusSensorListener.Stub() {
    @Override
    public void onReceive(AsusItem item) throws RemoteException {
        if(item.getContextType() == 6)
            mTerminalContextListener.onSensorReceive(item.mTerminalContextItem);
    }
  };
  
  IAsusSensorListener mAsusShakingListener = new IAsusSensorListener.Stub() {
    @Override
    public void onReceive(AsusItem item) throws RemoteException {
        if(item.getContextType() == 1)
            mShakingListener.onSensorReceive(item.mShakingItem);
    }
  };
  
  IAsusSensorListener mAsusTappingListener = new IAsusSensorListener.Stub() {
    @Override
    public void onReceive(AsusItem item) throws RemoteException {
      if(item.getContextType() == 2)
          mTappingListener.onSensorReceive(item.mTappingItem);
    }
  };
  
  IAsusSensorListener mAsusPedometerListener = new IAsusSensorListener.Stub() {
    @Override
    public void onReceive(AsusItem item) throws RemoteException {
        if(item.getContextType() == 7)
            mPedometerListener.onSensorReceive(item.mPedometerItem);
    }
  };
  
  IAsusSensorListener mAsusFlickListener = new IAsusSensorListener.Stub() {
    @Override
    public void onReceive(AsusItem item) throws RemoteException {
      if(item.getContextType() == 3)
          mFlickListener.onSensorReceive(item.mFlickItem);
    }
  };
  
  IAsusSensorListener mAsusInstActivityListener = new IAsusSensorListener.Stub() {
    @Override
    public void onReceive(AsusItem item) throws RemoteException {
      if(item.getContextType() == 4)
          mInstActivityListener.onSensorReceive(item.mInstActivityItem);
    }
  };
  
  IAsusSensorListener mAsusEarTouchListener = new IAsusSensorListener.Stub() {
    @Override
    public void onReceive(AsusItem item) throws RemoteException {
      if(item.getContextType() == 5)
          mEarTouchListener.onSensorReceive(item.mEarTouchItem);
    }
  };
  
  /**
   * Builds an AsusOption tagged with the type. The caller's option is attached only when it is an
   * instance of the class for that type. For example, type 3 with an AsusSnsFlickOption sets
   * mFlickOption, while type 3 with a tapping option is logged and sent with no specific option.
   * Returns -1 for an unknown type before contacting the service, and -3 if registering the type-6
   * stub failed. Otherwise it returns the service's result, or 0 when the enable call threw.
   */
  public int enableSensing(int type, AsusSnsOption option)
  {
    MyLog.d(TAG, "enableSensing="+type);
    // A fresh option object is built on each call, so no settings carry over from an earlier
    // enable.
    AsusOption asusOption = new AsusOption();
    
    int ret = 0;
    
    if (type == 1)
    {
        asusOption.setOptionType(1);
        
        if(option != null) {
            if(option instanceof AsusSnsShakingOption) {
                asusOption.mShakingOption = (AsusSnsShakingOption)option;
            } else {
                MyLog.e(TAG, "enableSensing: option type != "+type+", send null option!!");
            }
        }
    }
    else if (type == 2)
    {
        asusOption.setOptionType(2);
        if(option != null) {
            if(option instanceof AsusSnsTappingOption) {
                asusOption.mTappingOption = (AsusSnsTappingOption)option;
            } else {
                MyLog.e(TAG, "enableSensing: option type != "+type+", send null option!!");
            }
        }
    }
    else if (type == 3)
    {
        asusOption.setOptionType(3);

        if(option != null) {
            if(option instanceof AsusSnsFlickOption) {
                asusOption.mFlickOption = (AsusSnsFlickOption)option;
            } else {
                MyLog.e(TAG, "enableSensing: option type != "+type+", send null option!!");
            }
        }
    }
    else if (type == 4)
    {
        asusOption.setOptionType(4);
        
        if(option != null) {
            if(option instanceof AsusSnsInstActivityOption) {
                asusOption.mInstActivityOption = (AsusSnsInstActivityOption)option;
            } else {
                MyLog.e(TAG, "enableSensing: option type != "+type+", send null option!!");
            }
        }
    }
    else if (type == 5)
    {
        asusOption.setOptionType(5);
        
        if(option != null) {
            if(option instanceof AsusSnsEarTouchOption) {
                asusOption.mEarTouchOption = (AsusSnsEarTouchOption)option;
            } else {
                MyLog.e(TAG, "enableSensing: option type != "+type+", send null option!!");
            }
        }
    }
    else if (type == 6)
    {
        asusOption.setOptionType(6);
        
        if(option != null) {
            if(option instanceof AsusSnsTerminalOption) {
                asusOption.mTerminalOption = (AsusSnsTerminalOption)option;
            } else {
                MyLog.e(TAG, "enableSensing: option type != "+type+", send null option!!");
            }
        }
        
        // The type-6 stub is registered only if a client listener was stored earlier through
        // addSensorTypeListener(6, ...); without one, sensing is still enabled but nothing is
        // attached. Each enableSensing(6) call registers the stub again.
        if(mTerminalContextListener != null)
        {
            try
            {
                mAsusSensing.addSensorTypeListener(type, mAsusTerminalContextListener);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
                // Returns before enableSensing is sent, so a failed registration leaves type 6 not
                // enabled.
                return -3;
            }
        }
    }
    else if (type == 7)
    {
        asusOption.setOptionType(7);
        
        if(option != null) {
            if(option instanceof AsusSnsPedometerOption) {
                asusOption.mPedometerOption = (AsusSnsPedometerOption)option;
            } else {
                MyLog.e(TAG, "enableSensing: option type != "+type+", send null option!!");
            }
        }
    }
    else
    {
        MyLog.e(TAG, "enableSensing: unknown type=  " + type);
        return -1;
    }
    
    try
    {
        ret = mAsusSensing.enableSensing(type, asusOption);
    }
    catch (RemoteException e)
    {
        e.printStackTrace();
    }
    
    MyLog.d(TAG, "enableSensing: ret=  " + ret);
    return ret;
  }
  
  /**
   * Only logs the service binder. Stopping sensing and removing listeners go through stopSensing
   * and removeSensorTypeListener.
   */
  public void releasingSensing()
  {
    MyLog.d(TAG, "releasingSensing(iSensing)=" + (mAsusSensing.asBinder()));
  }
  
  /**
   * Unregisters only when the given listener is the same object (compared by ==) as the one stored
   * for that type. A different listener changes nothing and still returns 0. After a match, the
   * client field is cleared even if the remote removal threw. Unknown types return -1.
   */
  public int removeSensorTypeListener(int type, AsusSnsTypeListener listener)
  {
    MyLog.d(TAG, "removeSensorTypeListener=" + type);
    
    if (type == 1)
    {
      if (mShakingListener == listener)
      {
        try
        {
          mAsusSensing.removeSensorTypeListener(type, mAsusShakingListener);
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
        }
        mShakingListener = null;
      }
    }
    else if (type == 2)
    {
      if (mTappingListener == listener)
      {
        try
        {
          mAsusSensing.removeSensorTypeListener(type, mAsusTappingListener);
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
        }
        mTappingListener = null;
      }
    }
    else if (type == 3)
    {
      if (mFlickListener == listener)
      {
        try
        {
          mAsusSensing.removeSensorTypeListener(type, mAsusFlickListener);
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
        }
        mFlickListener = null;
      }
    }
    else if (type == 4)
    {
      if (mInstActivityListener == listener)
      {
        try
        {
          mAsusSensing.removeSensorTypeListener(type, mAsusInstActivityListener);
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
        }
        mInstActivityListener = null;
      }
    }
    else if (type == 5)
    {
      if (mEarTouchListener == listener)
      {
        try {
            mAsusSensing.removeSensorTypeListener(type, mAsusEarTouchListener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        mEarTouchListener = null;
      }
    }
    else if (type == 6)
    {
      if (mTerminalContextListener == listener) 
      {
        try {
            mAsusSensing.removeSensorTypeListener(type, mAsusTerminalContextListener);
        } catch (RemoteException e)
        {
          e.printStackTrace();
        }
        mTerminalContextListener = null;
      }
    }
    else if (type == 7)
    {
      if (mPedometerListener == listener)
      {
        try
        {
          mAsusSensing.removeSensorTypeListener(type, mAsusPedometerListener);
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
        }
        mPedometerListener = null;
      }
    }
    else
    {
      return -1;
    }
    return 0;
  }
  
  /**
   * Stores cb before the remote call so the callback stub can reach it. The start outcome arrives
   * through onSuccess or onError on cb, not through the return value, which is always 0. A second
   * call replaces the earlier callback.
   */
  public int startSensing(AsusSensingCallback cb)
  {
    int ret = 0;
    mSensingCb = cb;
    try
    {
      MyLog.d(TAG, "Context Sensing Daemon Starting=" + (mAsusSensing.asBinder()));
      mAsusSensing.startSensing(mAsusSensingCallback);
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
    return ret;
  }
  
  public void stopSensing()
  {
    // Sends only the stop request. mSensingCb and all listener registrations are left in place.
    if (mAsusSensing != null) {
      try
      {
        mAsusSensing.stopSensing();
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
    }
  }
}
