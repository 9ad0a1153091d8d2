/*
 * Radio group listener that keeps the activity's albumArtChoiceFromGallery flag in step with the
 * checked button, which FirstTimeClickListener reads when its dialog is confirmed.
 */
package com.teltario.id3editer;

import com.teltario.music.R;

import android.widget.RadioGroup;

final class SearchModeListener implements RadioGroup.OnCheckedChangeListener
{
    final ID3EditActivity activity;
    
    SearchModeListener(final ID3EditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onCheckedChanged(final RadioGroup radioGroup, final int n) {
        // Only radio_albumSearch sets the flag true; radio_albumErase and any other id, including
        // -1 when the check is cleared, set it false.
        switch (n) {
            default: {
                this.activity.albumArtChoiceFromGallery = false;
                break;
            }
            case R.id.radio_albumErase: {
                this.activity.albumArtChoiceFromGallery = false;
                break;
            }
            case R.id.radio_albumSearch: {
                this.activity.albumArtChoiceFromGallery = true;
                break;
            }
        }
    }
}
