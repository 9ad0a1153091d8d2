/*
 * Holds the state for gapless playback analysis: a current and a previous GaplessSegment, a map of
 * segments keyed by long, an analyzing flag and a frame count. The frame count is read from the
 * stored gapless selection setting when the analyzer is constructed, so later changes to that
 * setting are not seen by an existing instance. Callers toggle analyzing through setAnalyzing and
 * read it through isAnalyzing. clearPrevious resets only the previous segment.
 */
package com.teltario.gapless;

import android.content.Context;

import com.teltario.music.util.PreferenceStore;

import java.util.HashMap;

public final class GaplessAnalyzer {
    private String TAG;
    private GaplessSegment currentSegment;
    private GaplessSegment previousSegment;
    private HashMap<Long, GaplessSegment> segmentMap;
    /**
     * These state codes are instance fields, not static, so they can only be read through an
     * instance.
     */
    public final int STATE_ANALYZING = 2;
    public final int STATE_IDLE = 0;
    public final int STATE_READY = 1;
    private boolean analyzing;
    private boolean finished;
    private int frameCount;
    private PreferenceStore settings;

    public GaplessAnalyzer(Context con) {
        this.TAG = "GaplessAnalysis";
        this.settings = PreferenceStore.getInstance(con);
        this.currentSegment = new GaplessSegment();
        this.previousSegment = new GaplessSegment();
        this.frameCount = this.settings.getGaplessSelect();
        this.segmentMap = new HashMap<Long, GaplessSegment>();
        this.analyzing = false;
        this.finished = false;
    }

    public final void clearPrevious() {
        // Resets every field of the previous segment to its unset marker. The segment object
        // itself is kept and reused.
        this.previousSegment.clear();
    }

    public final boolean isAnalyzing() {
        return this.analyzing;
    }

    public final void setAnalyzing(boolean val) {
        this.analyzing = val;
    }
}
