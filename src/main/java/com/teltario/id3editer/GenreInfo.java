package com.teltario.id3editer;

/**
 * A track's genre as the media library holds it: the genre row id (-1 when the track has none)
 * and its name.
 */
public final class GenreInfo {
    private int id = -1;
    private String name = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
