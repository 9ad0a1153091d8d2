/*
 * Carries only an error message; its constructor is package-private.
 */
package com.teltario.sensorapi;

public class AsusSnsError {
    String mMessage;
    AsusSnsError(String msg) {
        mMessage = msg;
    }
    public String getMessage() { return mMessage; }
}
