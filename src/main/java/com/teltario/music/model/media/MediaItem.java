/*
 * Base holder for a media entry's name, label, description, URI, index and enabled flag.
 * Subclasses read the protected fields directly, and callers use the setters and getters.
 */
package com.teltario.music.model.media;

public class MediaItem {

	// Name of the item.
	protected String mName;

	protected String label;

	protected String description;

	protected String uri;

	/**
	 * Defaults to 0 until setIndex is called.
	 */
	protected int index;

	/**
	 * Starts true here, but the Song constructor sets it to false.
	 */
	public boolean enabled = true;

	public final void setIndex(int index) {
		this.index = index;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final void setUri(String uri) {
		this.uri = uri;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final int getIndex() {
		return index;
	}

	public final String getDescription() {
		return description;
	}

	public final String getUri() {
		return uri;
	}

	public final String getLabel() {
		return label;
	}

	public final String getName() {
		return mName;
	}

	public final void setName(String mName) {
		this.mName = mName;
	}

}
