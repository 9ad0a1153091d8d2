/*
 * Holds one ContextWrapper in a package-visible field, set once at construction.
 */
package com.teltario.music.util;

import android.content.ContextWrapper;

public final class ContextWrapperHolder {
  ContextWrapper wrapper;

  ContextWrapperHolder(ContextWrapper contextWrapper) {
    wrapper = contextWrapper;
  }
}
