/*
 * Pairs a playlist id and name with a changeable list of its entries; equals is not overridden, so
 * playlists compare by identity.
 */
package com.teltario.music.model;

import com.teltario.music.model.source.PlayListSource;

import java.util.ArrayList;
import java.util.List;

public final class Playlist {

	public long playlistId = -1;
	public String name;
	public List<PlayListSource> sources = new ArrayList<PlayListSource>();

	public Playlist(long id, String name) {
		this.playlistId = id;
		this.name = name;
	}

}
