/*
 * Cloud tracks go to the system DownloadManager, saved under a CloudHelper subdirectory; other
 * tracks go to CloudHelper.downloadTrack. A static map from download id to file name marks
 * in-flight downloads. It is filled on enqueue, emptied by DownloadReceiver on completion and
 * checked by isDownloading so the same file is not enqueued twice.
 */
package com.teltario.music.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.teltario.music.R;
import com.teltario.music.cloud.CloudHelper;
import com.teltario.music.model.source.TrackSource;

import java.util.HashMap;

/**
 * class for downloading the cloud track.
 */

public final class DownloadUtils {

    /**
     * Keys are DownloadManager ids and values are display names. The map lives in memory only, so
     * a process restart forgets in-flight downloads.
     */
    static HashMap<Long, String> downloadNames = new HashMap<Long, String>();

    public static void downloadTrack(Context context, TrackSource track) {
        if (track.isCloudTrack()) {
            String uri = track.uri;
            String cloudType = track.cloudType;
            String fileName = track.displayName;
            String dir = CloudHelper.getDownloadSubdir(cloudType);
            // A display name already in the map only logs and enqueues nothing.
            if (isDownloading(track)) {
                Log.v("DownloadUtils", fileName + " is downloading...");
            } else {
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(uri));
                // The file lands in the public external folder named by dir, with the display name
                // as its file name.
                request.setDestinationInExternalPublicDir(dir, fileName);
                request.allowScanningByMediaScanner();
                // The notification shows while the download runs and stays after it completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setTitle(fileName);
                request.setDescription(context.getString(R.string.downloading));
                long downloadId = downloadManager.enqueue(request);
                // The id is recorded so DownloadReceiver can clear this entry when the download
                // finishes.
                downloadNames.put(Long.valueOf(downloadId), fileName);
                Log.v("DownloadUtils", "Download started: [" + fileName + "]  " + uri);
            }
        } else {
            CloudHelper.downloadTrack(context, track);
        }
        // The toast shows on every call, including the cloud-helper branch and the
        // already-downloading case.
        Toast.makeText(context, R.string.msg_music_added, Toast.LENGTH_SHORT).show();
    }

    /** downloadTrack under the name ui.BaseActivity calls. */
    public static void startDownload(Context context, TrackSource track) {
        downloadTrack(context, track);
    }

    public static boolean isDownloading(TrackSource track) {
        String uri = track.uri;
        String cloudType = track.cloudType;
        String fileName = track.displayName;
        String dir = CloudHelper.getDownloadSubdir(cloudType);
        // The match is on display name alone, so two tracks with the same name count as the same
        // download.
        return downloadNames.containsValue(fileName);
    }

    /**
     * Clears a finished download from downloadNames, so that its track can be downloaded again.
     * The manifest registers it for DownloadManager.ACTION_DOWNLOAD_COMPLETE.
     */
    public static class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // The id is -1 when the extra is missing, and removing an id not in the map returns
            // null, which is logged as null.
            Log.v("DownloadUtils", "Download finished: " + downloadNames.remove(downloadId));
        }
    }

}
