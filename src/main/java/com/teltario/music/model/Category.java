/*
 * Plain holder for a category's dates, rating, titles, year and size, and for the list of track
 * sources it groups. It also provides a comparator that orders categories by sortTitle.
 */
package com.teltario.music.model;

import com.teltario.music.model.source.TrackSource;

import java.util.Comparator;
import java.util.List;

public final class Category {

    public long dateAdded;
    public int rating;
    public long dateModified;
    public String sortTitle;
    public String subtitle;
    public int year;
    public int size;

    private List<TrackSource> sources;

    /**
     * Builds a new comparator on each call. Titled entries are ordered with case-sensitive
     * String.compareTo.
     */
    public static Comparator<Category> titleComparator() {
        return new TitleComparator();
    }

    public final List<TrackSource> getSources() {
        // Returns null until setSources is called. Otherwise it returns the very list that was
        // stored.
        return sources;
    }

    public final void setSources(List<TrackSource> sources) {
        this.sources = sources;
    }
}
