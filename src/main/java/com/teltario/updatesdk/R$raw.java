/*
 * Holds one int constant, assigned once in its static initializer.
 */
package com.teltario.updatesdk;

public final class R$raw {
    public static final int ud_sdk_container_binary;

    static {
        ud_sdk_container_binary = 2131099650;
    }
}
