/*
 * A media item record holding text metadata, a URI, a thumbnail and numeric size, duration and
 * bitrate values, which can be passed between Android components. It is built empty through the
 * constructor and filled by setters, read from a Bundle by fromBundle, or written to a Parcel and
 * rebuilt by DataItemCreator. The parcel order in writeToParcel must match the reads in
 * DataItemCreator exactly. Neither sampleRate nor container travels through a Parcel, so a rebuilt
 * item carries the constructor defaults for both.
 */
package com.teltario.DLNA.DMC.DataStructure;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class DataItem implements Parcelable {

    /**
     * Android finds this public static field by reflection when it unparcels the type, so it must
     * keep this exact name and modifiers.
     */
    public static final Parcelable.Creator<DataItem> CREATOR = new DataItemCreator();
    private boolean seekable;
    private String id;
    private String title;
    private String artist;
    private String album;
    private String genre;
    private String uri;
    private String date;
    private String thumbnailUri;
    private String resolution;
    private long duration;
    private long bitrate;
    private long size;
    private int sampleRate;
    private boolean container;
private String itemClassName;

/**
 * Returning 0 declares that the parcel holds no file descriptors.
 */
@Override
    public int describeContents() { return 0; }

@Override
    public void writeToParcel(Parcel dest, int flags) {
// Writes ten strings, three longs and one int in a fixed order that createFromParcel reads back
// position by position. Reordering, adding or dropping a value here without the same change there
// shifts every later read.
dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.album);
        dest.writeString(this.artist);
        dest.writeString(this.genre);
dest.writeString(this.itemClassName);

dest.writeString(this.uri);
        dest.writeString(this.thumbnailUri);
        dest.writeString(this.date);
        dest.writeString(this.resolution);
        dest.writeLong(this.duration);
        dest.writeLong(this.bitrate);
        dest.writeLong(this.size);
        // The boolean travels as an int, with 1 for true and 0 for false.
        dest.writeInt(this.seekable ? 1 : 0);
    }

    /**
     * Strings start empty rather than null and numbers start at zero. Items are seekable by
     * default, and the sample rate starts at -1, which has no setter.
     */
    public DataItem() {
seekable = true;
        container = false;
        id = "";
        title = "";
        album = "";
        artist = "";
        genre = "";
        itemClassName = "";
        uri = "";
        thumbnailUri = "";
        date = "";
        resolution = "";
        duration = 0L;
        bitrate = 0L;
        size = 0L;
        sampleRate = -1;
    }

    /**
     * The bundle must not be null. A missing string key yields null rather than the constructor's
     * empty string. A missing long yields 0, and a missing boolean yields false, so an item built
     * from an empty bundle is not seekable. The sample rate is not read and stays -1.
     */
    public static DataItem fromBundle(Bundle b) {
DataItem ret = new DataItem();
        ret.id = b.getString("key_dataitem_id");
        ret.title = b.getString("key_dataitem_title");
        ret.album = b.getString("key_dataitem_album");
        ret.artist = b.getString("key_dataitem_artist");
        ret.genre = b.getString("key_dataitem_genre");
ret.itemClassName = b.getString("key_dataitem_itemclassname");

ret.uri = b.getString("key_dataitem_uri");
        ret.thumbnailUri = b.getString("key_dataitem_thumbnailuri");
        ret.date = b.getString("key_dataitem_date");
        ret.resolution = b.getString("key_dataitem_resolution");
        ret.duration = b.getLong("key_dataitem_duration");
        ret.bitrate = b.getLong("key_dataitem_bitrate");
        ret.size = b.getLong("key_dataitem_size");
        ret.seekable = b.getBoolean("key_dataitem_seekable");
        // This is the only path that sets container, since no setter or parcel value covers it.
        ret.container = b.getBoolean("key_iscontainer");
        return ret;
    }

    public final String getAlbum() {
return this.album;
    }

    public final String getArtist() {
return this.artist;
    }

    public final long getDuration() {
        return this.duration;
    }

    public final String getId() {
        return this.id;
    }

    public final String getGenre() {
        return this.genre;
    }

    public final int getSampleRate() {
        return this.sampleRate;
    }

    public final String getThumbnailUri() {
        return this.thumbnailUri;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getUri() {
        return this.uri;
    }

    /** The date that setDate stored. */
    public final String getLastmodifydate() {
        return this.date;
    }

    public final long getSize() {
        return this.size;
    }

    public final boolean isContainer() {
        return this.container;
    }

    public final void setAlbum(String alb) {
this.album = alb;
    }

    public final void setArtist(String art) {
this.artist = art;
    }

    public final void setBitrate(long bitRate) {
this.bitrate = bitRate;
    }

    public final void setDate(String date) {
this.date = date;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    public final void setId(String item_id) {
        this.id = item_id;
    }

    public final void setGenre(String g) {
        this.genre = g;
    }

    public final void setItemClassName(String item_classname) {
this.itemClassName = item_classname;
    }

    public final void setResolution(String res) {
this.resolution = res;
    }

    public final void setSeekable(boolean val) {
        this.seekable = val;
    }

    public final void setSize(long s) {
this.size = s;
    }

public final void setThumbnailUri(String thumbnail_uri) {
this.thumbnailUri = thumbnail_uri;
    }

    public final void setTitle(String t) {
        this.title = t;
    }

    public final void setUri(String u) {
this.uri = u;
    }
}
