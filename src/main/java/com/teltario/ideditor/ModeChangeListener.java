/*
 * Keeps the activity's albumArtChoiceMade flag in step with the radio group. Only the search
 * button sets it true. The choose button and any other id set it false, and
 * PickOrSaveClickListener reads the flag on the next dialog click.
 */
package com.teltario.ideditor;

import com.teltario.music.R;

import android.widget.RadioGroup;

final class ModeChangeListener implements RadioGroup.OnCheckedChangeListener {
    final M4AEditActivity activity;

    ModeChangeListener(M4AEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int id) {
        switch (id) {
            case R.id.choose:
                this.activity.albumArtChoiceMade = false;
                return;
            case R.id.search:
                this.activity.albumArtChoiceMade = true;
                return;
            default:
                this.activity.albumArtChoiceMade = false;
                return;
        }
    }
}
