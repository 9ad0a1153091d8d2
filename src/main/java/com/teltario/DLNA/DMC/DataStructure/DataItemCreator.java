/*
 * Rebuilds a DataItem from a Parcel for the CREATOR field in DataItem. It starts from a default
 * item and applies each parcel value through a setter, in the same order that writeToParcel wrote
 * them.
 */
package com.teltario.DLNA.DMC.DataStructure;

import android.os.Parcel;
import android.os.Parcelable;

final class DataItemCreator implements Parcelable.Creator<DataItem> {

    @Override
    public final DataItem createFromParcel(Parcel in) {
// Starting from the no-argument constructor leaves container false and sampleRate -1, since the
// parcel carries neither.
DataItem item = new DataItem();
        item.setId(in.readString());
        item.setTitle(in.readString());
        item.setAlbum(in.readString());
        item.setArtist(in.readString());
        item.setGenre(in.readString());
item.setItemClassName(in.readString());

item.setUri(in.readString());
        item.setThumbnailUri(in.readString());
        item.setDate(in.readString());
        item.setResolution(in.readString());
        item.setDuration(in.readLong());
        item.setBitrate(in.readLong());
        item.setSize(in.readLong());
        // Any int other than 1 reads back as not seekable.
        item.setSeekable(in.readInt() == 1);
        return item;
    }

    /**
     * Android uses this to allocate typed arrays when it unparcels lists of items, and every slot
     * starts as null.
     */
    @Override
    public final DataItem[] newArray(int size) { return new DataItem[size]; }

}
