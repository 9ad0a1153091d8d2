/*
 * Maps seek-bar changes onto the host's playback position. While the thumb is held, seeking is
 * true, so user changes only update the time label and store seekTarget, and the seek is sent when
 * the touch ends. User changes made without a touch seek at once. A seekTarget of -1 means no seek
 * is pending.
 */
package com.teltario.music.ui.fragments;

import android.widget.SeekBar;

import com.teltario.music.util.MusicStringUtils;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final PlaybackFragment host;

    SeekBarListener(PlaybackFragment host) {
        this.host = host;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
        if(fromuser && this.host.service != null) {
            // The seek bar runs from 0 to 1000
            this.host.seekTarget = this.host.duration * progress / 1000L;
            // For example, a duration of 240000 ms at progress 250 sets seekTarget to 60000, and
            // the label is formatted from 60 seconds.
            this.host.currentTimeView.setText(MusicStringUtils.formatElapsedTime(this.host.host,
                this.host.seekTarget / 1000L));
            if (!this.host.seeking) {
                try {
                    this.host.service.seek(this.host.seekTarget);
                } catch (Exception e) {}
                this.host.updateProgress();
                this.host.seekTarget = -1L;
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        this.host.scheduleProgress(0L);
        this.host.seeking = true;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
         try {
            if (this.host.seekTarget != -1L) {
                this.host.service.seek(this.host.seekTarget);
            }
        } catch (Exception e) {}
        this.host.seekTarget = -1L;
        this.host.seeking = false;
    }
}
