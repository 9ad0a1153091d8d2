/*
 * Holds the names of twenty track columns as one public constant array, covering ids, cloud
 * location, tags, duration, thumbnail, dates and audio rates.
 */
package com.teltario.music.database;

public interface TrackColumns {
	public static final String[] TRACK_COLUMNS
				= new String[]{ "track_id",
								"audio_id",
								"cloud_id",
								"cloud_type",
								"uri",
								"title",
								"album_id",
								"album",
								"artist_id",
								"artist",
								"composer",
								"genre",
								"duration",
								"thumbnail_uri",
								"date_added",
								"display_name",
								"account",
								"cloud_file_id",
								"sample_rate",
								"bit_rate"};
}
