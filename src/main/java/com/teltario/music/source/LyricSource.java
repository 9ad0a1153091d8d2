/*
 * Lyric record for one id that can be passed through an Android Parcel; setters fill in the lyric
 * text and its timestamp, duration and location after construction. Only the id is written to the
 * parcel, so a copy rebuilt by CREATOR keeps the id while the other four fields come back as null
 * and 0.
 */
package com.teltario.music.source;

import android.os.Parcel;
import android.os.Parcelable;

public class LyricSource implements Parcelable{
	
	private String id = null;
    private String lrc = null;
    private String lrc_timestamp = null ;
    private int lrc_duration = 0;
    private int lrc_location = 0;
    
	/**
	 * Reads the single string that writeToParcel writes; the two methods must stay in step if more
	 * fields are ever parcelled.
	 */
	public LyricSource(Parcel parcel) {
		this.id = parcel.readString();
	}
	
	public LyricSource(String id) {
		this.id = id;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
	
		parcel.writeString(id);
		
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public void setlrc(String lrc) {
		this.lrc = lrc;
	}
	
	public void setlrc_timestamp(String lrc_timestamp) {
		this.lrc_timestamp = lrc_timestamp;
	}
	
	public void setlrc_duration(int lrc_duration) {
		this.lrc_duration = lrc_duration;
	}
	
	public void setlrc_location(int lrc_location) {
		this.lrc_location = lrc_location;
	}
	
	public String getId() {
		return id;
	}
	
	public String getlrc() {
		return lrc;
	}
	
	public String getlrc_timestamp() {
		return lrc_timestamp;
	}
	
	public int getlrc_duration() {
		return lrc_duration;
	}
	
	public int getlrc_location() {
		return lrc_location;
	}

	public static final Parcelable.Creator<LyricSource> CREATOR = new Creator<LyricSource>() {

		@Override
		public LyricSource createFromParcel(Parcel source) {
			
			return new LyricSource(source);
		}

		@Override
		public LyricSource[] newArray(int size) {
			return new LyricSource[size];
		}

	};

}
