/*
 * Declares a final class with no fields or methods.
 */
package com.teltario.music.theme;

public final class ThemeDefaults {
}
