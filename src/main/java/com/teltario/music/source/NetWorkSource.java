/*
 * Track record extending TrackSource whose parcel form is the parent's fields followed by one
 * extra copy of cloud_id, read back in the same order by its own CREATOR.
 */
package com.teltario.music.source;

import android.os.Parcel;
import android.os.Parcelable;

public class NetWorkSource extends TrackSource implements Parcelable {
	
	public NetWorkSource(){
		
	}
	
	public NetWorkSource(Parcel parcel){
		super(parcel);
		cloud_id = parcel.readString();
		
	}
	
	/**
	 * Runs the parent's no-argument constructor, so every other field keeps its unset default.
	 */
	public NetWorkSource(String id){
		cloud_id = id;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel,flags);
		parcel.writeString(cloud_id);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<NetWorkSource> CREATOR = new Creator<NetWorkSource>() {

		@Override
		public NetWorkSource createFromParcel(Parcel source) {
			return new NetWorkSource(source);
		}

		@Override
		public NetWorkSource[] newArray(int size) {
			return new NetWorkSource[size];
		}

	};
}
