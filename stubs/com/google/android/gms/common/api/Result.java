package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' common.api Result (not served as a jar): an outcome that
 * carries a Status.
 */
public interface Result {
    Status getStatus();
}
