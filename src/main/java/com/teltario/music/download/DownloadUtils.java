/*
 * Starts platform DownloadManager downloads of cloud music files and tracks each one with a
 * polling loop that mirrors its state into a status-bar notification. download and
 * downloadWithHeader store the caller's context, link, file name and cloud uid in static fields,
 * then call setDownloadNotification, which enqueues the request and reposts a status poll on a
 * shared Handler. Each enqueued id is appended to a slash-separated list in shared preferences,
 * which clearAllDownloads later reads to remove every download. checkStatus records the latest
 * status in static fields that the stop dialog reads, and getCloudIntent builds the intent that
 * reopens the calling screen when the paused notification is tapped. All state is static, so every
 * caller shares it and a new download overwrites what the previous one stored.
 */
package com.teltario.music.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.widget.RemoteViews;

import com.teltario.music.AlbumBrowserActivity;
import com.teltario.music.AlbumContentActivity;
import com.teltario.music.CloudContentActivity;
import com.teltario.music.GenreAlbumBrowserActivity;
import com.teltario.music.MusicUtils;
import com.teltario.music.PlaylistContentActivity;
import com.teltario.music.R;
import com.teltario.music.cfs.CfsUtils;

public class DownloadUtils implements CfsUtils.CloudTypes {

    private static final String TAG = "DownloadUtils";
    private static final String ROOT_DL_PATH = "/AsusMusic";
    private static final boolean DEBUG = false;

    /**
     * Raw DownloadManager status code from the most recent checkStatus call; it starts at 0 before
     * any poll runs.
     */
    private static int sStatus;
    private static final int DOWNLOADSERVICE_PROCESSING_STATUS = 1;
    private static final int DOWNLOADSERVICE_PAUSED_STATUS = 2;

    /**
     * Constant name of the last polled status, such as "STATUS_RUNNING". It is null before the
     * first poll and after a status that the switch in checkStatus does not list.
     */
    private static String sStausText = null;
    private static String sDownloadAction = null;
    /**
     * Makes the paused notification post only once for each paused or pending stretch. A running
     * or terminal status resets it, and so does a new enqueue.
     */
    private static boolean sPauseFlag = false;
    private static boolean sDownloadFlag = false;
    private static Handler sHandler;

    /**
     * Context, link, file name and cloud uid of the latest download call. Each call overwrites
     * them, and setDownloadNotification reads the file name and uid from here rather than from
     * parameters.
     */
    private static Context sContext = null;
    private static String sfileName = "";
    private static String sfileUri = "";
    private static String sCloud_uid = "";

    public static final String ACTION_LAUNCH_BY_DOWNLOAD = "action_launch_cloud_by_download";
    /**
     * Absolute folder under the external storage root. DownloadPaths hold the same folder as
     * relative paths, which is the form setDestinationInExternalPublicDir expects.
     */
    public static final String EXTERNAL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + ROOT_DL_PATH;

    /**
     * One relative download folder for each cloud source, each nested under the shared root
     * folder.
     */
    public interface DownloadPaths {
        String DL_PATH_ASUSWEBSTORAGE_STORAGE = ROOT_DL_PATH + "/AWS";
        String DL_PATH_BAIDU = ROOT_DL_PATH + "/Baidu";
        String DL_PATH_DLNA = ROOT_DL_PATH + "/DLNA";
        String DL_PATH_DROPBOX_STORAGE = ROOT_DL_PATH + "/dropBox";
        String DL_PATH_GOOGLE_DRIVE_STORAGE = ROOT_DL_PATH + "/googleDrive";
        String DL_PATH_HOMECLOUD_STORAGE = ROOT_DL_PATH + "/HomeCloud";
        String DL_PATH_SKYDRIVE_STORAGE = ROOT_DL_PATH + "/OneDrive";
    }

    /**
     * The statics must be set before setDownloadNotification runs, because it copies the file name
     * and uid from them. The returned id is 0 when no usable network is found, and that 0 is still
     * appended to the stored list.
     */
    public static long download(Context context, String dowloadLink, String destination , String fileName, String cloud_uid){
        sContext = context;
        sfileUri = dowloadLink;
        sfileName = fileName;
        sCloud_uid = cloud_uid;
        long downloadReference = 0;
        Request request = new Request(Uri.parse(dowloadLink));
        request.setDestinationInExternalPublicDir(destination,fileName);
        request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadReference = setDownloadNotification(context,request);
        SharedPreferences settings = context.getSharedPreferences("shared_preferences_list",0);
        SharedPreferences.Editor editor = settings.edit();
        // The id list is stored as slash-terminated text: with "12/" already stored and a new id
        // of 15, the value becomes "12/15/".
        String add = String.valueOf(downloadReference) + "/";
        String downloadString = settings.getString("downloadidstring", null);
        String combineString;
        if ( downloadString != null )
            combineString = downloadString.concat(add);
        else
            combineString = add;
        editor.putString("downloadidstring", combineString);
        // commit writes synchronously, so a clearAllDownloads call made right after this one
        // already sees the new id.
        editor.commit();
        return downloadReference;
    }

    /**
     * Works like download but adds one request header, passed as a name and a value, before
     * enqueueing.
     */
    public static long downloadWithHeader(Context context, String headerString,String authenticationStirng, String dowloadLink, String destination , String fileName, String cloud_uid){
        sContext = context;
        sfileUri = dowloadLink;
        sfileName = fileName;
        sCloud_uid = cloud_uid;
        long downloadReference = 0;
        Request request = new Request(Uri.parse(dowloadLink));
        request.setDestinationInExternalPublicDir(destination,fileName);
        request.addRequestHeader(headerString,authenticationStirng);
        request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadReference = setDownloadNotification(context,request);
        SharedPreferences settings = context.getSharedPreferences("shared_preferences_list",0);
        SharedPreferences.Editor editor = settings.edit();
        String add = String.valueOf(downloadReference) + "/";
        String downloadString = settings.getString("downloadidstring", null);
        String combineString;
        if ( downloadString != null )
            combineString = downloadString.concat(add);
        else
            combineString = add;
        editor.putString("downloadidstring", combineString);
        editor.commit();
        return downloadReference;
    }

    /**
     * Enqueues the request only when the active network reports itself available, then polls that
     * download's row every 500 ms until it succeeds or fails. With no network it enqueues nothing,
     * posts an ongoing notice instead and returns 0.
     */
    private static long setDownloadNotification(final Context context, final Request request) {
        long downloadId;
        // File name and uid are copied into finals here, so the completion task uses this
        // download's values even if a later call overwrites the statics.
        final String fileName = sfileName;
        final String cloudUid = sCloud_uid;
        final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // A single Notification object is mutated and reused by every poll of this download.
        final Notification notification = new Notification.Builder(context).build();
        final NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        downloadId = 0;
        // Every call replaces the shared handler, and every poll re-posts itself through it; a
        // terminal status removes only that download's own pending poll.
        sHandler = new Handler();
        // Only index 0, meaning available, decides whether to enqueue. The failover flag at index
        // 1 is ignored here.
        boolean[] wifiAvailableArray = checkNetworkConnected(context);
        if(wifiAvailableArray[0]){
            // Enqueue a new download and save the reference id
            sPauseFlag = false;
            downloadId = downloadManager.enqueue(request);
            final Query query = new Query();
            query.setFilterById(downloadId);

            // The poll filters the query by this download's id alone, so the cursor holds at most
            // one row.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Cursor cursor = downloadManager.query(query);
                    if (cursor != null) {
                        if(cursor.moveToFirst()) {
                            int downloadingStaus  = checkStatus(cursor);
                            // The next poll is queued before the status is handled, so the loop
                            // continues unless the terminal branch below removes it.
                            sHandler.postDelayed(this, 500);

                            // Paused and pending share one notification whose cancel button opens
                            // getCloudIntent with the download flag set. It is posted under id 2,
                            // the same id cancelled by a running status, by clearAllDownloads and
                            // by the stop dialog.
                            if(downloadingStaus == DownloadManager.STATUS_PAUSED || downloadingStaus == DownloadManager.STATUS_PENDING) {
                                if(!sPauseFlag){
                                    sPauseFlag = true;
                                    RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.statusbar_download_error);
                                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,getCloudIntent(sContext, true), 0);
                                    contentView.setOnClickPendingIntent(R.id.download_cancel, pendingIntent);

                                    notification.icon = R.drawable.asus_music_notification;
                                    notification.contentView = contentView;
                                    notification.priority = Notification.PRIORITY_MAX;
                                    notification.flags |= Notification.FLAG_ONGOING_EVENT;

                                    mNotificationManager.notify(2, notification);
                                }
                            }else if(downloadingStaus == DownloadManager.STATUS_RUNNING){
                                // Resetting the flag lets a later pause post the notification
                                // again.
                                sPauseFlag = false;
                                mNotificationManager.cancel(2);
                            }else if (DownloadManager.STATUS_SUCCESSFUL == downloadingStaus || DownloadManager.STATUS_FAILED == downloadingStaus) {

                                // Runs for both success and failure, 300 ms after the terminal
                                // status, with the file name and cloud uid of this download call.
                                Runnable notifyRunnable = new Runnable() {

                                    @Override
                                    public void run() {
                                        MusicUtils.updateDownloadSourceDuration(sContext, fileName, cloudUid);
                                    }
                                };

                                // The handler is created while the poll runs, so it binds to the
                                // same looper thread as sHandler.
                                Handler handler = new Handler();
                                handler.postDelayed(notifyRunnable, 300);

                                sPauseFlag = false;
                                // Removes the repost queued earlier in this run, which ends
                                // polling for this download only.
                                sHandler.removeCallbacks(this);
                            }
                        }
                        // The cursor is closed on every path, including when it has no row.
                        cursor.close();
                    }
                }//end of run()
            };//end of runnable

            // The first poll runs after one second; later polls follow every 500 ms.
            sHandler.postDelayed(runnable,1000);
        }else{
            // Offline path: an ongoing notification that opens the playback viewer action in a new
            // task. No poll is started, so it stays until id 2 is cancelled elsewhere.
            notification.icon = R.drawable.asus_music_notification;
            notification.contentView = new RemoteViews(context.getPackageName(), R.layout.statusbar_download_error);
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.contentIntent = PendingIntent.getActivity(context, 0,
                    new Intent("com.teltario.music.PLAYBACK_VIEWER").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
            mNotificationManager.notify(2, notification);
        }
        return downloadId;
    }

    /**
     * Returns {available, failover}. Both stay false when there is no connectivity service, no
     * active network, or the active network is not connected.
     */
    public static boolean[] checkNetworkConnected(Context context){
        boolean[] x = {false , false};
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm != null){
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if(activeNetwork != null && activeNetwork.isConnected()){
                if(!activeNetwork.isAvailable()) x[0] = false;
                else x[0] = true;

                if(!activeNetwork.isFailover()) x[1] = false;
                else x[1] = true;
            }
        }else{
            x[0] = false;
            x[1] = false;
        }
        return x;
    }

    /**
     * The cursor must already sit on a row. The method reads the status, reason and local filename
     * columns, stores the status name and code in the statics, and returns the code. For example,
     * STATUS_RUNNING stores "STATUS_RUNNING" and returns that code unchanged.
     */
    public static int checkStatus(Cursor cursor) {
        //column for download  status
        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
        int status = cursor.getInt(columnIndex);
        //column for reason code if the download failed or paused
        int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
        int reason = cursor.getInt(columnReason);
        //get the download filename
        int filenameIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
        String filename = cursor.getString(filenameIndex);
        String statusText = null;
        switch(status){
            case DownloadManager.STATUS_PAUSED:
                statusText = "STATUS_PAUSED";
                switch(reason){
                    case DownloadManager.PAUSED_QUEUED_FOR_WIFI: case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                    case DownloadManager.PAUSED_WAITING_TO_RETRY: case DownloadManager.PAUSED_UNKNOWN:
                    default:
                        break;
                }//end of reason
                break;

            case DownloadManager.STATUS_PENDING:
                statusText = "STATUS_PENDING";
                break;
            case DownloadManager.STATUS_RUNNING:
                statusText = "STATUS_RUNNING";
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                statusText = "STATUS_SUCCESSFUL";
                String text = "Filename:\n" + filename;
                break;
            case DownloadManager.STATUS_FAILED:
                statusText = "STATUS_FAILED";
                switch(reason){
                    case DownloadManager.ERROR_CANNOT_RESUME:
                    case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                    case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                    case DownloadManager.ERROR_FILE_ERROR:
                    case DownloadManager.ERROR_HTTP_DATA_ERROR:
                    case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                    case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                    case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                    default:
                        break;
                }//end of reason
        }
        sStausText = statusText;
        setDownloadStatus(status);
        return status;
    }

    /**
     * Asks the user to confirm stopping downloads. Only the OK button acts; the cancel button only
     * dismisses the dialog.
     */
    public static void showStopDownloadDialog(final Activity activity) {
        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(activity);
        mDialogBuilder.setTitle(activity.getString(R.string.download_dialog_title));
        mDialogBuilder.setMessage(activity.getString(R.string.download_dialog_music_message));
        mDialogBuilder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    String downloadStatus = getStatus();
                    if (downloadStatus != null && (downloadStatus.equals(4) || downloadStatus.equals(16) || downloadStatus.equals(1))) {
                        NotificationManager mNotificationManager =
                                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.cancel(2);
                    }
                    // Runs on every OK press, whatever the stored status is.
                    clearAllDownloads(activity);
            }
        });
        mDialogBuilder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog cloudDialog = mDialogBuilder.create();
        if(!cloudDialog.isShowing()){
            mDialogBuilder.show();
        }
    }

    private static String getStatus(){
        return sStausText;
    }

    /**
     * Builds an intent that reopens the same activity class as the given context, with the
     * download launch action and a "download_dialog" extra. It also sets the matching static
     * action and flag. Screen extras are restored from shared preferences for the five listed
     * activity classes; for example, a cloud screen with no stored folder id gets -1 and cloud
     * type 5. A null context returns null and leaves the statics unchanged.
     */
    public static Intent getCloudIntent(Context context,boolean downloadFlag){
        Class<? extends Context> className;
        Intent clickIntent = null;
        if(context != null){
            SharedPreferences settings = context.getSharedPreferences("shared_preferences_list",0);
            DownloadUtils.setDownloadAction(DownloadUtils.ACTION_LAUNCH_BY_DOWNLOAD);
            DownloadUtils.setDownloadFlag(downloadFlag);
            // A context that is not one of the listed activities still gets an intent, but with
            // only the action and the flag extra.
            className = context.getClass();
            clickIntent = new Intent(context, className);
            clickIntent.setAction(DownloadUtils.ACTION_LAUNCH_BY_DOWNLOAD);
            clickIntent.putExtra("download_dialog", downloadFlag);
            if(className.equals(AlbumContentActivity.class)){
                clickIntent.putExtra("artist", settings.getString("artist",null));
                clickIntent.putExtra("album", settings.getString("album",null));
                clickIntent.putExtra("album_name", settings.getString("album_name",null));
                clickIntent.putExtra("artist_name", settings.getString("artist_name",null));
            }else if(className.equals(AlbumBrowserActivity.class)){
                clickIntent.putExtra("artist", settings.getString("artist",null));
            }else if(className.equals(GenreAlbumBrowserActivity.class)){
                clickIntent.putExtra("_id", settings.getString("_id",null));
                clickIntent.putExtra("genre_name", settings.getString("genre_name",null));
            }else if(className.equals(CloudContentActivity.class)){
                clickIntent.putExtra("folder_name", settings.getString("folder_name",null));
                clickIntent.putExtra("folder_Id", settings.getInt("folder_Id",-1));
                clickIntent.putExtra("token", settings.getString("token",null));
                clickIntent.putExtra("cloud_type", settings.getInt("cloud_type", 5));
            }else if(className.equals(PlaylistContentActivity.class)){
                clickIntent.putExtra("artist", settings.getString("artist",null));
                clickIntent.putExtra("album", settings.getString("album",null));
                clickIntent.putExtra("album_name", settings.getString("album_name",null));
                clickIntent.putExtra("artist_name", settings.getString("artist_name",null));
                clickIntent.putExtra("playlist", settings.getLong("playlist", -1));
            }
        }
        return clickIntent;
    }

    public static void setDownloadAction(String downloadAction){
        sDownloadAction = downloadAction;
    }

    public static String getDownloadAction(){
        return sDownloadAction;
    }

    public static void setDownloadFlag(boolean downloadFlag){
        sDownloadFlag = downloadFlag;
    }

    public static boolean getDownloadFlag(){
        return sDownloadFlag;
    }

    public static void setDownloadStatus(int status){
        sStatus = status;
    }

    public static int getDownloadStatus(){
        return sStatus;
    }

    /**
     * Stops polling, removes every download id stored by the download methods, deletes the stored
     * list and cancels notification id 2.
     */
    public static void clearAllDownloads(Context context){
        // Clears everything queued on the handler created by the latest setDownloadNotification
        // call, including any pending polls.
        if(sHandler != null)
            sHandler.removeCallbacksAndMessages(null);
        DownloadManager dm = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        SharedPreferences settings = context.getSharedPreferences("shared_preferences_list",0);
        String downloadString = settings.getString("downloadidstring", null);
        if ( downloadString != null ) {
            // split drops the trailing empty piece, so "12/15/" yields the two ids 12 and 15.
            String temp[] = downloadString.split("/");
            for ( int i = 0; i < temp.length; i++ )
                dm.remove(Long.valueOf(temp[i]));
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("downloadidstring");
        editor.commit();
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(2);
    }
}//end of class
