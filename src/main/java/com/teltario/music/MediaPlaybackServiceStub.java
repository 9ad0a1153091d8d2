/*
 * Turns incoming Binder transactions into calls on the IMediaPlaybackService methods that a
 * subclass implements. It also gives callers either the local object or a remote wrapper. A caller
 * gets an instance through asInterface, and remote calls then arrive at onTransact. For each
 * numbered case, onTransact checks the interface token, reads the arguments in a fixed order,
 * calls the method, and writes an empty exception header followed by any return value. The
 * descriptor string is repeated in the constructor, in asInterface and in every case, so all
 * copies must stay identical.
 */
package com.teltario.music;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.teltario.music.model.source.TrackSource;

/**
 * Server side of IMediaPlaybackService. It decodes each transaction code into a call on the
 * subclass and writes any result into reply. Codes 1 to 50 and the order in which arguments are
 * read must match what MediaPlaybackServiceProxy writes.
 */
public abstract class MediaPlaybackServiceStub extends Binder
        implements com.teltario.music.IMediaPlaybackService {

    /**
     * attachInterface records this object under the descriptor; that record is what lets
     * queryLocalInterface in asInterface find it when caller and service share a process.
     */
    public MediaPlaybackServiceStub() {
        this.attachInterface(this, "com.teltario.music.IMediaPlaybackService");
    }

    /**
     * Returns null for a null binder, the object itself when it lives in this process, and a
     * MediaPlaybackServiceProxy wrapping obj otherwise, so callers use the same interface either
     * way.
     */
    public static com.teltario.music.IMediaPlaybackService asInterface(IBinder obj) {
        if(obj == null)
            return null;
        Object iin = obj.queryLocalInterface("com.teltario.music.IMediaPlaybackService");
        // A local object registered under this descriptor but not of this type fails the
        // instanceof test and falls through to the proxy path.
        if(iin != null && iin instanceof com.teltario.music.IMediaPlaybackService) {
            return ((com.teltario.music.IMediaPlaybackService)iin);
        }

        return new MediaPlaybackServiceProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Returns true for every handled code once the reply is written. Each case must read data in
     * the order the caller wrote it and must write the exception header before any result, because
     * the reader takes the header first.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // These are scratch variables shared by all cases; resultInt also carries incoming int
        // arguments, such as the from index in case 20 and the first index in case 26.
        boolean resultBoolean;
        int resultInt;
        boolean resultBool;
        String resultStr;

        switch (code) {
        case 1:
            // enforceInterface checks the token the caller wrote first and throws
            // SecurityException on a mismatch, so no argument is read for the wrong interface.
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            String nextDataSrc = data.readString();
            this.setNextDataSource(nextDataSrc);
            // The header is written only after the method returns; if the method throws, the
            // exception leaves onTransact before any header is written.
            reply.writeNoException();
            return true;
        case 2:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            // The id array is read before the int, matching the parameter order of enqueue(ids,
            // i).
            long[] mediaIds = data.createLongArray();
            int action = data.readInt();
            this.enqueue(mediaIds, action);
            reply.writeNoException();
            return true;
        case 3:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            resultInt = this.getQueuePosition();
            reply.writeNoException();
            reply.writeInt(resultInt);
            return true;
        case 4:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            resultBoolean = this.isPlaying();
            reply.writeNoException();
            // A boolean travels as int 1 for true and 0 for false; cases 36, 40, 46 and 49 use the
            // same encoding.
            if(resultBoolean) {
                resultInt = 1;
            } else {
                resultInt = 0;
            }
            reply.writeInt(resultInt);
            return true;
        case 5:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            this.stop();
            reply.writeNoException();
            return true;
        case 6:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            this.pause();
            reply.writeNoException();
            return true;
        case 7:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            this.play();
            reply.writeNoException();
            return true;
        case 8:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            this.next();
            reply.writeNoException();
            return true;
        case 9:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            this.prev();
            reply.writeNoException();
            return true;
        case 10:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            long currentTrackId = this.getCurrentTrackId();
            reply.writeNoException();
            reply.writeLong(currentTrackId);
            return true;
        case 11:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            long currentPosition = this.position();
            reply.writeNoException();
            reply.writeLong(currentPosition);
            return true;
        case 12:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            long requestedPosition = data.readLong();
            // The reply carries the long that seek returns, which need not equal
            // requestedPosition.
            long mSeekPosition = seek(requestedPosition);
            reply.writeNoException();
            reply.writeLong(mSeekPosition);
            return true;
        case 13:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            resultStr = this.getTrackName();
            reply.writeNoException();
            reply.writeString(resultStr);
            return true;
        case 14:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            resultStr = this.getArtistName();
            reply.writeNoException();
            reply.writeString(resultStr);
            return true;
        case 15:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            long albumId = this.getAlbumId();
            reply.writeNoException();
            reply.writeLong(albumId);
            return true;
        case 16:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            String albumName = getAlbumName();
            reply.writeNoException();
            reply.writeString(albumName);
            return true;
        case 17:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            long artistId = getArtistId();
            reply.writeNoException();
            reply.writeLong(artistId);
            return true;
        case 18:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            // This case uses the same layout as case 2, the array followed by the int, but calls
            // enqueueNext.
            long[] nextIds = data.createLongArray();
            int nextAction = data.readInt();
            enqueueNext(nextIds, nextAction);
            reply.writeNoException();
            return true;
        case 19:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            long[] queue = getQueue();
            reply.writeNoException();
            // writeLongArray writes a length of -1 for a null queue, so the reader can tell null
            // apart from an empty array.
            reply.writeLongArray(queue);
            return true;
        case 20:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            // Two ints arrive in order: the source index, then the target index for moveQueueItem.
            resultInt = data.readInt();
            int toIndex = data.readInt();
            this.moveQueueItem(resultInt, toIndex);
            reply.writeNoException();
            return true;
        case 21:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            resultInt = data.readInt();
            // The position is passed on as received; this class does no range check, so any bounds
            // handling belongs to the subclass.
            setQueuePosition(resultInt);
            reply.writeNoException();
            return true;
        case 22:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            String path = getPath();
            reply.writeNoException();
            reply.writeString(path);
            return true;
        case 23:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            long audioId = getAudioId();
            reply.writeNoException();
            reply.writeLong(audioId);
            return true;
        case 24:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            resultInt = data.readInt();
            // removeAt returns nothing, so only the header is written, unlike removeTrack in case
            // 29, which sends an int back.
            removeAt(resultInt);
            reply.writeNoException();
            return true;
        case 25:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            resultInt = getQueueSize();
            reply.writeNoException();
            reply.writeInt(resultInt);
            return true;
        case 26:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            resultInt = data.readInt();
            int lastIndex = data.readInt();
            // resultInt is overwritten with the method's return; for example, data holding 2 then
            // 5 calls removeFromQueue(2, 5) and replies with whatever int that returns.
            resultInt = this.removeFromQueue(resultInt, lastIndex);
            reply.writeNoException();
            reply.writeInt(resultInt);
            return true;
        case 27:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            long trackId = data.readLong();
            // The long id is looked up and the int returned by indexOf is sent back as is.
            resultInt = this.indexOf(trackId);
            reply.writeNoException();
            reply.writeInt(resultInt);
            return true;
        case 28:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            long[] ids = data.createLongArray();
            // The whole id array is handed over, and the single int count is the only value
            // returned.
            resultInt = this.countTracks(ids);
            reply.writeNoException();
            reply.writeInt(resultInt);
            return true;
        case 29:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            resultInt = data.readInt();
            // One variable carries the argument in and the returned int out.
            resultInt = this.removeTrack(resultInt);
            reply.writeNoException();
            reply.writeInt(resultInt);
            return true;
        case 30:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            resultInt = data.readInt();
            // The mode int is passed through without validation here, as are the modes in case 37.
            this.setRepeatMode(resultInt);
            reply.writeNoException();
            return true;
        case 31:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            resultInt = this.getRepeatMode();
            reply.writeNoException();
            reply.writeInt(resultInt);
            return true;
        case 32:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            resultInt = this.getShuffleMode();
            reply.writeNoException();
            reply.writeInt(resultInt);
            return true;
        case 33:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            resultInt = this.getAudioSessionId();
            reply.writeNoException();
            reply.writeInt(resultInt);
            return true;
        case 34:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            long nextId = getNextId();
            reply.writeNoException();
            reply.writeLong(nextId);
            return true;
        case 35:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            // The result is held as Object and cast back to TrackSource only when it is written.
            Object source = getTrackSource();
            reply.writeNoException();
            // The reader must check this flag before unparcelling: 0 alone means null, and 1 is
            // followed by the TrackSource's writeToParcel output with flag 1, which is
            // Parcelable.PARCELABLE_WRITE_RETURN_VALUE.
            if(source != null) {
                reply.writeInt(1);
                ((TrackSource)source).writeToParcel(reply, 1);
                return true;
            } else {
                reply.writeInt(0);
                return true;
            }
        case 36:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            resultBool = this.isShuffleEnabled();
            reply.writeNoException();
            if(resultBool) {
                resultInt = 1;
            } else {
                resultInt = 0;
            }
            reply.writeInt(resultInt);
            return true;
        case 37:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            resultInt = data.readInt();
            this.setShuffleMode(resultInt);
            reply.writeNoException();
            return true;
        case 38:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            this.toggleShuffle();
            reply.writeNoException();
            return true;
        case 39:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            resultInt = this.getPlayingIndex();
            reply.writeNoException();
            reply.writeInt(resultInt);
            return true;
        case 40:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            boolean isRepeating = this.isRepeating();
            reply.writeNoException();
            if(isRepeating) {
                resultInt = 1;
            } else {
                resultInt = 0;
            }
            reply.writeInt(resultInt);
            return true;
        case 41:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            int[] shuffleOrder = getShuffleOrder();
            reply.writeNoException();
            // writeIntArray also writes length -1 for null, so a null shuffle order survives the
            // trip as null.
            reply.writeIntArray(shuffleOrder);
            return true;
        case 42:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            this.clearQueue();
            reply.writeNoException();
            return true;
        case 43:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            // readString gives null when the caller wrote null, and that value is passed to
            // setDataSource unchanged.
            String dataSrc = data.readString();
            this.setDataSource(dataSrc);
            reply.writeNoException();
            return true;
        case 44:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            long duration = this.duration();
            reply.writeNoException();
            reply.writeLong(duration);
            return true;
        case 45:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            this.refreshMetadata();
            reply.writeNoException();
            return true;
        case 46:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            resultBool = this.isBuffering();
            reply.writeNoException();
            reply.writeInt(resultBool ? 1 : 0);
            return true;
        case 47:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            // The seconds argument is read inline and nothing is written back but the header.
            this.startSleepTimer(data.readInt());
            reply.writeNoException();
            return true;
        case 48:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            this.cancelSleepTimer();
            reply.writeNoException();
            return true;
        case 49:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            resultBool = this.isSleepTimerRunning();
            reply.writeNoException();
            reply.writeInt(resultBool ? 1 : 0);
            return true;
        case 50:
            data.enforceInterface("com.teltario.music.IMediaPlaybackService");
            // The remaining value is sent as a plain int, in whatever unit the subclass returns.
            resultInt = this.getSleepTimerRemaining();
            reply.writeNoException();
            reply.writeInt(resultInt);
            return true;
        // This code skips enforceInterface because it is how a caller asks for the descriptor, and
        // its reply holds only that string, with no exception header.
        case 1598968902:
            // INTERFACE_TRANSACTION
            reply.writeString("com.teltario.music.IMediaPlaybackService");
            return true;
        }

        // Any other code falls back to Binder.onTransact, which handles the framework's own codes
        // and returns false for the rest.
        return super.onTransact(code, data, reply, flags);
    }
}
