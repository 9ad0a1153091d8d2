/*
 * Holds one track's audio id, file path and duration in milliseconds, together with the detected
 * first-sound and silence-start times in milliseconds. A value of -1 in any field, or "-1" for the
 * path, means unset.
 */
package com.teltario.gapless;

public class MusicSet {
    private String path;
    private long musicTime, firstTime, endTime;
    private long audioId;

    public MusicSet() {
        audioId = -1;
        path = "-1";
        firstTime = -1;
        endTime = -1;
        musicTime = -1;
    }

    /**
     * The argument order is id, path, duration, first time, end time.
     */
    public MusicSet(long id,String path,long musicTime,long firstTime,long endTime) {
        audioId = id;
        this.path = path;

        this.firstTime = firstTime;
        this.endTime = endTime;

        this.musicTime = musicTime;
    }

    /**
     * Restores the same unset values as the no-argument constructor.
     */
    public void clear() {
        audioId = -1;
        path = "-1";
        firstTime = -1;
        endTime = -1;
        musicTime = -1;
    }

    /**
     * Copies all five fields by value, so the two objects stay independent afterwards, except that
     * they share the path string.
     */
    public void move(MusicSet newMusic) {
        path = newMusic.path;

        firstTime = newMusic.firstTime;
        endTime = newMusic.endTime;

        musicTime = newMusic.musicTime;
        audioId = newMusic.audioId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getAudioId() {
        return audioId;
    }

    public void setAudioId(long audioId) {
        this.audioId = audioId;
    }

    public long getMusicTime() {
        return musicTime;
    }

    public void setMusicTime(long MusicTime) {
        this.musicTime = MusicTime;
    }

    public long getFirstTime() {
        return firstTime;
    }

    public void setFirstTime(long firstTime) {
        this.firstTime = firstTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
