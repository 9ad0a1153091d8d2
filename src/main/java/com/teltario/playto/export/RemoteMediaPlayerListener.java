package com.teltario.playto.export;

import android.os.Bundle;
import android.os.IInterface;

/**
 * Callback binder interface receiving an event code and optional Bundle.
 */
public abstract interface RemoteMediaPlayerListener extends IInterface
{
  public abstract Bundle onEvent(int event, Bundle args);
}
