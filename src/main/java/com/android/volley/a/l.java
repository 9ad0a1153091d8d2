/*
 * Interface with one no-argument method, aM, that returns a String.
 */
package com.android.volley.a;

public interface l {

    public String aM();
}
