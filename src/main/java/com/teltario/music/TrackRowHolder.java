/*
 * Caches the views of one track-list row and a reusable char buffer for its title. It is tied to
 * the TrackListAdapter that created it, and every field except owner is left unset here for other
 * code to fill.
 */
package com.teltario.music;

import android.database.CharArrayBuffer;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

final class TrackRowHolder {
	RadioButton selectedRadio;
	CheckBox selectedCheck;
	TextView durationView;
	TextView artistView;
	TextView titleView;
	char[] titleChars;
	CharArrayBuffer titleBuffer;
	final TrackListAdapter owner;

	TrackRowHolder(TrackListAdapter adapter) {
		this.owner = adapter;
	}
}
