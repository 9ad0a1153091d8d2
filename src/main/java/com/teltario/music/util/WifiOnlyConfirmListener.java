/*
 * Positive-button handler for the Wi-Fi-only confirmation. It turns off the stream or download
 * Wi-Fi-only preference and then forwards the click to the caller's listener when one was given.
 */
package com.teltario.music.util;

import android.app.Activity;
import android.content.DialogInterface;

final class WifiOnlyConfirmListener implements DialogInterface.OnClickListener {

  final String settingKey;
  final Activity activity;
  final DialogInterface.OnClickListener listener;

  WifiOnlyConfirmListener(String key, Activity act, DialogInterface.OnClickListener clickListener) {
    this.settingKey = key;
    this.activity = act;
    this.listener = clickListener;

  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    if ("stream_wifi_only".equals(settingKey)) {
      PreferenceStore.getInstance(activity).setStreamWifiOnly(false);
    } else {
      PreferenceStore.getInstance(activity).setDownloadWifiOnly(false);
    }

    // The preference is cleared first, so a listener that checks again finds the action allowed on
    // the current connection.
    if (listener != null) {
      listener.onClick(dialog, which);
    }
  }
}
