/*
 * Handles the repeat button. A click is debounced through the shared
 * MediaPlaybackService.lastClickTime, then TrackActions cycles the repeat mode. The new mode is
 * read back to choose the label and toast, and TrackActions.updateRepeatButton then refreshes the
 * button.
 */
package com.teltario.music.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.music.MediaPlaybackService;
import com.teltario.music.R;

/**
 * Each accepted click advances the repeat mode. Mode 2 shows the repeat-all label and toast, mode 1
 * the repeat-one, and mode 0 repeat-none.
 */
final class PlayModeToggleListener implements View.OnClickListener {

  final TextView label;
  final Context context;

  PlayModeToggleListener(final TextView textView, final Context context) {
    this.label = textView;
    this.context = context;
  }

  @Override
  public final void onClick(View v) {
    ImageButton btn = (ImageButton) v;
    long now = System.currentTimeMillis();
    // Ignore clicks that follow the previous one within 350 ms.
    if ((now - MediaPlaybackService.lastClickTime) > 350) {
      // lastClickTime is a static field of MediaPlaybackService, so any other code that updates it
      // also opens a 350 ms window that suppresses this click.
      MediaPlaybackService.lastClickTime = now;
      TrackActions.cycleRepeatMode();

      // The mode is read back after cycling, so the label matches what TrackActions stored. Any
      // value other than 1 or 2 shows the no-repeat label.
      int mode = TrackActions.getRepeatMode();
      if (mode == 2) {
        label.setText(R.string.repeat_all_label);
        Toast.makeText(context, R.string.repeat_all_universal, Toast.LENGTH_SHORT).show();
      } else if (mode == 1) {
        label.setText(R.string.repeat_one_label);
        Toast.makeText(context, R.string.repeat_current_notif, Toast.LENGTH_SHORT).show();
      } else {
        label.setText(R.string.repeat_none_label);
        Toast.makeText(context, R.string.repeat_off_universal, Toast.LENGTH_SHORT).show();
      }

      // Runs after the label text is set and receives the label as well.
      TrackActions.updateRepeatButton(btn, label);
    }
    return;
  }
}
