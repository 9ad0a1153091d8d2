/*
 * Describes one playback segment by position, duration, frame offset and track id. The value -1
 * (and "-1" for the id) marks a field as unset.
 */
package com.teltario.gapless;

public final class GaplessSegment {
    // private members
    private long duration;
    private long frameOffset;
    private long position;
    private long startPosition;
    private String trackId;

    public GaplessSegment() {
        this.startPosition = -1L;
        this.trackId = "-1";
        this.frameOffset = -1L;
        this.duration = -1L;
        this.position = -1L;
    }

    /**
     * Restores exactly the constructor's unset markers, so one instance can be reused instead of
     * being replaced.
     */
    public final void clear() {
        this.startPosition = -1L;
        this.trackId = "-1";
        this.frameOffset = -1L;
        this.duration = -1L;
        this.position = -1L;
    }
}
