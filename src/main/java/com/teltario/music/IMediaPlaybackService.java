/*
 * Declares the playback service's cross-process contract as an IInterface: queue editing,
 * transport control, track metadata, shuffle and repeat modes, and a sleep timer. Each of its 50
 * methods has exactly one transaction code in MediaPlaybackServiceStub, which unpacks the
 * arguments, calls the method and writes back any result.
 */
package com.teltario.music;

import android.os.IInterface;
import android.os.RemoteException;

import com.teltario.music.model.source.TrackSource;

public interface IMediaPlaybackService extends IInterface {
    int countTracks(long[] ids) throws RemoteException;

    /**
     * enqueue, enqueueNext and removeAt declare no RemoteException, unlike most methods here, so
     * an implementation cannot throw that checked exception from them.
     */
    void enqueue(long[] ids, int i);

    long getAlbumId() throws RemoteException;

    String getAlbumName() throws RemoteException;

    long getArtistId() throws RemoteException;

    String getArtistName() throws RemoteException;

    long getAudioId() throws RemoteException;

    int getAudioSessionId() throws RemoteException;

    long getCurrentTrackId() throws RemoteException;

    long[] getQueue() throws RemoteException;

    int getPlayingIndex() throws RemoteException;

    int getQueuePosition() throws RemoteException;

    int getQueueSize() throws RemoteException;

    int getRepeatMode() throws RemoteException;

    long getNextId() throws RemoteException;

    /**
     * The stub sends a null result as a lone flag 0; a non-null result goes as flag 1 followed by
     * the source's own parcel data.
     */
    TrackSource getTrackSource() throws RemoteException;

    int getShuffleMode() throws RemoteException;

    int[] getShuffleOrder() throws RemoteException;

    String getTrackName() throws RemoteException;

    int indexOf(long id) throws RemoteException;

    boolean isPlaying() throws RemoteException;

    boolean isRepeating() throws RemoteException;

    boolean isShuffleEnabled() throws RemoteException;

    void moveQueueItem(int from, int to) throws RemoteException;

    void next() throws RemoteException;

    void pause() throws RemoteException;

    void play() throws RemoteException;

    long position() throws RemoteException;

    void prev() throws RemoteException;

    /**
     * Takes both ends of a range and returns an int, which the stub writes back to the caller
     * unchanged.
     */
    int removeFromQueue(int first, int last) throws RemoteException;

    int removeTrack(int id) throws RemoteException;

    void removeAt(int position);

    void setDataSource(String path) throws RemoteException;

    void setNextDataSource(String path) throws RemoteException;

    void setQueuePosition(int position) throws RemoteException;

    void setRepeatMode(int mode) throws RemoteException;

    void setShuffleMode(int mode) throws RemoteException;

    void stop() throws RemoteException;
    
    /**
     * Returns a long of its own rather than echoing the argument, and that returned value is what
     * a remote caller receives.
     */
    long seek(long position) throws RemoteException;
    
    void toggleShuffle() throws RemoteException;

    void enqueueNext(long[] ids, int i);

    void clearQueue() throws RemoteException;
    
    String getPath() throws RemoteException;

    long duration() throws RemoteException;

    void refreshMetadata() throws RemoteException;

    boolean isBuffering() throws RemoteException;

    void startSleepTimer(int seconds) throws RemoteException;

    void cancelSleepTimer() throws RemoteException;

    boolean isSleepTimerRunning() throws RemoteException;

    int getSleepTimerRemaining() throws RemoteException;
}
