/*
 * Radio group listener that keeps the activity's albumArtChoiceFromFile flag in step with the
 * checked button, which FilePickClickListener reads later.
 */
package com.teltario.id3editer;

import com.teltario.music.R;

import android.widget.RadioGroup;

final class FileSourceListener implements RadioGroup.OnCheckedChangeListener
{
    final ID3EditActivity activity;
    
    FileSourceListener(final ID3EditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onCheckedChanged(final RadioGroup radioGroup, final int n) {
        // Only radio_DRadio sets the flag true; radio_Local and any other id, including -1 when
        // the check is cleared, set it false.
        switch (n) {
            default: {
                this.activity.albumArtChoiceFromFile = false;
                break;
            }
            case R.id.radio_Local: {
                this.activity.albumArtChoiceFromFile = false;
                break;
            }
            case R.id.radio_DRadio: {
                this.activity.albumArtChoiceFromFile = true;
                break;
            }
        }
    }
}
