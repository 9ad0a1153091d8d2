/*
 * Client-side proxy for a media player running in another process, reached through binder
 * interfaces. The constructor asks the service's Messenger for a multitask service binder, and
 * IncomingHandler stores the reply in mPlayToService. Only after that reply can createPlayer or
 * getPlayer fetch an IRemoteMediaPlayer into mPlayer. Each playback method packs its arguments
 * into a Bundle and forwards one function key through the player's doFunction, while setListener
 * hands mListener to the remote side so its events return as EventListener calls. Remote failures
 * are printed and swallowed, and calls made before a player exists do nothing or return 0 or
 * false.
 */
package com.teltario.music.playto;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.teltario.playto.export.IPlayToMultitaskService;
import com.teltario.playto.export.IRemoteMediaPlayer;
import com.teltario.playto.export.IRemoteMediaPlayerListener;

public class RemoteMediaPlayer {
    /**
     * Set asynchronously by IncomingHandler; it stays null until the service replies, and until
     * then createPlayer and getPlayer return false.
     */
    private IPlayToMultitaskService mPlayToService;
    /**
     * Volatile because it is cleared both from the listener stub on a released event and by
     * release(). Each method copies it to a local once, so a concurrent clear cannot turn the
     * checked reference null before it is used.
     */
    private volatile IRemoteMediaPlayer mPlayer;
    /**
     * The Handler is created during field initialization, so it binds to the Looper of the thread
     * constructing this object. That thread must have a Looper, and the service's reply is handled
     * on it.
     */
    private Messenger mMessenger = new Messenger(new IncomingHandler());
    /**
     * Receives remote events. It stays null until setListener's remote call succeeds, and while it
     * is null every incoming event is dropped.
     */
    private EventListener mEventListener;
    public interface EventListener {
        public void onPrepared(RemoteMediaPlayer mp);
        public void onBuffering(RemoteMediaPlayer mp, int percent);
        public void onError(RemoteMediaPlayer mp, int what, int extra);
        public void onInfo(RemoteMediaPlayer mp, int what, int extra);
        public void onPlaybackCompleted(RemoteMediaPlayer mp);
        public void onReleased(RemoteMediaPlayer mp);
        public void onSeekCompleted(RemoteMediaPlayer mp);
        public void onUpdatePlayerStatus(RemoteMediaPlayer mp, Boolean isPlaying);
    }

    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Bundle bIn;
            switch (msg.what) {
                case PlayToConstantData.CMD_FEEDBACK_AIDL_BINDER:
                    bIn = msg.getData();
                    if (bIn != null) {
                        // asInterface wraps the received IBinder; if the key is missing, the
                        // binder is null and mPlayToService stays null.
                        mPlayToService = IPlayToMultitaskService.Stub.asInterface(bIn.getBinder(PlayToConstantData.KEY_AIDL_BINDER));
                    }
                    break;
            }
        }
    }

    /**
     * Binder callback the remote player invokes with an event key; it maps each key to one
     * EventListener method and returns null. Events that carry data are skipped when their Bundle
     * is null, while the others fire without one.
     */
    private final IRemoteMediaPlayerListener.Stub mListener = new IRemoteMediaPlayerListener.Stub() {
        public Bundle doFunction(int funcKey, Bundle bIn) throws RemoteException {
            if (mEventListener != null) {
                switch (funcKey) {
                    case PlayToConstantData.KEY_PLAYER_EVENT_BUFFERING:
                        if (bIn != null) {
                            mEventListener.onBuffering(RemoteMediaPlayer.this,
                                    bIn.getInt(PlayToConstantData.KEY_BUNDLE_INT_EXTRA));
                        }
                        break;
                    case PlayToConstantData.KEY_PLAYER_EVENT_ERROR:
                        if (bIn != null) {
                            mEventListener.onError(RemoteMediaPlayer.this,
                                    bIn.getInt(PlayToConstantData.KEY_BUNDLE_INT_WHAT),
                                    bIn.getInt(PlayToConstantData.KEY_BUNDLE_INT_EXTRA));
                        }
                        break;
                    case PlayToConstantData.KEY_PLAYER_EVENT_INFO:
                        if (bIn != null) {
                            mEventListener.onInfo(RemoteMediaPlayer.this,
                                    bIn.getInt(PlayToConstantData.KEY_BUNDLE_INT_WHAT),
                                    bIn.getInt(PlayToConstantData.KEY_BUNDLE_INT_EXTRA));
                        }
                        break;
                    case PlayToConstantData.KEY_PLAYER_EVENT_PLAYBACKCOMPLETED:
                        mEventListener.onPlaybackCompleted(RemoteMediaPlayer.this);
                        break;
                    case PlayToConstantData.KEY_PLAYER_EVENT_PREPARED:
                        mEventListener.onPrepared(RemoteMediaPlayer.this);
                        break;
                    case PlayToConstantData.KEY_PLAYER_EVENT_RELEASED:
                        // A released event means the remote player is gone, so the reference is
                        // dropped before notifying; any player call the listener makes then
                        // becomes a no-op.
                        mPlayer = null;
                        mEventListener.onReleased(RemoteMediaPlayer.this);
                        break;
                    case PlayToConstantData.KEY_PLAYER_EVENT_SEEKCOMPLETED:
                        mEventListener.onSeekCompleted(RemoteMediaPlayer.this);
                        break;
                    case PlayToConstantData.KEY_PLAYER_EVENT_UPDATE_PLAYER_STATUS:
                        if (bIn != null) {
                            mEventListener.onUpdatePlayerStatus(RemoteMediaPlayer.this,
                                    bIn.getBoolean(PlayToConstantData.KEY_BUNDLE_BOOLEAN));
                        }
                        break;
                }
            }
            return null;
        }
    };

    /**
     * Only sends the request; mPlayToService is filled in later, when the reply reaches
     * IncomingHandler. So createPlayer called right after construction returns false. A failed
     * send is printed, and the object remains without a service.
     */
    public RemoteMediaPlayer(Messenger servicemessenger) {
        Message msg = Message.obtain();
        msg.what = PlayToConstantData.CMD_GET_MULTITASK_AIDL_BINDER;
        msg.replyTo = mMessenger;
        try {
            servicemessenger.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches to an existing remote player for sourceID. It returns true whenever the service
     * answers with a non-null Bundle, and that Bundle replaces mPlayer; the binder inside it is
     * not checked.
     */
    public boolean getPlayer(String sourceID) {
        boolean bool = false;
        if (mPlayToService != null) {
            try {
                Bundle bIn = new Bundle();
                bIn.putString(PlayToConstantData.KEY_BUNDLE_STRING, sourceID);
                Bundle bOut = mPlayToService.doFunction(PlayToConstantData.CMD_GET_REMOTEPLAYER, bIn);
                if (bOut != null) {
                    mPlayer = IRemoteMediaPlayer.Stub.asInterface(
                            bOut.getBinder(PlayToConstantData.KEY_BUNDLE_BINDER));
                    bool = true;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return bool;
    }

    /**
     * Same flow as getPlayer, but asks the service to create a new player and sends no arguments.
     */
    public boolean createPlayer() {
        boolean bool = false;
        if (mPlayToService != null) {
            try {
                Bundle bOut = mPlayToService.doFunction(PlayToConstantData.CMD_CREATE_REMOTEPLAYER, null);
                if (bOut != null) {
                    mPlayer = IRemoteMediaPlayer.Stub.asInterface(
                            bOut.getBinder(PlayToConstantData.KEY_BUNDLE_BINDER));
                    bool = true;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return bool;
    }

    /**
     * Only requests preparation; readiness is reported later through onPrepared, and only when a
     * listener is set.
     */
    public void prepareDataSource(String sourceID) {
        IRemoteMediaPlayer player = mPlayer;
        if (player != null) {
            Bundle bIn = new Bundle();
            bIn.putString(PlayToConstantData.KEY_BUNDLE_STRING, sourceID);
            try {
                player.doFunction(PlayToConstantData.KEY_PLAYER_FUNC_PREPAREDATASOURCE, bIn);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void start() {
        IRemoteMediaPlayer player = mPlayer;
        if (player != null) {
            try {
                player.doFunction(PlayToConstantData.KEY_PLAYER_FUNC_START, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void pause() {
        IRemoteMediaPlayer player = mPlayer;
        if (player != null) {
            try {
                player.doFunction(PlayToConstantData.KEY_PLAYER_FUNC_PAUSE, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * mPlayer is cleared even when the remote call throws. Later calls then become no-ops until
     * createPlayer or getPlayer obtains a player again.
     */
    public void release() {
        IRemoteMediaPlayer player = mPlayer;
        if (player != null) {
            try {
                player.doFunction(PlayToConstantData.KEY_PLAYER_FUNC_RELEASE, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mPlayer = null;
        }
    }

    public void seekTo(int msec) {
        IRemoteMediaPlayer player = mPlayer;
        if (player != null) {
            Bundle bIn = new Bundle();
            bIn.putInt(PlayToConstantData.KEY_BUNDLE_INT_EXTRA, msec);
            try {
                player.doFunction(PlayToConstantData.KEY_PLAYER_FUNC_SEEKTO, bIn);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 when there is no player, the reply is null or the remote call fails, which matches
     * a genuine position of 0 ms. Called before createPlayer, for example, it returns 0.
     */
    public int getCurrentPosition() {
        int msec = 0;
        IRemoteMediaPlayer player = mPlayer;
        if (player != null) {
            try {
                Bundle bOut = player.doFunction(PlayToConstantData.KEY_PLAYER_FUNC_GETCURRENTPOSITION, null);
                if (bOut != null) {
                    msec = bOut.getInt(PlayToConstantData.KEY_BUNDLE_INT_EXTRA);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return msec;
    }

    public int getDuration() {
        int msec = 0;
        IRemoteMediaPlayer player = mPlayer;
        if (player != null) {
            try {
                Bundle bOut = player.doFunction(PlayToConstantData.KEY_PLAYER_FUNC_GETDURATION, null);
                if (bOut != null) {
                    msec = bOut.getInt(PlayToConstantData.KEY_BUNDLE_INT_EXTRA);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return msec;
    }

    /**
     * false covers both a player that is not playing and any failure to ask.
     */
    public boolean isPlaying() {
        boolean bool = false;
        IRemoteMediaPlayer player = mPlayer;
        if (player != null) {
            try {
                Bundle bOut = player.doFunction(PlayToConstantData.KEY_PLAYER_FUNC_ISPLAYING, null);
                if (bOut != null) {
                    bool = bOut.getBoolean(PlayToConstantData.KEY_BUNDLE_BOOLEAN);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return bool;
    }

    /**
     * The remote side receives mListener, not the caller's object. The caller's listener is stored
     * only after that call succeeds; with no player or a failing call, the argument is discarded
     * and any previously stored listener stays in place.
     */
    public void setListener(EventListener mEventListener) {
        IRemoteMediaPlayer player = mPlayer;
        if (player != null) {
            Bundle bIn = new Bundle();
            bIn.putBinder(PlayToConstantData.KEY_BUNDLE_BINDER, mListener);
            try {
                player.doFunction(PlayToConstantData.KEY_PLAYER_FUNC_SETLISTENER, bIn);
                this.mEventListener = mEventListener;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * packageName and className are sent under the hook package and hook class keys along with the
     * show request.
     */
    public void showNotification(String packageName, String className) {
        IRemoteMediaPlayer player = mPlayer;
        if (player != null) {
            try {
                Bundle bIn = new Bundle();
                bIn.putString(PlayToConstantData.KEY_BUNDLE_STRING_HOOKPACKAGE, packageName);
                bIn.putString(PlayToConstantData.KEY_BUNDLE_STRING_HOOKCLASS, className);
                player.doFunction(PlayToConstantData.KEY_PLAYER_FUNC_SHOWNOTIFICATION, bIn);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void hideNotification() {
        IRemoteMediaPlayer player = mPlayer;
        if (player != null) {
            try {
                player.doFunction(PlayToConstantData.KEY_PLAYER_FUNC_HIDENOTIFICATION, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
