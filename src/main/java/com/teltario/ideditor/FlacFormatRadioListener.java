/*
 * Keeps activity.radioDirty in step with the album-art dialog's radio group.
 * FlacAlbumArtClickListener later reads it, picking a local image when false and searching online
 * when true.
 */
package com.teltario.ideditor;

import com.teltario.music.R;

import android.widget.RadioGroup;

final class FlacFormatRadioListener implements RadioGroup.OnCheckedChangeListener {
    final FlacEditActivity activity;

    FlacFormatRadioListener(FlacEditActivity act) {
        activity = act;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
             
            case R.id.dialog_na_radio1:
                activity.radioDirty = false;
                break;
             
            case R.id.dialog_na_radio2:
                activity.radioDirty = true;
                break;
             
            // Any other id, such as -1 after the group is cleared, falls back to the picker.
            default:
                activity.radioDirty = false;
                break;
        }
    }
}
