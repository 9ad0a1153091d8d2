/*
 * Declares a final class with no fields or methods.
 */
package com.teltario.music;

public final class ScanUtils {
}
