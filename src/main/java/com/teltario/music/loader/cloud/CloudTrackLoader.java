/*
 * Builds Song objects for the items of one cloud folder and then overlays local track data on
 * them. A first pass copies each folder-item row from CloudUtils into a Song and tags it with the
 * owner account id and the cloud id. A second pass looks up MusicDatabase rows whose cloud_file_id
 * is among those items. It copies their audio, album and artist ids, album and artist onto the
 * Song with the same cloud_id. The list field is cleared and reused on every load.
 */
package com.teltario.music.loader.cloud;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltario.music.cloud.CloudUtils;
import com.teltario.music.database.MusicDatabase;
import com.teltario.music.loader.BaseMediaLoader;
import com.teltario.music.model.media.Song;

import java.util.ArrayList;

public final class CloudTrackLoader extends BaseMediaLoader {

    private final ArrayList<Song> files = new ArrayList<Song>();
    private int ownerId;
    private int folderId;
    private String source;
    private String cloudId;

    /**
     * Constructor of <code>CloudTrackLoader</code>
     *
     * @param context The {@link Context} to use
     */
    public CloudTrackLoader(final Context context, final String cloudId,
            final int accountId, final int folderId, final String source) {
        super(context);
        this.ownerId = accountId;
        this.folderId = folderId;
        this.source = source;
        this.cloudId = cloudId;
    }

    @Override
    public final Object loadInBackground() {
        files.clear();
        final Context context = getContext();
        final Cursor c = CloudUtils.queryFolderItems(context, folderId);

        if (c != null && c.moveToFirst()) {
            // Walk through the cloud DB and add the items.
            do {
                Song track = new Song();
                track.setIndex(c.getInt(c.getColumnIndex("_id")));
                // The cloud_id column is stored as the Song's uri; the second pass matches
                // database rows against this value.
                track.setUri(c.getString(c.getColumnIndex("cloud_id")));
                track.setName(c.getString(c.getColumnIndex("name")));
                track.setYear(c.getInt(c.getColumnIndex("folder_id")));
                track.setTrackNumber(c.getInt(c.getColumnIndex("mimetype")));
                track.setGenre(c.getString(c.getColumnIndex("thumbnail_uri")));
                track.setDuration(c.getInt(c.getColumnIndex("duration")));
                String rawFile = c.getString(c.getColumnIndex("rawfile_uri"));
                // A null rawfile_uri becomes an empty string before it is stored through
                // setComposer.
                StringBuilder rawFileStr = new StringBuilder(rawFile == null ? "" : rawFile);
                // The owner account id is stored as text in the description, and the cloud id
                // later goes into the label.
                track.setDescription(String.valueOf(ownerId));
                track.setComposer(rawFileStr.toString());
                track.setArtist(c.getString(c.getColumnIndex("artist")));
                track.setAlbum(c.getString(c.getColumnIndex("album")));

                track.setLabel(cloudId);
                files.add(track);
            } while (c.moveToNext());
        }

        if (c != null) {
            c.close();
        }

        // Runs only with at least one item, so the IN list is never empty. With indexes 3, 7 and 9
        // the loop builds "cloud_file_id IN ( 3,7,9," and deleteCharAt drops the trailing comma
        // before ")" is appended.
        if (files.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("cloud_file_id" + " IN ( ");
            for (Song track : files) {
                sb.append(track.getIndex() + ",");
            }
            sb.deleteCharAt(sb.length() - 1).append(")");

            MusicDatabase db = MusicDatabase.getInstance(context);
            Cursor track = db.queryTracks(null, sb.toString(), null);

            if (track != null && track.moveToFirst()) {
                do {
                    String uniqueCloudId = track.getString(track.getColumnIndex("cloud_id"));
                    long trackId = track.getLong(track.getColumnIndex("audio_id"));
                    long albumId = track.getLong(track.getColumnIndex("album_id"));
                    long artistId = track.getLong(track.getColumnIndex("artist_id"));
                    String album = track.getString(track.getColumnIndex("album"));
                    String artist = track.getString(track.getColumnIndex("artist"));

                    // Only the first Song whose uri equals the row's cloud_id is updated; Songs
                    // with no matching row keep the values from the first pass.
                    for(Song tr : files) {
                        if (!TextUtils.equals(tr.getUri(), uniqueCloudId)) continue;

                        tr.setSize(trackId);
                        tr.setBitrate(albumId);
                        tr.setModified(artistId);
                        tr.setAlbum(album);
                        tr.setArtist(artist);
                        break;
                    }

                } while (track.moveToNext());
            }

            if (track != null) {
                track.close();
            }
        }

        return files;
    }
}
