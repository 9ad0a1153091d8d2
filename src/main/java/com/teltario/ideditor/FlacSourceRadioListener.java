/*
 * Keeps activity.artChangeFlag in step with the lyrics-source radio group.
 * FlacFileSelectClickListener reads it, choosing a file when false and searching online when true.
 */
package com.teltario.ideditor;

import android.widget.RadioGroup;

import com.teltario.music.R;

final class FlacSourceRadioListener implements RadioGroup.OnCheckedChangeListener {
    final FlacEditActivity activity;

    FlacSourceRadioListener(FlacEditActivity act) {
        activity = act;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Resource ids of the two radio buttons in the lyrics source dialog
        switch (checkedId) {
             
            case R.id.flac_lyrics_from_file:
                activity.artChangeFlag = false;
                break;
             
            case R.id.flac_lyrics_search:
                activity.artChangeFlag = true;
                break;
             
            // Any other id, such as -1 after the group is cleared, falls back to choosing a file.
            default:
                activity.artChangeFlag = false;
                break;
        }
    }
}
