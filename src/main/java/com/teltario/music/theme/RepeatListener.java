package com.teltario.music.theme;

/**
 * durationMillis is measured with SystemClock.elapsedRealtime, so wall-clock changes do not affect
 * it.
 */
public interface RepeatListener
{
    /**
     * Called repeatedly while the button is held down, and once more when
     * it is released.
     * 
     * @param durationMillis
     *            time since the long press started, in milliseconds
     * @param repeatCount
     *            number of previous calls, starting with 0; -1 when the
     *            button is released
     */
    void onRepeat(long durationMillis, int repeatCount);
}
