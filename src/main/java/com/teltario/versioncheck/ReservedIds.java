/*
 * Declares a final class with no fields or methods.
 */
package com.teltario.versioncheck;

public final class ReservedIds {
}
