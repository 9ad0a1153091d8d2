package com.teltario.music.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.teltario.music.MediaPlaybackServiceStub;

/**
 * Publishes the bound service in TrackActions before forwarding, so the wrapped connection already
 * sees it. On disconnect, the wrapped connection runs first, while TrackActions.sService is still
 * set. A null wrapped connection is allowed.
 */
final class ServiceConnectionWrapper implements ServiceConnection {

  ServiceConnection wrappedConnection;

  ServiceConnectionWrapper(ServiceConnection connection) {
    wrappedConnection = connection;
  }

  @Override
  public final void onServiceConnected(ComponentName className, IBinder obj) {
    TrackActions.sService = MediaPlaybackServiceStub.asInterface(obj);

    if (wrappedConnection != null) {
      wrappedConnection.onServiceConnected(className, obj);
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName className) {
    if (wrappedConnection != null) {
      wrappedConnection.onServiceDisconnected(className);
    }
    TrackActions.sService = null;
  }
}
