/*
 * Keeps activity.albumArtChoiceRemove in step with the album-art dialog's radio group.
 * M4aAlbumArtClickListener reads it, opening the image picker when false and searching online when
 * true.
 */
package com.teltario.ideditor;

import com.teltario.music.R;

import android.widget.RadioGroup;

final class M4aFormatRadioListener implements RadioGroup.OnCheckedChangeListener {
    final M4AEditActivity activity;

    M4aFormatRadioListener(M4AEditActivity act) {
        activity = act;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
             
            case R.id.dialog_na_radio1:
                activity.albumArtChoiceRemove = false;
                break;
             
            case R.id.dialog_na_radio2:
                activity.albumArtChoiceRemove = true;
                break;
             
            // Any other id, such as -1 after the group is cleared, falls back to the picker.
            default:
                activity.albumArtChoiceRemove = false;
                break;
        }
    }
}
