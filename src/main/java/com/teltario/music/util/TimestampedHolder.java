/*
 * Pairs an object with the wall-clock time in milliseconds at which the holder was created.
 */
package com.teltario.music.util;

final class TimestampedHolder {
  TimestampedHolder(Object obj) {
    this.payload = obj;
    this.time = System.currentTimeMillis();
  }

  Object payload;
  long time;
}
