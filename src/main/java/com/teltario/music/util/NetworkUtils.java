/*
 * Checks connectivity and the user's Wi-Fi-only preferences before streaming or downloading.
 * confirmStreaming and confirmDownload both go through confirmWifiOnly. It returns true at once
 * when the action is allowed on the current network, shows a no-network dialog when offline, and
 * otherwise shows a confirmation dialog and returns false. Confirming clears the matching
 * Wi-Fi-only preference through WifiOnlyConfirmListener and then calls the caller's listener, so a
 * false result is followed by that listener rather than by any return value.
 */
package com.teltario.music.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltario.music.R;

public final class NetworkUtils {

  /**
   * Allowed only when an active network is connected and either the preference is off or the
   * network is Wi-Fi. Example: mobile data with Wi-Fi-only on gives false, and no active network
   * gives false.
   */
  public static boolean isStreamingAllowed(Context context) {
    PreferenceStore pref = PreferenceStore.getInstance(context);
    boolean streamWifiOnly = pref.isStreamWifiOnly();
    boolean allow = false;

    Context appContext = context.getApplicationContext();
    ConnectivityManager cm = (ConnectivityManager) appContext
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();

    if (null != info) {
      int type = info.getType();
      allow = (info.isConnected()
          && ((streamWifiOnly && type == ConnectivityManager.TYPE_WIFI) || !streamWifiOnly));
    }

    return allow;
  }

  public static void showNoNetworkDialog(Context context) {
    AlertDialog.Builder alert_box = new AlertDialog.Builder(context);

    alert_box.setTitle(context.getResources().getString(R.string.ASUS_research_network_disabled));
    alert_box.setMessage(context.getResources().getString(R.string.no_los) + "\n"
        + context.getResources().getString(R.string.please_check));
    // The OK listener does nothing, so the button only dismisses the dialog.
    alert_box.setNegativeButton(R.string.dialog_ok, new OkDialogListener());
    alert_box.create().show();
  }

  public static boolean isNetworkConnected(Context context) {

    Context appContext = context.getApplicationContext();

    ConnectivityManager cm = (ConnectivityManager) appContext
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo currentInfo = cm.getActiveNetworkInfo();
    // getActiveNetworkInfo returns null when there is no default network, which counts as
    // disconnected.
    return (currentInfo != null && currentInfo.isConnected());
  }

  private static boolean confirmWifiOnly(Activity activity, final String key,
      final DialogInterface.OnClickListener OnClickListener) {
    boolean ret = false;
    if (!isNetworkConnected(activity)) {
      showNoNetworkDialog(activity);
      ret = false;
    } else {
      boolean shouldShowDialog = true;

      if ("stream_wifi_only".equals(key)) {
        // Connectivity has already been checked here, so the dialog appears only when Wi-Fi-only
        // streaming is on and the network is not Wi-Fi.
        shouldShowDialog = !isStreamingAllowed(activity);
      } else if ("download_wifi_only".equals(key)) {
        // Repeats the streaming test using the download preference. For any other key,
        // shouldShowDialog stays true.
        boolean downloadWifiOnly = PreferenceStore.getInstance(activity).isDownloadWifiOnly();
        ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
          int type = info.getType();
          shouldShowDialog = !(info.isConnected()
              && ((downloadWifiOnly && type == ConnectivityManager.TYPE_WIFI) || !downloadWifiOnly));
        }
      }

      if (!shouldShowDialog) {
        // The only path that returns true.
        return true;
      }

      LayoutInflater inflater = LayoutInflater.from(activity);
      // Reuses the add_to_playlist_dialog layout for its middle_text TextView.
      View msgView = inflater.inflate(R.layout.add_to_playlist_dialog, null);
      TextView text = (TextView) msgView.findViewById(R.id.middle_text);
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      // Any key except the download one gets the streaming wording.
      if ("download_wifi_only".equals(key)) {
        builder.setTitle(activity.getResources().getString(R.string.asus_download_with_3G));
        text.setText(activity.getResources().getString(
            R.string.asus_download_with_3G_dialog));
      } else {
        builder.setTitle(activity.getResources().getString(R.string.asus_play_with_3G));
        text.setText(activity.getResources().getString(R.string.asus_play_with_3G_dialog));
      }

      builder.setView(msgView);
      builder.setNegativeButton(R.string.cancel, new CancelClickListener());
      builder.setPositiveButton(R.string.dialog_ok, new WifiOnlyConfirmListener(key,
          activity, OnClickListener));
      builder.create().show();
    }
    // Reached after either dialog, so the result is false offline and while waiting for
    // confirmation.
    return ret;
  }

  public static boolean confirmStreaming(Activity activity,
      final DialogInterface.OnClickListener onClickListener) {
    return confirmWifiOnly(activity, "stream_wifi_only", onClickListener);
  }

  public static boolean confirmDownload(Activity activity,
      final DialogInterface.OnClickListener onClickListener) {
    return confirmWifiOnly(activity, "download_wifi_only", onClickListener);
  }

  /** The download check under the name ui.BaseActivity calls. */
  public static boolean checkNetwork(Activity activity,
      final DialogInterface.OnClickListener onClickListener) {
    // Same as confirmDownload, including the dialogs it may show.
    return confirmDownload(activity, onClickListener);
  }

  public static boolean checkNetworkAvailable(Activity activity) {
    // Checks connectivity only and ignores both Wi-Fi-only preferences.
    if (!isNetworkConnected(activity)) {
      showNoNetworkDialog(activity);
      return false;
    }
    return true;
  }
}
