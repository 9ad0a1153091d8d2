/*
 * Dialog click listener bound to the editor activity; its onClick takes no action for any button
 * index it receives.
 */
package com.teltario.id3editer;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener
{
    final ID3EditActivity activity;
    
    DismissClickListener(final ID3EditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
    }
}
