package com.google.android.gms.wearable;

/** Stand-in for Google Play services' wearable message: the path a watch sent it to. */
public interface MessageEvent {
    String getPath();
}
