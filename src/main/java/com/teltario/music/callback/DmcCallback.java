/*
 * Abstract type with one method, isAvailable, for subclasses to implement.
 */
package com.teltario.music.callback;

public abstract class DmcCallback {
    public abstract boolean isAvailable();
}
