/*
 * Rebuilds TrackSource objects from a parcel and sizes arrays of them, serving as
 * TrackSource.CREATOR.
 */
package com.teltario.music.model.source;

import android.os.Parcel;
import android.os.Parcelable;

/*package*/ final class TrackSourceCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new TrackSource(in);
    }
 
    @Override
    public final Object[] newArray(int size) {
        return new TrackSource[size];
    }
}
