/*
 * Forwards playback, queue and sleep-timer commands through a Binder handle to a music service in
 * another process. Every public method packs its arguments with the shared helper call. That
 * helper prefixes the interface descriptor, sends a blocking transaction under a fixed code from 1
 * to 50, and surfaces any exception the remote side reported. It hands back the reply parcel
 * positioned at the result, from which the calling method reads one value and which it must
 * recycle afterwards. The only state is the remote binder, set once at construction.
 */
package com.teltario.music;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.teltario.music.model.source.TrackSource;

/**
 * Client side of IMediaPlaybackService for a service in another process: each call writes its
 * arguments, in order, under the transaction code that MediaPlaybackServiceStub reads.
 */
final class MediaPlaybackServiceProxy implements IMediaPlaybackService {
    /**
     * Binder of the remote service; every transaction goes through it, and asBinder returns it
     * unchanged.
     */
    private final IBinder remote;

    MediaPlaybackServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /** Sends the arguments under code and returns the reply, past its status header. */
    private Parcel call(int code, Object... args) throws RemoteException {
        // Both parcels come from the platform pool. data is always returned to it in finally,
        // while reply is returned here only on failure, because on success it passes to the
        // caller.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The descriptor goes first so the receiving side can check it before reading any
            // argument.
            data.writeInterfaceToken("com.teltario.music.IMediaPlaybackService");
            // Arguments are written in the order passed, and the boxed type of each one picks the
            // writer. An int argument becomes Integer and goes through writeInt, and a long
            // becomes Long and goes through writeLong, so call(27, 5L) writes eight bytes while
            // call(29, 5) writes four.
            for (Object arg : args) {
                if (arg instanceof Integer) {
                    data.writeInt((Integer) arg);
                } else if (arg instanceof Long) {
                    data.writeLong((Long) arg);
                } else if (arg instanceof long[]) {
                    data.writeLongArray((long[]) arg);
                } else {
                    // Anything else is cast to String. A null argument reaches this branch and is
                    // written as a null string, while any other type fails the cast with
                    // ClassCastException, which the catch below handles like any runtime error.
                    data.writeString((String) arg);
                }
            }
            // Flags 0 makes this a two-way blocking call, so the reply is filled before transact
            // returns.
            remote.transact(code, data, reply, 0);
            // Consumes the status header and rethrows any exception the remote side wrote into it,
            // so a caller reading the reply starts at the result value.
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    @Override
    public void setNextDataSource(String path) throws RemoteException {
        // Calls with no result still recycle the reply at once, since call leaves that to the
        // caller.
        call(1, path).recycle();
    }

    @Override
    public void enqueue(long[] ids, int i) {
        // This method declares no RemoteException, so a failed transaction is caught and dropped
        // and the caller gets no sign of it, while runtime exceptions still propagate. enqueueNext
        // and removeAt do the same.
        try {
            call(2, ids, i).recycle();
        } catch (RemoteException e) {
        }
    }

    @Override
    public int getQueuePosition() throws RemoteException {
        // Methods that return a result read one value from the reply and recycle it in finally, so
        // the parcel goes back to the pool even if the read throws.
        Parcel reply = call(3);
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public boolean isPlaying() throws RemoteException {
        Parcel reply = call(4);
        try {
            // Booleans travel as ints: 0 reads as false, and any other value, such as 1, reads as
            // true.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void stop() throws RemoteException {
        call(5).recycle();
    }

    @Override
    public void pause() throws RemoteException {
        call(6).recycle();
    }

    @Override
    public void play() throws RemoteException {
        call(7).recycle();
    }

    @Override
    public void next() throws RemoteException {
        call(8).recycle();
    }

    @Override
    public void prev() throws RemoteException {
        call(9).recycle();
    }

    @Override
    public long getCurrentTrackId() throws RemoteException {
        Parcel reply = call(10);
        try {
            return reply.readLong();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public long position() throws RemoteException {
        Parcel reply = call(11);
        try {
            return reply.readLong();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public long seek(long position) throws RemoteException {
        // position is a long, so it is written with writeLong, and the result is read back as a
        // long.
        Parcel reply = call(12, position);
        try {
            return reply.readLong();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public String getTrackName() throws RemoteException {
        Parcel reply = call(13);
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public String getArtistName() throws RemoteException {
        Parcel reply = call(14);
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public long getAlbumId() throws RemoteException {
        Parcel reply = call(15);
        try {
            return reply.readLong();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public String getAlbumName() throws RemoteException {
        Parcel reply = call(16);
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public long getArtistId() throws RemoteException {
        Parcel reply = call(17);
        try {
            return reply.readLong();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void enqueueNext(long[] ids, int i) {
        try {
            call(18, ids, i).recycle();
        } catch (RemoteException e) {
        }
    }

    @Override
    public long[] getQueue() throws RemoteException {
        Parcel reply = call(19);
        try {
            // createLongArray reads a length and then that many longs; a negative length, which is
            // how Parcel encodes a null array, returns null.
            return reply.createLongArray();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void moveQueueItem(int from, int to) throws RemoteException {
        // from is written before to, both with writeInt, so they arrive in that order.
        call(20, from, to).recycle();
    }

    @Override
    public void setQueuePosition(int position) throws RemoteException {
        call(21, position).recycle();
    }

    @Override
    public String getPath() throws RemoteException {
        Parcel reply = call(22);
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public long getAudioId() throws RemoteException {
        Parcel reply = call(23);
        try {
            return reply.readLong();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void removeAt(int position) {
        try {
            call(24, position).recycle();
        } catch (RemoteException e) {
        }
    }

    @Override
    public int getQueueSize() throws RemoteException {
        Parcel reply = call(25);
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public int removeFromQueue(int first, int last) throws RemoteException {
        Parcel reply = call(26, first, last);
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public int indexOf(long id) throws RemoteException {
        // The id is a long and is sent with writeLong, whereas removeTrack below passes an int id
        // and sends it with writeInt.
        Parcel reply = call(27, id);
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public int countTracks(long[] ids) throws RemoteException {
        Parcel reply = call(28, ids);
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public int removeTrack(int id) throws RemoteException {
        Parcel reply = call(29, id);
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void setRepeatMode(int mode) throws RemoteException {
        call(30, mode).recycle();
    }

    @Override
    public int getRepeatMode() throws RemoteException {
        Parcel reply = call(31);
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public int getShuffleMode() throws RemoteException {
        Parcel reply = call(32);
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public int getAudioSessionId() throws RemoteException {
        Parcel reply = call(33);
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public long getNextId() throws RemoteException {
        Parcel reply = call(34);
        try {
            return reply.readLong();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public TrackSource getTrackSource() throws RemoteException {
        Parcel reply = call(35);
        try {
            // A leading int marks whether a TrackSource follows: 0 yields null, and otherwise
            // TrackSource.CREATOR reads the object from the rest of the reply.
            return reply.readInt() != 0 ? TrackSource.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
        }
    }

    @Override
    public boolean isShuffleEnabled() throws RemoteException {
        Parcel reply = call(36);
        try {
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void setShuffleMode(int mode) throws RemoteException {
        call(37, mode).recycle();
    }

    @Override
    public void toggleShuffle() throws RemoteException {
        call(38).recycle();
    }

    @Override
    public int getPlayingIndex() throws RemoteException {
        Parcel reply = call(39);
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public boolean isRepeating() throws RemoteException {
        Parcel reply = call(40);
        try {
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
        }
    }

    @Override
    public int[] getShuffleOrder() throws RemoteException {
        Parcel reply = call(41);
        try {
            // Works like getQueue but reads an int array; a null array comes back as null.
            return reply.createIntArray();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void clearQueue() throws RemoteException {
        call(42).recycle();
    }

    @Override
    public void setDataSource(String path) throws RemoteException {
        call(43, path).recycle();
    }

    @Override
    public long duration() throws RemoteException {
        Parcel reply = call(44);
        try {
            return reply.readLong();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void refreshMetadata() throws RemoteException {
        call(45).recycle();
    }

    @Override
    public boolean isBuffering() throws RemoteException {
        Parcel reply = call(46);
        try {
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void startSleepTimer(int seconds) throws RemoteException {
        // seconds is autoboxed to Integer and written with writeInt.
        call(47, seconds).recycle();
    }

    @Override
    public void cancelSleepTimer() throws RemoteException {
        call(48).recycle();
    }

    @Override
    public boolean isSleepTimerRunning() throws RemoteException {
        Parcel reply = call(49);
        try {
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
        }
    }

    @Override
    public int getSleepTimerRemaining() throws RemoteException {
        Parcel reply = call(50);
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }
}
