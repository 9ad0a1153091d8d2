package com.teltario.music.view.clockslider;

/**
 * Told when the user starts to turn a SeekArc, and of each progress it shows.
 */
public interface SeekArcListener {

    void onSeekProgress(int progress);

    void onSeekStart();
}
