/*
 * Holds the app-wide track selection and the playlist helpers in static state. loadTracks fills
 * the shared tracks list once from the media store. The filter methods pick subsets of it by album
 * and artist, by artist alone or by composer, and the selection checks and toggles compare those
 * subsets against selectedTracks, which is keyed by each track's unique id.
 * showAddToPlaylistDialog lists playlists after a leading create entry and passes taps to the
 * playlist click listeners, which call addTracksToPlaylist. showPickSourceDialog keeps its dialog
 * in cloudDialog so the source click listener can cancel it, and reset clears the shared selection
 * state.
 */
package com.teltario.music.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.teltario.music.R;
import com.teltario.music.cloud.CloudHelper;
import com.teltario.music.database.MusicDatabase;
import com.teltario.music.model.Category;
import com.teltario.music.model.TrackCollection;
import com.teltario.music.model.source.PlayListSource;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.ui.pick.PickLocalActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UnknownFormatConversionException;

public final class PlaylistUtils {

    /**
     * Library tracks used by the filters. The list is null until loadTracks succeeds and again
     * after reset, and the filters treat null as an empty list.
     */
    public static List<TrackSource> tracks = null;
    /**
     * Current selection keyed by TrackSource.getUniqueId, so a track is held at most once; the
     * linked map keeps the order in which tracks were first selected.
     */
    public static Map<String, TrackSource> selectedTracks = new LinkedHashMap<String, TrackSource>();
    /**
     * Set to null by reset together with lastQuery.
     */
    public static String lastFilter = null;
    public static String lastQuery = null;
    /**
     * Set by showPickSourceDialog and cancelled by CloudPickerClickListener, so that listener must
     * run only after this dialog has been shown.
     */
    static AlertDialog cloudDialog = null;
    /**
     * Log tag shared by the listeners in this package.
     */
    static String TAG = "AsusMusicPlayListUtils";

    // The first entry stands for "create a new playlist", followed by all stored playlists.
    private static ArrayList<HashMap<String, String>> loadPlaylistEntries(final Context context) {
        // Each index in this list equals the row position in the dialog, and the click listeners
        // look entries up by it. The create entry's id of -1 fails the playlistId >= 0 guard in
        // addTracksToPlaylist.
        final ArrayList<HashMap<String, String>> playlistEntries = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> create_new = new HashMap<String, String>();

        create_new.put("playlist_id", "-1");

        create_new.put("playlist_name", context.getResources()
                .getString(R.string.create_playlist_create_text_prompt));

        playlistEntries.add(create_new);

        // Rows are read by the column names playlist_id and playlist_name; a null or empty cursor
        // leaves only the create entry.
        Cursor cur = MusicDatabase.getInstance(context.getApplicationContext()).queryPlaylists();

        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            while (cur.isAfterLast() == false) {
                HashMap<String, String> entry = new HashMap<String, String>();

                entry.put("playlist_id",
                        String.valueOf(cur.getLong(cur
                                .getColumnIndex("playlist_id"))));

                String name = cur.getString(cur
                        .getColumnIndex("playlist_name"));
                entry.put("playlist_name", name);

                playlistEntries.add(entry);
                cur.moveToNext();
            }
        }

        // Closed on the empty path as well, so any cursor that was obtained is released.
        if (cur != null) {
            cur.close();
        }
        return playlistEntries;
    }

    /**
     * Queries only while tracks is null, so repeated calls reuse the cached list until reset. If
     * the query returns null, tracks stays null and the next call tries again.
     */
    public static void loadTracks(final Context context) {
        if (tracks == null) {
            // Asks for every column of external audio rows flagged as music, in the provider's
            // default order.
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "is_music = 1", null, null);

            if (cursor != null) {
                tracks = TrackSource.listFromCursor(cursor);
                cursor.close();
            }
            // Removes each track for which SelectedFolders.isInSelectedFolder returns true. The
            // tracks are gathered into a set first so the list is not changed while it is being
            // iterated.
            if (tracks != null && SelectedFolders.hasSelectedFolders()) {
                Set<TrackSource> removeSet = new HashSet<TrackSource>();
                for (TrackSource track : tracks) {
                    if (SelectedFolders.isInSelectedFolder(track)) {
                        removeSet.add(track);
                    }
                }
                tracks.removeAll(removeSet);
            }
        }
    }

    /**
     * Returns the shared selection state to its starting values and also clears the playlist id
     * and name saved in PreferenceStore.
     */
    public static void reset(Context ctx) {
        if (tracks != null) {
            // The list is cleared before the reference is dropped, so any caller still holding the
            // same list object sees it empty.
            tracks.clear();
            tracks = null;
        }

        selectedTracks.clear();
        lastFilter = lastQuery = null;

        PreferenceStore.getInstance(ctx).setPlaylistId(null);
        PreferenceStore.getInstance(ctx).setPlaylistName(null);
    }

    private static List<TrackSource> filterByIds(List<TrackSource> source, long albumId,
            long artistId) {
        // Keeps tracks of the given album, where an artistId of -1 matches any artist. For
        // example, albumId 7 with artistId -1 returns every album-7 track, while artistId 3 keeps
        // only the album-7 tracks by artist 3.
        List<TrackSource> result = new ArrayList<TrackSource>();

        if (source == null) {
            return result;
        }

        for (TrackSource track : source) {
            if (track.albumId == albumId && ((artistId != -1 && track.artistId == artistId) || artistId == -1)) {
                result.add(track);
            }
        }

        return result;
    }

    private static List<TrackSource> filterByGroupId(List<TrackSource> source, long groupId) {
        // Keeps tracks whose artistId equals groupId; a null source gives an empty list.
        List<TrackSource> result = new ArrayList<TrackSource>();

        if (source == null) {
            return result;
        }

        for (TrackSource track : source) {
            if (track.artistId == groupId) {
                result.add(track);
            }
        }

        return result;
    }

    private static List<TrackSource> filterByName(List<TrackSource> source, String name) {
        // Matches tracks by composer, and the name <unknown> also matches a null or empty
        // composer. No track is added twice, because an empty composer never equals <unknown>. A
        // null name matches tracks whose composer is null.
        List<TrackSource> result = new ArrayList<TrackSource>();

        if (source == null) {
            return result;
        }

        for (TrackSource track : source) {
            if(TextUtils.equals(track.composer, name)) {
                result.add(track);
            }
            if(TextUtils.equals("<unknown>", name) && TextUtils.isEmpty(track.composer)) {
                result.add(track);
            }
        }

        return result;
    }

    /** addTracksToPlaylist under the name ui.BaseActivity calls. */
    public static void addToPlaylist(Context context, List<TrackSource> tracks, long playlistId) {
        addTracksToPlaylist(context, tracks, playlistId);
    }

    public static void addTracksToPlaylist(Context context, List<TrackSource> tracks,
            long playlistId) {
        // Does nothing for a negative id, such as the -1 create entry, or for a null or empty
        // list. Otherwise the tracks are first inserted into the database so each gets a track id,
        // and then they are linked to the playlist.
        if (playlistId >= 0 && tracks != null) {
            tracks.size();
            if (tracks != null && tracks.size() > 0) {
                long trackIds[] = MusicDatabase.getInstance(context.getApplicationContext())
                        .addTracks(tracks);
                // Returned ids are matched to tracks by position, so trackIds must not be longer
                // than the list; a null element gets no id.
                for (int i = 0 ; i < trackIds.length ; i++ ) {
                    TrackSource trackSource = tracks.get(i);
                    if (trackSource != null) {
                        trackSource.trackId = trackIds[i] ;
                    }

                }
                // The broadcast and the toast happen only when at least one row was linked. The
                // plural text uses the list size as both the count and the argument, so 3 tracks
                // picks the plural form for 3 and shows 3.
                if(MusicDatabase.getInstance(context.getApplicationContext())
                        .addTracksToPlaylist(tracks, playlistId) > 0) {
                    TrackActions.sendBroadcast(context, "com.teltario.music.playlistchanged");
                    Toast.makeText(context,
                            context.getResources().getQuantityString(R.plurals.add_to_playlist_success_msg_prefix, tracks.size(), tracks.size()), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public static boolean isFilteredSelected(long albumId, long artistId) {
        // True only when every track in the album and artist subset is selected. An empty subset,
        // including the case where tracks is null, counts as selected.
        for (TrackSource track : filterByIds(tracks, albumId, artistId)) {
            if (!selectedTracks.containsKey(track.getUniqueId())) {
                return false;
            }
        }

        return true;
    }

    public static boolean isNameSelected(String name) {
        // Same all-selected test over the composer subset; an empty match returns true.
        for (TrackSource track : filterByName(tracks, name)) {
            if (!selectedTracks.containsKey(track.getUniqueId())) {
                return false;
            }
        }

        return true;
    }

    public static boolean isGroupSelected(long groupId) {
        // Same all-selected test over the tracks of one artist id.
        for (TrackSource track : filterByGroupId(tracks, groupId)) {
            if (!selectedTracks.containsKey(track.getUniqueId())) {
                return false;
            }
        }

        return true;
    }

    public static boolean isSetSelected(Category set) {
        // Checks the category's own sources rather than the cached library.
        for (TrackSource track : set.getSources()) {
            if (!selectedTracks.containsKey(track.getUniqueId())) {
                return false;
            }
        }

        return true;
    }

    public static boolean isSetSelected(TrackCollection set) {
        // Checks the collection's own tracks; an empty collection returns true.
        for (TrackSource track : set.getTracks()) {
            if (!selectedTracks.containsKey(track.getUniqueId())) {
                return false;
            }
        }

        return true;
    }

    public static boolean isTrackSelected(TrackSource source) {
        return selectedTracks.containsKey(source.getUniqueId());
    }

    public static boolean isAllSelected(List<TrackSource> tracks) {
        // An empty list returns true, and a null list throws NullPointerException in the loop.
        for (TrackSource track : tracks) {
            if (!selectedTracks.containsKey(track.getUniqueId())) {
                return false;
            }
        }

        return true;
    }

    public static void toggleFilteredGroup(long albumId, long artistId) {
        // All-or-nothing toggle. If every matching track is selected, all of them are removed;
        // otherwise all are added, so a partial selection becomes a full one.
        List<TrackSource> filtered = filterByIds(tracks, albumId, artistId);

        if (isFilteredSelected(albumId, artistId)) {
            for (TrackSource track : filtered) {
                selectedTracks.remove(track.getUniqueId());
            }
        } else {
            for (TrackSource track : filtered) {
                selectedTracks.put(track.getUniqueId(), track);
            }
        }
    }

    public static void toggleName(String name) {
        // Same all-or-nothing toggle over the composer subset from filterByName.
        List<TrackSource> filtered = filterByName(tracks, name);

        if (isNameSelected(name)) {
            for (TrackSource track : filtered) {
                selectedTracks.remove(track.getUniqueId());
            }
        } else {
            for (TrackSource track : filtered) {
                selectedTracks.put(track.getUniqueId(), track);
            }
        }
    }

    public static void toggleGroupSelection(long groupId) {
        // Same all-or-nothing toggle over the tracks of one artist id.
        List<TrackSource> filtered = filterByGroupId(tracks, groupId);

        if (isGroupSelected(groupId)) {
            for (TrackSource track : filtered) {
                selectedTracks.remove(track.getUniqueId());
            }
        } else {
            for (TrackSource track : filtered) {
                selectedTracks.put(track.getUniqueId(), track);
            }
        }
    }

    public static void toggleSet(Category set) {
        // All-or-nothing toggle over the category's sources.
        List<TrackSource> filtered = set.getSources();

        if (isSetSelected(set)) {
            for (TrackSource track : filtered) {
                selectedTracks.remove(track.getUniqueId());
            }
        } else {
            for (TrackSource track : filtered) {
                selectedTracks.put(track.getUniqueId(), track);
            }
        }
    }

    public static void toggleSet(TrackCollection set) {
        // All-or-nothing toggle over the collection's tracks.
        List<TrackSource> filtered = set.getTracks();

        if (isSetSelected(set)) {
            for (TrackSource track : filtered) {
                selectedTracks.remove(track.getUniqueId());
            }
        } else {
            for (TrackSource track : filtered) {
                selectedTracks.put(track.getUniqueId(), track);
            }
        }
    }

    public static void toggleTrackSelection(TrackSource source) {
        // Another track object with the same unique id counts as the same track, so it removes the
        // stored entry.
        String key = source.getUniqueId();
        if (selectedTracks.containsKey(key)) {
            selectedTracks.remove(key);
        } else {
            selectedTracks.put(key, source);
        }
    }

    public static void toggleTracks(List<TrackSource> tracks) {
        // All-or-nothing toggle over a list the caller supplies rather than the cached library.
        if (isAllSelected(tracks)) {
            for (TrackSource track : tracks) {
                selectedTracks.remove(track.getUniqueId());
            }
        } else {
            for (TrackSource track : tracks) {
                selectedTracks.put(track.getUniqueId(), track);
            }
        }
    }

    public static boolean isSelectionEmpty() {
        return selectedTracks.size() == 0;
    }

    public static void clearSelection() {
        if (selectedTracks != null) {
            selectedTracks.clear();
        }
    }

    /**
     * The dialog is shown first and its list is filled afterwards. Taps go to
     * ActivityPlaylistClickListener, and the create result comes back to the activity under
     * requestCode.
     */
    public static void showAddToPlaylistDialog(Activity activity, List<TrackSource> tracks,
            int requestCode) {
        ListView listView = new ListView(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(listView);
        builder.setNegativeButton(R.string.cancel_text, new NegativeNoOpListener());

        AlertDialog dialog = builder.create();
        dialog.setTitle(R.string.add_to_playlist);
        dialog.show();

        ArrayList<HashMap<String, String>> playlistEntries = loadPlaylistEntries(activity);
        // Only playlist_name is shown; the listener reads playlist_id from the same map by
        // position.
        listView.setAdapter(new SimpleAdapter(activity, playlistEntries,
                android.R.layout.simple_list_item_1, new String[] {"playlist_name"},
                new int[] {android.R.id.text1}));
        listView.setOnItemClickListener(new ActivityPlaylistClickListener(activity, requestCode,
                dialog, playlistEntries, tracks));
    }

    /**
     * Same dialog for a fragment. FragmentPlaylistClickListener delivers the create result to the
     * fragment, or to its parent when the fragment is a QueueFragment.
     */
    public static void showAddToPlaylistDialog(Fragment fragment, List<TrackSource> tracks,
            int requestCode) {
        ListView listView = new ListView(fragment.getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setView(listView);
        builder.setNegativeButton(R.string.cancel_text, new CancelNoOpListener());

        AlertDialog dialog = builder.create();
        dialog.setTitle(R.string.add_to_playlist);
        dialog.show();

        ArrayList<HashMap<String, String>> playlistEntries = loadPlaylistEntries(fragment.getActivity());
        listView.setAdapter(new SimpleAdapter(fragment.getActivity(), playlistEntries,
                android.R.layout.simple_list_item_1, new String[] {"playlist_name"},
                new int[] {android.R.id.text1}));
        listView.setOnItemClickListener(new FragmentPlaylistClickListener(fragment, requestCode,
                dialog, playlistEntries, tracks));
    }

    /**
     * Cancel does nothing beyond closing the dialog; OK calls removeFromPlaylist through
     * RemoveFromPlaylistListener.
     */
    public static void confirmRemoveFromPlaylist(Context context, final long playlistId,
            String playlistName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setNegativeButton(R.string.cancel_text, new NeutralNoOpListener());

        builder.setPositiveButton(R.string.ok_text, new RemoveFromPlaylistListener(context,
                playlistId, playlistName));

        AlertDialog dialog = builder.create();
        dialog.setTitle(R.string.remove_playlist_confirm_title);

        String msg = context.getResources().getString(R.string.remove_playlist_confirm_msg);

        try {
            // The message resource is used as a format string with the playlist name as its only
            // argument.
            msg = String.format(msg, playlistName);
        } catch (UnknownFormatConversionException e) {
            // error in string format; the message is shown without the playlist name
            msg = context.getResources().getString(R.string.remove_playlist_confirm_msg);
        }
        dialog.setMessage(msg);
        dialog.show();
    }

    public static int removeFromPlaylist(Context context, long playlistId) {
        // Returns the count from deletePlaylist; the broadcast and the toast happen only when that
        // count is positive.
        int result = MusicDatabase.getInstance(context.getApplicationContext()).deletePlaylist(context, playlistId);

        if (result > 0) {
            TrackActions.sendBroadcast(context, "com.teltario.music.playlistchanged");
            Toast.makeText(context, context.getResources()
                    .getString(R.string.remove_playlist_confirm_toast), Toast.LENGTH_SHORT).show();
        }

        return result;
    }

    public static boolean checkPlaylistFlag(Context context, long playlistId){
        // Reports whether the database still holds a playlist with this id.
        return MusicDatabase.getInstance(context.getApplicationContext()).playlistExists(playlistId);
    }

    public static int deleteTrackFromPlaylist(Context context,
            long id, String songName) {
        // Deletes a single playlist entry row by its playlist_track_id, not by track id, so the
        // same track elsewhere in the playlist stays. Returns 0 and shows no toast when the
        // database is null or closed.
        SQLiteDatabase db = MusicDatabase.getInstance(context.getApplicationContext()).getWritableDatabase();
        int numOfRowsAffected = 0;
        if (db != null && db.isOpen()) {
            db.beginTransaction();
            numOfRowsAffected = db.delete("playlists_track", "playlist_track_id = ? ", new String[] {
                    String.valueOf(id)});
            // Marking the transaction successful before endTransaction commits the delete; without
            // this step endTransaction rolls it back.
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        if (numOfRowsAffected > 0) {
            TrackActions.sendBroadcast(context, "com.teltario.music.playlistchanged");
            // The toast shows the song name in quotes followed by the removal message.
            Toast.makeText(
                    context,
                    "\""
                            + songName
                            + "\" "
                            + context.getResources().getString(
                                    R.string.toast_remove_from_playlist),
                    Toast.LENGTH_SHORT).show();
        }
        return numOfRowsAffected;
    }

    public static ArrayList<TrackSource> toTrackSources(
            ArrayList<PlayListSource> source) {
        // Copies the elements into a new list typed as TrackSource; the elements are the same
        // objects, not copies.
        ArrayList<TrackSource> result = new ArrayList<TrackSource>();
        for (TrackSource track : source) {
            result.add(track);
        }
        return result;
    }

    public static void showPickSourceDialog(Activity activity) {
        // Offers local storage plus cloud accounts. With no accounts, or outside a supported
        // region, it opens PickLocalActivity directly and shows no dialog.
        ListView listView = new ListView(activity);
        ArrayList<HashMap<String, String>> lvItems = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> localPick = new HashMap<String, String>();

        // The local entry is always first, which matches position 0 in CloudPickerClickListener;
        // it sets no account_name, so that field shows nothing.
        localPick.put("cloud_name", activity.getResources().getString(R.string.source_local));
        localPick.put("account", "");
        lvItems.add(localPick);
        lvItems.addAll(CloudHelper.getCloudAccounts(activity));

        if (lvItems.size() == 1 || !MusicUtils.isSupportedRegion()) {
            Intent pickLocalIntent = new Intent(activity, PickLocalActivity.class);
            activity.startActivity(pickLocalIntent);
        } else {
            String[] from = {"cloud_name", "account_name"};
            int[] to = {R.id.cloud_name, R.id.account_name};

            listView.setAdapter(new SimpleAdapter(activity, lvItems,
                    R.layout.simple_account_name_item, from , to));
            listView.setOnItemClickListener(new CloudPickerClickListener(activity, lvItems));

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(listView);
            builder.setNegativeButton(R.string.cancel_text,
                    new EmptyDialogListener());

            // Kept in the static field so CloudPickerClickListener can cancel it after a pick.
            cloudDialog = builder.create();
            cloudDialog.setTitle(R.string.pick_source_title);
            cloudDialog.show();
        }
    }
}
