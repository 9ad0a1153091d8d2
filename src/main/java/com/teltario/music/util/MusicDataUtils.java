/*
 * Holds removable-storage state and track maintenance in static members. The detect methods scan
 * OBB directories or /proc/mounts and set the SD card and USB flags and paths that getStoragePath,
 * getUsbPath and the sample-rate code read. Deletion goes from a confirm dialog through
 * DeleteTracksClickListener to deleteTracks, which removes MediaStore rows and files, then
 * track-table rows through deleteTracksById. restoreTrackToMediaStore reuses deleteTracks for a
 * downloaded cloud file. Sample rates come from MediaExtractor, and querySampleRates runs
 * SampleRateQueryTask on a background thread that fills sampleRateCache.
 */
package com.teltario.music.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;
import android.widget.Toast;

import com.teltario.music.R;
import com.teltario.music.cloud.CloudHelper;
import com.teltario.music.database.MusicDatabase;
import com.teltario.music.model.Track;
import com.teltario.music.model.source.TrackSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MusicDataUtils {
	private static final String TAG = "AsusMusicDataUtils";

    /**
     * Set by querySampleRates and cleared only by clearSampleRateThread, not when the thread ends.
     * While it is non-null, further querySampleRates calls start nothing.
     */
    private static Thread sampleRateThread = null;

    // data source path -> sample rate
    public static HashMap<String, Integer> sampleRateCache = new HashMap<String, Integer>();

	/**
	 * The flags stay false until a detect method or setStoragePath writes them.
	 * querySampleRateForPlaylist and isDataPathSyncNeeded read sdCardAvailable.
	 */
	private static boolean sdCardAvailable = false;
	private static boolean usbAvailable = false;
	/**
	 * Both paths start as empty strings, and getStoragePath treats an empty sdCardPath as not yet
	 * derived.
	 */
	private static String sdCardPath = "";
	private static String usbPath = "";

	/**
	 * Runs the USB scan and then the SD card scan, so both flags are current before the paths are
	 * set. On Lollipop and later only the SD card path is filled here, from getStoragePath.
	 * Earlier versions read both paths back from PreferenceStore.
	 */
	public static void initStoragePaths(Context context) {
		//detect paths
		detectUsbDisk(context);
		detectSdCard(context);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			sdCardPath = getStoragePath(context);
		} else {
			sdCardPath = PreferenceStore.getInstance(context).getSdCardPath();
			usbPath = PreferenceStore.getInstance(context).getString("usbdisk_path", "");
		}
	}

	private static boolean detectSdCard(Context context) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// On Lollipop and later, a non-null second OBB directory means a secondary external
			// volume is mounted; the first entry is the primary storage.
			File[] dirs = context.getObbDirs();
			if (dirs.length > 1 && dirs[1] != null) {
				sdCardAvailable = true;
				return true;
			}
			sdCardAvailable = false;
			return false;
		}

		// Starts true and is turned false when no mount line qualifies or reading /proc/mounts
		// throws.
		boolean sdCardAvaialbleInfo = true;
		String sdCardPathTemp = null;
		String defaultStorage = Environment.getExternalStorageDirectory().getPath();
		String line = "";
		try {
			FileReader fReader = new FileReader(new File("/proc/mounts"));
			BufferedReader bReader = new BufferedReader(fReader);
			while ((line = bReader.readLine()) != null) {
				// Lines mentioning secure or asec are skipped before the filesystem test, so such
				// mounts never count as the card.
				if (line.contains("secure")) continue;
				if (line.contains("asec")) continue;
				// This is a substring test anywhere in the line, so vfat mounts match.
				if (line.contains("fat")) {
					// A /proc/mounts line reads device, mount point, type, options, so columns[1]
					// is the mount point: "/dev/block/sdb1 /storage/sdcard1 vfat rw 0 0" gives
					// /storage/sdcard1.
					String columns[] = line.split("\\s");
					if (columns.length < 2) continue;

					// The primary external storage mount is passed over, and the first other match
					// ends the scan.
					if (!columns[1].equals(defaultStorage)) {
						sdCardPathTemp = columns[1];
						break;
					}
				}
			}
			fReader.close();
			bReader.close();
			if (sdCardPathTemp == null) {
				sdCardAvaialbleInfo = false;
			}
			else {
				// a failure to store the path keeps the card reported as available
				try {
					PreferenceStore.getInstance(context).setStoragePath(sdCardPathTemp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			sdCardAvaialbleInfo = false;
		}
		// Written on every path through the pre-Lollipop scan, the failure path included.
		sdCardAvailable = sdCardAvaialbleInfo;
		return sdCardAvaialbleInfo;
	}

	/**
	 * Same /proc/mounts scan as detectSdCard, but matching the case-sensitive text USB, on every
	 * API level. Both detectors pass their path to PreferenceStore.setStoragePath, and
	 * initStoragePaths runs this one first.
	 */
	private static boolean detectUsbDisk(Context context) {
		boolean usbAvaialbleInfo = true;
		String usbDiskPath = null;
		String defaultStorage = Environment.getExternalStorageDirectory().getPath();
		String line = "";
		try {
			FileReader fReader = new FileReader(new File("/proc/mounts"));
			BufferedReader bReader = new BufferedReader(fReader);
			while ((line = bReader.readLine()) != null) {
				if (line.contains("secure")) continue;
				if (line.contains("asec")) continue;
				if (line.contains("USB")) {
					String columns[] = line.split("\\s");
					if (columns.length < 2) continue;

					if (!columns[1].equals(defaultStorage)) {
						usbDiskPath = columns[1];
						break;
					}
				}
			}
			fReader.close();
			bReader.close();
			if (usbDiskPath == null) usbAvaialbleInfo = false;
			else {
				// a failure to store the path keeps the disk reported as available
				try {
					PreferenceStore.getInstance(context).setStoragePath(usbDiskPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			usbAvaialbleInfo = false;
		}
		usbAvailable = usbAvaialbleInfo;
		return usbAvaialbleInfo;
	}

	public static String getStoragePath(Context context) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The card path is derived from the OBB directories only while sdCardPath still holds
            // its initial empty string. After that, each call re-reads the stored path, so the
            // preference wins over the field.
            if (sdCardPath == "") {
                File[] dirs = context.getObbDirs();
                if (dirs != null && dirs.length > 1 && dirs[1] != null) {
                    // Keeps the text before "Android", including the trailing slash:
                    // "/storage/sdcard1/Android/obb/com.teltario.music" gives "/storage/sdcard1/". The
                    // stored path is updated to match.
                    sdCardPath = dirs[1].getAbsolutePath().split("Android")[0];
                    PreferenceStore.getInstance(context).setStoragePath(sdCardPath);
                } else {
                    // With no secondary volume, it falls back to whatever path was stored earlier.
                    sdCardPath = PreferenceStore.getInstance(context).getSdCardPath();
                }
            } else {
                sdCardPath = PreferenceStore.getInstance(context).getSdCardPath();
            }
			return sdCardPath;
		}
		// Before Lollipop, MusicDatabase.secondaryStorageFirst takes precedence over the field
		// when it is set.
		if (MusicDatabase.secondaryStorageFirst == null)
			return sdCardPath;
		else
			return MusicDatabase.secondaryStorageFirst;
	}

	/**
	 * Deletes track-table rows whose audio_id is in audioIds, after telling TrackActions which
	 * track_id values are going. An empty array returns 0 without touching the database, which
	 * also avoids building an empty IN ().
	 */
	private static int deleteTracksById(Context context, long[] audioIds, boolean isTrackTable) {
		if (audioIds.length > 0) {
			StringBuilder where = new StringBuilder();
			where.append(MediaStore.Audio.Playlists.Members.AUDIO_ID + " IN (");
			// For ids {5, 9} the clause becomes "audio_id IN (5,9) AND audio_id != -1 ". Rows
			// holding -1, the audioId restoreTrackToMediaStore gives its copy, never match.
			for (int i = 0; i < audioIds.length; i++) {
				where.append(audioIds[i]);
				if (i < audioIds.length - 1) {
					where.append(",");
				}
			}
			where.append(")");
			where.append(" AND audio_id != -1 ");
			// The matching track_id values are read before the delete below removes those rows.
			String[] proj = new String[]{
					"track_id",
			};
			SQLiteDatabase db = MusicDatabase.getInstance(context.getApplicationContext()).getReadableDatabase();
			Cursor cursor = null;
			// If the database is missing or closed, the cursor stays null and no removal notice is
			// sent, yet the delete below still runs through MusicDatabase.
			if (db != null && db.isOpen()) {
				db.beginTransaction();
				cursor = db.query("track", proj, where.toString(), null, null, null, null);
				db.setTransactionSuccessful();
				db.endTransaction();
			}

			if (cursor != null) {
				List<Long> allSongIdList = new ArrayList<Long>();
				// On an empty result moveToFirst leaves the cursor after the last row, so the loop
				// is skipped and notifyTracksRemoved gets an empty array.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					allSongIdList.add(Long.valueOf(cursor.getLong(cursor.getColumnIndex("track_id"))));
					cursor.moveToNext();
				}
				cursor.close();
				cursor = null;
				Long[] allSongIdArray = new Long[allSongIdList.size()];
				allSongIdList.toArray(allSongIdArray);
				long[] allSongIdLongArray = PrimitiveArrays.toPrimitiveLongs(allSongIdArray);
				TrackActions.notifyTracksRemoved(allSongIdLongArray);
			}

			int deleted = MusicDatabase.getInstance(context.getApplicationContext()).delete(
					"track", where.toString(), null);
			// Favorite and playlist change broadcasts go out only when at least one row was
			// removed.
			if (deleted > 0) {
				TrackActions.sendBroadcast(context, "com.teltario.music.favoritechanged");
				TrackActions.sendBroadcast(context, "com.teltario.music.playlistchanged");
			}
			return deleted;
		}
		return 0;
	}

    /**
     * Same extraction as querySampleRate, but on Android 6.0 and later with an SD card detected,
     * an old /storage/MicroSD/ path is rewritten to the current card path when the rewritten file
     * exists. It returns -1 for a cloud URI or any read failure.
     */
    public static int querySampleRateForPlaylist(String uri, Context context) {
        int sampleRate = -1;
        boolean hasPermission = false;

        // do not query sample rate for cloud track
        if (uri.startsWith("https://") || uri.startsWith("http://")) {
            return -1;
        }

        // remap legacy MicroSD paths only on 6.0+ with an SD card present
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermission = sdCardAvailable;
        }

        // Called on every version, even where no remapping happens, so on Lollipop and later it
        // can also derive and store the card path.
        String sdcardPath = getStoragePath(context);
        MediaExtractor extractor = null;

        try {
            if (hasPermission && uri.startsWith("/storage/MicroSD/")) {
                // For example, /storage/MicroSD/Music/a.flac with card path /storage/ABCD-1234/
                // becomes /storage/ABCD-1234/Music/a.flac, since the card path carries its own
                // trailing slash.
                String currentSddPath = uri.replaceFirst("/storage/MicroSD/",sdcardPath);
                if (new File(currentSddPath.toString()).exists())
                    uri = currentSddPath;
            }

            extractor = new MediaExtractor();
            extractor.setDataSource(uri.toString());
            // Only track 0 is read. If it has no sample rate key, getInteger throws and the catch
            // turns that into -1.
            MediaFormat format = extractor.getTrackFormat(0);
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            Log.i(TAG, "--queryAudioSampleRateForPlaylist->" + sampleRate);
        } catch (IOException e) {
            Log.e(TAG, "--IOException->can't read sample rate uri= " + uri, e);
        } catch (Exception e) {
            Log.e(TAG, "--Exception->can't read sample rate uri= " + uri, e);
        } finally {
            // Released in finally so the native extractor is freed on failure as well.
            if (extractor != null) extractor.release();
        }

        return sampleRate;
    }

	/**
	 * Removes the selected tracks' MediaStore rows, their files on disk and their track-table
	 * rows, then reports in a toast how many files were removed.
	 */
	public static void deleteTracks(Context context, List<TrackSource> tracks) {
		long[] list = TrackSource.toAudioIds(tracks);
		String[] cols = new String[] {
				BaseColumns._ID, MediaColumns.DATA, AudioColumns.ALBUM_ID
		};
		// Use the selected songs for the filter
		StringBuilder where = new StringBuilder();
		where.append(BaseColumns._ID + " IN (");
		for (int i = 0; i < list.length; i++) {
			where.append(list[i]);
			if (i < list.length - 1) {
				where.append(",");
			}
		}
		where.append(")");
		// The file paths come from this cursor, which is queried before the MediaStore rows are
		// deleted below.
		Cursor c = TrackActions.queryMediaStore(context,
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, where.toString(), null, null);
		int numdeletedFiles = 0;
		// If the query returns null, no MediaStore rows or files are touched, but the track-table
		// rows are still removed further down.
		if (c != null) {
			context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					where.toString(), null);
			// Step through the list of selected tracks to delete
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				// Column 1 is MediaColumns.DATA from cols, the file path.
				String path = c.getString(1);
				File f = new File(path);
				// A file that delete cannot remove, or that raises a SecurityException, is skipped
				// and not counted, and the loop goes on with the rest.
				try {
					// Remove the file from disk
					boolean deleted = f.delete();
					if (!deleted) {
						Log.e(TAG, "Failed to delete file " + path);
					} else {
						numdeletedFiles++;
					}
				} catch (SecurityException ex) {
					// ignore
				}
			}
			c.close();
		}

		// remove the matching track records
		deleteTracksById(context, list, false);
		Log.v(TAG, "Deleted " + numdeletedFiles + " tracks");
		// The toast counts removed files, not rows: three selected tracks with one failed file
		// delete show 2.
		String message = context.getResources().getQuantityString(
				R.plurals.NNNsongsdeleted_toast, numdeletedFiles,
				Integer.valueOf(numdeletedFiles));
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		// Notifies observers of the whole media authority so views built on MediaStore reload.
		context.getContentResolver().notifyChange(Uri.parse("content://media"), null);
	}

    /**
     * The positive button deletes through DeleteTracksClickListener, which calls deleteTracks; the
     * negative button just dismisses.
     */
    private static void showDeleteDialog(Context context, List<TrackSource> tracks, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(R.string.delete,
		        new DeleteTracksClickListener(context, tracks));
        builder.setNegativeButton(R.string.cancel,
		        new DismissDialogClickListener());
        final AlertDialog dialog = builder.create();
        dialog.setTitle(R.string.deletetrack_title);
        dialog.setMessage(message);
        dialog.show();
    }

    /**
     * The list is handed to the thread, whose task updates its Track objects there and reports to
     * the handler. Calls made while sampleRateThread is set are ignored.
     */
    public static void querySampleRates(List<Track> list, Handler handler) {
        if (sampleRateThread == null) {
            sampleRateThread = new Thread(
                    new SampleRateQueryTask(list, handler),
                    "querySampleRate");
            sampleRateThread.start();
        }
    }

    /**
     * Returns -1 for a URI not in the cache and for one cached as -1, since SampleRateQueryTask
     * caches failed reads too.
     */
    public static int getCachedSampleRate(String uri) {
        return sampleRateCache == null || sampleRateCache.get(uri) == null ? -1 : sampleRateCache.get(uri);
    }

    /**
     * Plain version without path remapping or caching; SampleRateQueryTask caches what it returns.
     */
    public static int querySampleRate(String uri) {
        int sampleRate = -1;

        // do not query sample rate for cloud track
        if (uri.startsWith("https://") || uri.startsWith("http://")) {
            return -1;
        }

        MediaExtractor extractor = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(uri.toString());
            MediaFormat format = extractor.getTrackFormat(0);
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            Log.i(TAG, "--queryAudioSampleRate->" + sampleRate);
        } catch (IOException e) {
            Log.e(TAG, "--IOException->can't read sample rate uri= " + uri, e);
        } catch (Exception e) {
            Log.e(TAG, "--Exception->can't read sample rate uri= " + uri, e);
        } finally {
            if (extractor != null) extractor.release();
        }

        return sampleRate;
    }

    public static void confirmDeleteTracks(Context context, List<TrackSource> tracks) {
        // The message names the album of the first track, so tracks must be non-empty, or get(0)
        // throws IndexOutOfBoundsException.
        String message = String.format(context.getResources().getString(R.string.deletetracks_confirmation_message), tracks.get(0).album);
        showDeleteDialog(context, tracks, message);
    }

    public static void setStoragePath(String path, boolean bAvailable) {
        // The case-sensitive text USB routes the path to the USB fields, and anything else, null
        // included, sets the SD card fields; /storage/USBdisk1 counts as USB.
        if (path != null && path.contains("USB")) {
            usbAvailable = bAvailable;
            usbPath = path;
        } else {
            sdCardAvailable = bAvailable;
            sdCardPath = path;
        }
    }

    public static void confirmDeleteTrack(Context context, TrackSource track) {
        String message = String.format(context.getResources().getString(R.string.deletetrack_confirmation_message), track.mTitle);
        List<TrackSource> list = new ArrayList<TrackSource>();
        list.add(track);
        showDeleteDialog(context, list, message);
    }

    public static void confirmRetrieveTrack(Context context, TrackSource track) {
        // Reuses the delete label and confirmation message, and only the title differs. The
        // positive button runs restoreTrackToMediaStore instead of deleteTracks.
        String message = String.format(context.getResources().getString(R.string.deletetrack_confirmation_message), track.mTitle);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(R.string.delete,
                new RetrieveTrackClickListener(context, track));
        builder.setNegativeButton(R.string.cancel, new CancelDialogClickListener());
        final AlertDialog dialog = builder.create();
        dialog.setTitle(R.string.retrievetrack_title);
        dialog.setMessage(message);
        dialog.show();
    }

    /** confirmDeleteTrack under the name ui.BaseActivity calls. */
    public static void deleteTrack(Context context, TrackSource track) {
        confirmDeleteTrack(context, track);
    }

    /** confirmRetrieveTrack under the name ui.BaseActivity calls. */
    public static void deleteDownload(Context context, TrackSource track) {
        confirmRetrieveTrack(context, track);
    }

    /**
     * The stored paths name the SD card's volume (MusicDatabase.syncDataPaths), which on 6.0 and
     * later can change each time the card is mounted.
     */
    public static boolean isDataPathSyncNeeded() {
        // 23 is Android 6.0, Build.VERSION_CODES.M.
        return Build.VERSION.SDK_INT >= 23 && isSdCardAvailable();
    }

    /**
     * Writes a copy of the cloud track with audioId -1 under its cloudId. It then looks for the
     * downloaded file in the cloud type's download dir and, if MediaStore lists it as music,
     * deletes it with deleteTracks, removing the local file too.
     */
    public static void restoreTrackToMediaStore (Context context, TrackSource track) {

	    TrackSource t = track.copy();
        t.audioId = -1;
        // The record update runs before the file check, so it happens even when the downloaded
        // file is missing.
        TrackActions.updateTrackRecord(context, track.cloudId, t);

	    List<TrackSource> list = new ArrayList<TrackSource>();
        String path = CloudHelper.getDownloadDir(track.cloudType);
        File file = new File(path, track.displayName);

        if (file.exists()) {
            Log.e(TAG, "file path = " + file.getAbsolutePath());
            // Display name, absolute path and IS_MUSIC=1 must all match.
            Cursor cursor = TrackActions.queryMediaStore(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                    MediaStore.MediaColumns.DISPLAY_NAME + "=?" + " AND " + MediaStore.MediaColumns.DATA + "=?"
                            + " AND " +  MediaStore.Audio.AudioColumns.IS_MUSIC + "=1",
                    new String[] {track.displayName, file.getAbsolutePath()}, null);
            // retrieve track
            if (cursor != null && cursor.getCount() > 0) {
                TrackSource retrievedTrack = null;
                // When several rows match, only the first is used.
                if (cursor.moveToFirst()) {
                    retrievedTrack = TrackSource.fromCursorFirst(cursor);
                }
                cursor.close();
                list.add(retrievedTrack);
                deleteTracks(context, list);
            }
            // retrieve fail
            else {
                Log.e(TAG, "getTrack from MediaProvider fail " + " name = " + track.displayName);
            }
        }
        // retrieve fail
        else {
            Log.e(TAG, "getTrack by path fail " + " uri = " + file.getAbsolutePath());
        }
    }

    public static void clearSampleRateThread () {
        sampleRateThread = null;
    }

    public static boolean isSdCardAvailable(){
        return sdCardAvailable;
    }

    public static boolean isUsbAvailable() {
        return usbAvailable;
    }

    /**
     * MusicDatabase.secondaryStorageSecond, when set, takes precedence over the detected usbPath.
     */
    public static String getUsbPath() {
        return MusicDatabase.secondaryStorageSecond == null?usbPath:MusicDatabase.secondaryStorageSecond;
    }

    /**
     * Walks the directory tree depth-first and sends an ACTION_MEDIA_SCANNER_SCAN_FILE broadcast
     * for each regular file. A path that is not a directory does nothing.
     */
    public static void scanMediaFolder(Context context,String path) {
        File dir=new File(path);
        if(dir.isDirectory()) {
            File[] files= dir.listFiles();
            // listFiles returns null for a directory it cannot read, which ends this branch.
            if (files == null) return;
            for(int i=0;i<files.length;i++) {
                File file=files[i];
                if(file.isFile()) {
                    Uri data=Uri.parse("file://" + file);
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
                }else {
                    // Anything that is not a regular file is recursed into, so the depth follows
                    // the folder nesting.
                    MusicDataUtils.scanMediaFolder(context,file.getAbsolutePath());
                }
            }
        }
    }
}
