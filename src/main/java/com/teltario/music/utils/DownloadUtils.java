/*
 * Starts downloads of track sources and keeps those in flight in a static map from DownloadManager
 * id to display name. DLNA sources go to the system DownloadManager, into the cloud type's public
 * download folder; other sources are handed to CloudUtils. The static receiver removes an entry
 * when the system broadcasts completion, and the stop dialog removes both the system download and
 * its entry. A source counts as downloading when any entry holds its display name.
 */
package com.teltario.music.utils;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.teltario.music.R;
import com.teltario.music.cfs.CloudUtils;
import com.teltario.music.model.source.TrackSource;

import java.util.HashMap;

public class DownloadUtils {
    private static final String TAG = "DownloadUtils";
    
    public static final String ASUS_MUSIC_DOWNLOAD_MINE_TYPE = "application/com.teltario.music.file";
    
    /**
     * The map is shared by all callers and the receiver; being static, it lasts only as long as
     * the process.
     */
    private static HashMap<Long, String> mDownloadMap = new HashMap<Long, String>();
    
    public static class DownloadReceiver extends BroadcastReceiver {
        public DownloadReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE
                    .equals(action)) {
                // Download Finished
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);                
                // A missing extra (-1) or an id not started here gives a null name, and the remove
                // is then a no-op.
                String name = mDownloadMap.get(downloadId);
                Log.v(TAG, "Download finished: " + name);
                
                mDownloadMap.remove(downloadId);

            } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED
                    .equals(action)) {

            }
        }
    }

    public static void downloadSource(Context context,
            final TrackSource source) {
        // mUri is used directly as the download request URL.
        String fileId = source.mUri;
        String cloudType = source.mCloudType;
        String name = source.mDisplayName;
        final String folder = CloudUtils.getCloudDownloadFolder(cloudType);

        // A repeated request for the same display name is dropped before anything is enqueued.
        if (isSourceDownloading(source)) {
            Log.v(TAG, name+" is downloading...");
            return;
        }
        
        DownloadManager dm = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(fileId));
        // The file is saved under the public external directory named by the cloud folder, with
        // separators replaced by toFileName.
        request.setDestinationInExternalPublicDir(folder, toFileName(name));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        request.setTitle(name);
        request.setDescription(context.getString(R.string.app_name));
        
        // enqueue returns the id that the completion broadcast later carries; that id keys the map
        // entry.
        final long downloadId = dm.enqueue(request);

        mDownloadMap.put(downloadId, name);
        Log.v(TAG, "Download started: [" + name + "]  " + fileId);
    }
    
    private static String toFileName(String name) {
        if (name == null) {
            return null;
        }
        // Path separators become underscores so the name stays a single path segment, e.g. "a/b"
        // becomes "a_b"; a name that is exactly "." or ".." becomes "_" or "__".
        String fileName = name.replace('/', '_').replace('\\', '_');
        if (fileName.equals(".") || fileName.equals("..")) {
            fileName = fileName.replace('.', '_');
        }
        return fileName;
    }

    public static boolean isSourceDownloading(TrackSource source) {
        String fileId = source.mUri;
        String cloudType = source.mCloudType;
        String name = source.mDisplayName;
        final String folder = CloudUtils.getCloudDownloadFolder(cloudType);
        
        // Only the display name is compared; the URI, cloud type and folder do not affect the
        // result.
        return mDownloadMap.containsValue(name);
    }
    
    public static void downloadNetworkSource(Context context,
            final TrackSource source) {
        // Only DLNA sources use DownloadManager and so appear in the map; all others are delegated
        // to CloudUtils.
        if (source.isDLNASource()) {
            downloadSource(context, source);
        } else {
            CloudUtils.downloadCloudFile(context, source);
        }
        // The toast is shown on every call, including when downloadSource returned early because
        // the name was already downloading.
        Toast.makeText(context,
                R.string.download_still_downloading_message,
                Toast.LENGTH_SHORT).show();
        
    }
    
    private static void showStopDownloadDialog(final Context context, final long downloadId) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.download_dialog_title));
        builder.setMessage(context.getString(R.string.download_dialog_music_message));
        builder.setPositiveButton(context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DownloadManager dm = (DownloadManager) context
                                .getSystemService(Context.DOWNLOAD_SERVICE);
                        // Cancels the system download, then drops its map entry so the same name
                        // can be downloaded again.
                        dm.remove(downloadId);
                        mDownloadMap.remove(downloadId);
                    }
                });
        builder.setNegativeButton(context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        final AlertDialog dialog = builder.create();


        Window dialogWindow = dialog.getWindow();
        // The system-alert window type lets the dialog show without an activity window; Android
        // requires the overlay permission for it.
        dialogWindow.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        if (!dialog.isShowing()) {
            dialog.show();
        }

    }

}
