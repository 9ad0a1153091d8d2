/*
 * Dialog click listener where the stored action code decides what happens, not the clicked button:
 * codes 2, 4 and 5 close the editor activity, code 3 opens the album art picker, and any other
 * code does nothing.
 */
package com.teltario.id3editer;

import android.content.DialogInterface;

final class DialogActionListener implements DialogInterface.OnClickListener
{
    final ID3EditActivity activity;
    final int action;

    DialogActionListener(final ID3EditActivity activity, final int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        // The button index n is never read, so every button of the dialog does the same thing.
        switch (this.action) {
            case 2: {
                this.activity.finish();
                break;
            }
            case 3: {
                this.activity.showAlbumArtPicker();
                break;
            }
            case 4: {
                this.activity.finish();
                break;
            }
            case 5: {
                this.activity.finish();
                break;
            }
            default: {
                break;
            }
        }
    }
}
