/*
 * Registering this listener makes the dialog create its cancel button; DialogShowListener then
 * replaces that button's click handling.
 */
package com.teltario.rescan;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener
{
  final MediaRescanner rescanner;
  
  DismissClickListener(final MediaRescanner rescanner)
  {
    this.rescanner = rescanner;
  }
  
  @Override
  public final void onClick(DialogInterface dialogInterface, int i)
  {
  }
}
