/*
 * Hooks the progress dialog's cancel button once the dialog is shown, since the button exists only
 * by then, routing its clicks to CancelButtonListener.
 */
package com.teltario.rescan;

import android.content.DialogInterface;
import android.widget.Button;

final class DialogShowListener implements DialogInterface.OnShowListener
{
  final MediaRescanner rescanner;
  
  DialogShowListener(final MediaRescanner rescanner)
  {
    this.rescanner = rescanner;
  }
  
  @Override
  public final void onShow(final DialogInterface dialog)
  {
    // override default behavior
    final Button b = rescanner.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    if (b != null)
    {
      b.setOnClickListener(new CancelButtonListener(this));
    }
  }
}
