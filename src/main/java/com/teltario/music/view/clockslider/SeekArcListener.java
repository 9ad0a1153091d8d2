package com.teltario.music.view.clockslider;

/**
 * Told when the arc's progress changes (by touch or by setProgress) and when a touch starts.
 */
public interface SeekArcListener {
    void onSeekProgress(int progress);

    void onSeekStart();
}
