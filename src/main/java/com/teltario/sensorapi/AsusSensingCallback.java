/*
 * Client callback that reports whether starting sensing succeeded or failed.
 */
package com.teltario.sensorapi;

public interface AsusSensingCallback {
    void onError(AsusSnsError error);
    void onSuccess();
}
