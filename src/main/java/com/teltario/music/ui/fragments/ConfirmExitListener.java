/*
 * Positive-button handler of the exit confirmation dialog that clears the pick selection and
 * finishes the held activity as cancelled.
 */
package com.teltario.music.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;

final class ConfirmExitListener implements DialogInterface.OnClickListener {
  final Activity activity;

  ConfirmExitListener(Activity activity1) {
    activity = activity1;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {
    BaseFragment.cancelAndFinish(activity);
  }
}
