/*
 * Drives one shared renderer field from two sides. The multitask binder, handed out in reply to
 * message 9, creates the renderer on request 11 or returns it on request 10. A 11 that finds a
 * renderer keeps it and only changes its recorded source. The renderer clears the field itself
 * when released with 103. Renderer commands run on its MediaPlayer. Player events, and any command
 * that throws, reach the listener binder as transaction 1. They are dropped until a 108 request
 * has set that listener. The status broadcasts from onStartCommand do not depend on whether a
 * renderer is open.
 */
package com.teltario.playto;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;

import com.teltario.playto.export.PlayToMultitaskServiceStub;
import com.teltario.playto.export.RemoteMediaPlayerStub;

import java.io.IOException;

/**
 * Stand-in for the PlayTo app (package com.teltario.playto), which plays the phone's music on a
 * renderer on the network. Its renderer here is a MediaPlayer on this machine (Robolectric's,
 * under the tests). Started with the action PLAYTO, it connects the renderer; with
 * DISCONNECT_FROM_PLAYTO, it lets it go. Each change goes out as PLAYTO_STATUS_CHANGED
 * (active_target_status 2 connected, 0 none). Bound, it answers what 9 with what 101 carrying its
 * multitask service under "key.aidl.binder"; that service's request 11 opens the renderer for a
 * track and 10 hands it out again, both under "key_bundle_binder". The renderer takes 100 source,
 * 101 start, 102 pause, 103 release, 104 seek, 105 position, 106 duration and 108 listener, and
 * reports 204 prepared, 203 completed, 205 seek done, 201 error and 207 released to the listener.
 */
public class PlayToService extends Service {
    public static final String PACKAGE = "com.teltario.playto";
    public static final String ACTION_PLAYTO = "com.teltario.playto.action.PLAYTO";
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 9 && msg.replyTo != null) {
                Message reply = Message.obtain(null, 101);
                reply.getData().putBinder("key.aidl.binder", multitask);
                try {
                    msg.replyTo.send(reply);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    });
    private final Multitask multitask = new Multitask();
    private Renderer renderer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ACTION_PLAYTO.equals(intent.getAction())) {
            sendStatus(2);
        } else if ("com.teltario.playto.action.DISCONNECT_FROM_PLAYTO".equals(intent.getAction())) {
            sendStatus(0);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /** The renderer's player, null while none is open. */
    public MediaPlayer renderer() {
        return renderer == null ? null : renderer.player;
    }

    /** The source the renderer was last given. */
    public String source() {
        return renderer == null ? null : renderer.source;
    }

    private void sendStatus(int status) {
        sendBroadcast(new Intent("com.teltario.playto.action.PLAYTO_STATUS_CHANGED")
                .putExtra("active_target_status", status).putExtra("active_target_type", 1));
    }

    private static Bundle binder(IBinder binder) {
        Bundle bundle = new Bundle();
        bundle.putBinder("key_bundle_binder", binder);
        return bundle;
    }

    private static Bundle number(String key, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt(key, value);
        return bundle;
    }

    private final class Multitask extends PlayToMultitaskServiceStub {
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public Bundle request(int command, Bundle args) {
            if (command == 11) {
                if (renderer == null) {
                    renderer = new Renderer();
                }
                renderer.source = args.getString("key_bundle_string");
            } else if (command != 10 || renderer == null) {
                return null;
            }
            return binder(renderer);
        }
    }

    /** One MediaPlayer with its listener binder. */
    private final class Renderer extends RemoteMediaPlayerStub implements MediaPlayer.OnPreparedListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener {
        final MediaPlayer player = new MediaPlayer();
        String source;
        IBinder listener;

        Renderer() {
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnSeekCompleteListener(this);
            player.setOnErrorListener(this);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public Bundle request(int command, Bundle args) {
            try {
                switch (command) {
                    case 100:
                        source = args.getString("key_bundle_string");
                        player.reset();
                        player.setDataSource(source);
                        player.prepareAsync();
                        break;
                    case 101:
                        player.start();
                        break;
                    case 102:
                        player.pause();
                        break;
                    case 103:
                        player.release();
                        renderer = null;
                        send(207, null);
                        break;
                    case 104:
                        player.seekTo(args.getInt("key_bundle_int_extra"));
                        break;
                    case 105:
                        return number("key_bundle_int_extra", player.getCurrentPosition());
                    case 106:
                        return number("key_bundle_int_extra", player.getDuration());
                    case 108:
                        listener = args.getBinder("key_bundle_binder");
                        break;
                    default:
                        break;
                }
            } catch (IOException | RuntimeException e) {
                onError(player, 1, 0);
            }
            return null;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            send(204, null);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            send(203, null);
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            send(205, null);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Bundle error = number("key_bundle_int_what", what);
            error.putInt("key_bundle_int_extra", extra);
            send(201, error);
            return true;
        }

        /** An event to the listener, parcelled as RemoteMediaPlayerListenerStub reads it. */
        private void send(int event, Bundle args) {
            if (listener == null) {
                return;
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.teltario.playto.export.IRemoteMediaPlayerListener");
                data.writeInt(event);
                data.writeInt(args == null ? 0 : 1);
                if (args != null) {
                    args.writeToParcel(data, 0);
                }
                listener.transact(1, data, reply, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
