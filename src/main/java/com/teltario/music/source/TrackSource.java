/*
 * Mutable track description carried between Android components as a Parcel. The parcel constructor
 * and writeToParcel walk the same fourteen fields in the same order, with cloud_id last so a
 * subclass can append after it. Equality and hashing use only five identity fields, so two records
 * differing only in album, artist, size or URIs count as the same track.
 */
package com.teltario.music.source;

import android.os.Parcel;
import android.os.Parcelable;

public class TrackSource implements Parcelable{
	
	/**
	 * Numeric fields start at -1 and strings at null until a setter or the parcel constructor
	 * fills them.
	 */
	protected long _id = -1;
	protected long audio_id = -1;
    protected String cloud_id = null;
    protected String cloud_uid = null;
    protected String title = null ;
    protected String album = null;
    protected long album_id = -1;
    protected String artist = null;
    protected long duration = -1 ;
    protected String Uri = null;
    protected String thumbnailUri = null;
    protected String lastmodifydate = null;
    protected long size = -1;
    protected long playlist_uid = -1;  
	
	/**
	 * Reads must match writeToParcel exactly in order and type: a Parcel carries no field names,
	 * so moving one line shifts every later value into the wrong field.
	 */
	public TrackSource(Parcel parcel) {
		_id = parcel.readLong();
		audio_id = parcel.readLong();
		cloud_uid = parcel.readString();
		title = parcel.readString();
		album = parcel.readString();
		album_id = parcel.readLong();
		artist = parcel.readString();
		duration = parcel.readLong();
		Uri = parcel.readString();
		thumbnailUri = parcel.readString();
		lastmodifydate = parcel.readString();
		size = parcel.readLong();
		playlist_uid = parcel.readLong();
		cloud_id = parcel.readString();
	}
	
	/**
	 * Sets only cloud_id; all other fields keep their unset defaults.
	 */
	public TrackSource(String id) {
		cloud_id = id;
	}

	public TrackSource() {
		
	}
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
	
		parcel.writeLong(_id);
		parcel.writeLong(audio_id);
		parcel.writeString(cloud_uid);
		parcel.writeString(title);
		parcel.writeString(album);
		parcel.writeLong(album_id);
		parcel.writeString(artist);
		parcel.writeLong(duration);
		parcel.writeString(Uri);
		parcel.writeString(thumbnailUri);
		parcel.writeString(lastmodifydate);
		parcel.writeLong(size);
		parcel.writeLong(playlist_uid);
		parcel.writeString(cloud_id);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Comparing with getClass rather than instanceof means a NetWorkSource never equals a
	 * TrackSource, even with identical fields; two null strings compare as equal.
	 */
	@Override
	public boolean equals(Object obj) {

		 if (this == obj)
	            return true;
	     if (obj == null)
	         return false;
	     if (getClass() != obj.getClass())
	          return false;
	     TrackSource other = (TrackSource) obj;
	     if (audio_id != other.audio_id)
	          return false;
	     
	     if (cloud_id == null) {
	         if (other.cloud_id != null)
	             return false;
	     } 
	     else if (!cloud_id.equals(other.cloud_id))
	            return false;
	        
	     if (cloud_uid == null) {
	            if (other.cloud_uid != null)
	                return false;
	     }
	     else if (!cloud_uid.equals(other.cloud_uid))
	            return false;
	        
	     if (playlist_uid != other.playlist_uid)
	            return false;
	     if (title == null) {
	            if (other.title != null)
	                return false;
	     } 
	     else if (!title.equals(other.title))
	           return false;
	     return true;
	}

	@Override
	public int hashCode() {
		// Combines the same five fields as equals, so equal objects hash alike. Each long is
		// folded to an int by XOR of its high and low halves: for audio_id -1 the fold gives 0, so
		// an unset id starts result at 31. Keep these fields unchanged while the object is a key
		// in a hash-based collection, or it sits in the wrong bucket.
		int result = 31 + (int) (audio_id ^ (audio_id >>> 32));
		result = 31 * result + (cloud_id == null ? 0 : cloud_id.hashCode());
		result = 31 * result + (cloud_uid == null ? 0 : cloud_uid.hashCode());
		result = 31 * result + (int) (playlist_uid ^ (playlist_uid >>> 32));
		result = 31 * result + (title == null ? 0 : title.hashCode());
		return result;
	}
	
	public void set_Id(long id) {
		_id = id;
	}
	
	public void setAudioId(long id) {
		audio_id = id;
	}
	
	public void setCloudId(String cloud_id) {
		this.cloud_id = cloud_id;
	}
	
	public void setCloudUid(String cloud_uid) {
		this.cloud_uid = cloud_uid;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setAlbum(String album) {
		this.album = album;
	}
	
	public void setAlbumId(long id) {
		album_id = id;
	}
	
	public void setArtist(String artist) {
		this.artist = artist;
	}
	
	public void setDuration(long time) {
		duration = time;
	}
	
	public void setUri(String uri) {
		Uri = uri;
	}
	
	public void setThumbnailUri(String uri) {
		thumbnailUri = uri;
	}
	
	public void setLastmodifydate(String time) {
		lastmodifydate = time;
	}
	
	public void setSize(long size) {
		this.size = size;
	}
	
	public void setPlaylistUid(long uid) {
		playlist_uid = uid;
	}
	
	//The method to get value
	public long get_Id() {
		return _id;
	}
	
	public long getAudioId() {
		return audio_id;
	}
	
	public String getCloudId() {
		return cloud_id;
	}
	
	public String getCloudUid() {
		return cloud_uid;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getAlbum() {
		return album;
	}
	
	public long getAlbumId() {
		return album_id;
	}
	
	public String getArtist() {
		return artist;
	}
	
	public long getDuration() {
		return duration;
	}
	
	public String getUri() {
		return Uri;
	}
	
	public String getThumbnailUri() {
		return thumbnailUri;
	}
	
	public String getLastmodifydate() {
		return lastmodifydate;
	}
	
	public long getSize() {
		return size;
	}
	
	public long getPlaylistUid() {
		return playlist_uid;
	}
	
	/**
	 * Android calls this to rebuild a TrackSource from a parcel; a subclass's parcel must be read
	 * with that subclass's own CREATOR because its extra trailing string is not read here.
	 */
	public static final Parcelable.Creator<TrackSource> CREATOR = new Creator<TrackSource>() {

		@Override
		public TrackSource createFromParcel(Parcel source) {
			
			return new TrackSource(source);
		}

		@Override
		public TrackSource[] newArray(int size) {
			return new TrackSource[size];
		}

	};


}
