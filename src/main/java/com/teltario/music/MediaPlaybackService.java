/*
 * Plays a queue of MusicDatabase track ids as the app's background playback service. Every queue
 * edit rebuilds playList and shuffleOrder together through setQueue and shifts playPos so it keeps
 * pointing at the same track. openCurrent then loads the track at playPos and hands it on through
 * TrackSourceTask to openSource and openUrl, and onPlayerPrepared chains the following track for a
 * gapless start. Calls from the binder, the command broadcasts and the notification all end in
 * play, pause, next and prev. Each change goes out through notifyChange, which also saves the
 * queue or refreshes the lock-screen metadata and the notification. The queue and position are
 * written to the "Music" preferences as reversed hex strings and read back by reloadQueue at
 * creation.
 */
package com.teltario.music;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.teltario.music.cloud.CloudHelper;
import com.teltario.music.database.MusicDatabase;
import com.teltario.music.lyricview.DeskLyricController;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.Analytics;
import com.teltario.music.util.PreferenceStore;
import com.teltario.music.util.TrackActions;
import com.teltario.sensorapi.AsusSensingCallback;
import com.teltario.sensorapi.AsusSnsSensing;
import com.teltario.sensorapi.AsusSnsService;
import com.teltario.sensorapi.AsusSnsType;
import com.teltario.sensorapi.AsusSnsTypeListener;
import com.teltario.sensorapi.option.AsusSnsTerminalOption;

import java.util.Random;
import java.util.Timer;

/**
 * The playback service. It holds the queue as MusicDatabase track ids, plays it through
 * MultiPlayer, tells the screens through the com.android.music broadcasts, keeps the queue,
 * position, repeat and shuffle across restarts, and shows the transport notification (id 2001).
 * Screens bind to it through TrackActions.bindToService; its binder is a MediaPlaybackServiceStub.
 */
public class MediaPlaybackService extends Service {
    /** Lowest nibble first; MusicDatabase writes the queue preference with the same table. */
    public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
    /** Time of the last transport tap, for the screens' 350 ms debounce. */
    public static long lastClickTime;
    static long lastCheckTime;
    static boolean notificationShown;
    /** The service while it runs, for AppState to update the desk lyric as the app enters or leaves the foreground. */
    static MediaPlaybackService running;

    /**
     * Replaced by switchPlayer while a PlayTo device is connected, so code must read this field
     * each time instead of keeping the player it got earlier.
     */
    MultiPlayer player;
    /**
     * A PlaybackHandler: it receives audio focus changes as message 4, and play and pause use
     * messages 5 and 6 on it for the volume.
     */
    Handler mediaplayerHandler;
    Handler mainHandler;
    Runnable playbackErrorRunnable;
    PowerManager.WakeLock wakeLock;
    /**
     * Track ids in queue order; the same id may appear more than once, which is why removeTrack
     * loops and countTracks counts.
     */
    long[] playList = new long[0];
    /**
     * A permutation of the queue's indexes, rebuilt on every queue edit; nextPosition and prev
     * walk it whenever shuffleMode is non-zero.
     */
    int[] shuffleOrder = new int[0];
    /**
     * Index into playList of the current track, or -1 while the queue is empty or nothing has been
     * chosen.
     */
    int playPos = -1;
    int nextPlayPos = -1;
    /**
     * 0 is off, 2 repeats the whole queue and 1 repeats one track, as cycleRepeat, nextPosition
     * and prev read it.
     */
    int repeatMode;
    int shuffleMode;
    Cursor cursor;
    TrackSource currentSource;
    String currentDataSource;
    /**
     * supposedToBePlaying is what isPlaying reports, set by play and cleared by pause and idle;
     * playWhenPrepared asks for a start once the player is ready; waitingForPrepare marks a load
     * in flight so play does not open the track again.
     */
    boolean supposedToBePlaying, playWhenPrepared, waitingForPrepare, pausedByTransientFocusLoss;
    float currentVolume = 1.0F;
    int unduckDelay, retryCount, serviceStartId = -1, mediaMountedCount, cardId, sleepTimerRemaining;
    /**
     * pendingSeekPosition holds a seek asked for before the player was initialized, and position
     * reports it until then; resumePosition is the position carried over from saved state or from
     * switchPlayer.
     */
    long playStartTime, resumePosition = -1, pendingSeekPosition, lastAudioId = -1, notifiedAudioId = -1;
    /** The PlayTo app's Messenger while a renderer plays the queue; remoteResumePosition is where it starts. */
    Messenger playToDevice;
    long remoteResumePosition = -1;
    Intent stickyIntent;
    boolean serviceInUse, showNotification = true, storageMounted = true, sleepTimerPlayToEnd, pausedByFaceDown;
    AsusSnsService snsService;
    AsusSnsSensing sensing;
    /**
     * The sensing callback and the face listener are created once with the service and handed to
     * the sensor service when sensing starts.
     */
    final AsusSensingCallback sensingCallback = new SensingCallbackListener(this);
    final AsusSnsTypeListener faceListener = new FaceSensorListener(this);
    RemoteControlClient remoteControlClient;
    Bitmap defaultArtwork;
    PreferenceStore playbackState;
    private Timer sleepTimer;
    private SharedPreferences preferences;
    private AudioManager audioManager;
    /**
     * Stops the service when its delayed message arrives; scheduleIdleStop arms it and bind, start
     * and play disarm it.
     */
    private final Handler idleStopHandler = new IdleStopHandler(this);
    private final Random random = new Random();
    private final CommandReceiver commandReceiver = new CommandReceiver(this);
    private final MediaStorageReceiver storageReceiver = new MediaStorageReceiver(this);
    private final NotificationChangeReceiver notificationReceiver = new NotificationChangeReceiver(this);
    private final TimeChangeReceiver timeReceiver = new TimeChangeReceiver(this);
    private final PlayToStatusReceiver playToReceiver = new PlayToStatusReceiver(this);
    private PhoneStateListener phoneListener;
    /**
     * Focus changes are forwarded to PlaybackHandler as message 4 with the change in arg1, so
     * focus is handled in the same message stream as the rest of playback.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            mediaplayerHandler.obtainMessage(4, focusChange, 0).sendToTarget();
        }
    };
    private final IBinder binder = new ServiceBinder(this);

    @Override
    public void onCreate() {
        super.onCreate();
        // Cleared again in onDestroy; AppState reaches the desk lyric through it.
        running = this;
        preferences = getSharedPreferences("Music", MODE_PRIVATE);
        playbackState = PreferenceStore.getInstance(this);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mainHandler = new Handler(Looper.getMainLooper());
        mediaplayerHandler = new PlaybackHandler(this);
        playbackErrorRunnable = new RetryPlaybackTask(this);
        wakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        // Not reference counted, so the single release in onDestroy frees the lock however many
        // times it was acquired.
        wakeLock.setReferenceCounted(false);
        player = new MultiPlayer(this);
        player.setHandler(mediaplayerHandler);
        // Media buttons reach the lock-screen controls as a broadcast limited to this package.
        remoteControlClient = new RemoteControlClient(PendingIntent.getBroadcast(this, 0,
                new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(getPackageName()),
                PendingIntent.FLAG_IMMUTABLE));
        audioManager.registerRemoteControlClient(remoteControlClient);
        // The base command action plus eight suffixed ones; the notification's buttons send the
        // suffixed forms built by command.
        IntentFilter commands = new IntentFilter("com.android.music.musicservicecommand");
        for (String command : new String[] { "next", "previous", "togglepause", "pause", "clear", "repeat",
                "shuffle", "stop_timer" }) {
            commands.addAction("com.android.music.musicservicecommand." + command);
        }
        registerReceiver(commandReceiver, commands);
        IntentFilter storage = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
        storage.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Mount and eject broadcasts carry a file: data uri, and a filter without a data scheme
        // would not match them.
        storage.addDataScheme("file");
        registerReceiver(storageReceiver, storage);
        registerReceiver(notificationReceiver, new IntentFilter("com.android.music.notificationchanged"));
        IntentFilter time = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        time.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        time.addAction(Intent.ACTION_DATE_CHANGED);
        registerReceiver(timeReceiver, time);
        registerReceiver(playToReceiver, new IntentFilter("com.teltario.playto.action.PLAYTO_STATUS_CHANGED"));
        phoneListener = new PhoneListener(this);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener,
                PhoneStateListener.LISTEN_CALL_STATE);
        snsService = new AsusSnsService(this, new SensorConnectionListener(this));
        snsService.start();
        // Restores the saved queue and position and loads the current track without playing it.
        reloadQueue();
        // Armed at creation, so a service that nobody binds and that never plays stops a minute
        // later.
        scheduleIdleStop();
    }

    @Override
    public void onDestroy() {
        // Cleared first so AppState no longer calls into the service while it tears down.
        running = null;
        // Saved before player.release, since the full save reads the player's position.
        saveState(true);
        cancelSleepTimer();
        snsService.shutdown();
        player.release();
        audioManager.abandonAudioFocus(focusListener);
        audioManager.unregisterRemoteControlClient(remoteControlClient);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener,
                PhoneStateListener.LISTEN_NONE);
        unregisterReceiver(commandReceiver);
        unregisterReceiver(storageReceiver);
        unregisterReceiver(notificationReceiver);
        unregisterReceiver(timeReceiver);
        unregisterReceiver(playToReceiver);
        // Drops queued playback messages so none runs against the released player.
        mediaplayerHandler.removeCallbacksAndMessages(null);
        idleStopHandler.removeCallbacksAndMessages(null);
        if (cursor != null) {
            cursor.close();
        }
        wakeLock.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A bound screen keeps the service alive, so the pending idle stop is cancelled.
        idleStopHandler.removeCallbacksAndMessages(null);
        serviceInUse = true;
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        idleStopHandler.removeCallbacksAndMessages(null);
        serviceInUse = true;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        serviceInUse = false;
        saveState(true);
        scheduleIdleStop();
        // Returning true makes the system call onRebind instead of onBind when a screen binds
        // again.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        serviceStartId = startId;
        idleStopHandler.removeCallbacksAndMessages(null);
        // A command sent through startService is handled exactly as if it had come as a broadcast.
        if (intent != null && "com.android.music.musicservicecommand".equals(intent.getAction())) {
            commandReceiver.onReceive(this, intent);
        }
        scheduleIdleStop();
        // Restarted by the system after being killed, with a null intent, which the check above
        // allows for.
        return START_STICKY;
    }

    /** Lets IdleStopHandler stop the service a minute after it fell idle. */
    private void scheduleIdleStop() {
        // Clearing first leaves at most one pending stop, always one minute after the latest call.
        idleStopHandler.removeCallbacksAndMessages(null);
        idleStopHandler.sendEmptyMessageDelayed(0, 60000);
    }

    /** Sends the broadcast the screens listen for and keeps the lock screen and the notification in step. */
    void notifyChange(String what) {
        sendBroadcast(new Intent(what));
        // A queue change only needs saving; every other event also refreshes the lock-screen
        // metadata and the notification.
        if (what.equals("com.android.music.queuechanged")) {
            saveState(false);
        } else {
            mainHandler.post(new RemoteMetadataUpdater(this));
            updateNotification(false);
        }
    }

    // ---- queue ----

    /** Adds ids: 1 plays them now, 2 puts them after the playing track, 3 appends them. */
    void enqueue(long[] ids, int action) {
        if (ids == null || ids.length == 0) {
            return;
        }
        // An empty queue always takes the ids at 0; with action 1, playPos goes from -1 to 0.
        if (action == 3 || playList.length == 0) {
            insert(ids, playList.length);
        } else {
            insert(ids, playPos + 1);
        }
        if (action == 1) {
            player.stop();
            playPos++;
            openCurrent(true);
        } else if (playPos < 0) {
            playPos = 0;
        }
    }

    /**
     * at must lie in 0..playList.length, or arraycopy throws. Example: playPos 2 with two ids
     * inserted at 1 moves playPos to 4, still on the same track.
     */
    void insert(long[] ids, int at) {
        long[] list = new long[playList.length + ids.length];
        System.arraycopy(playList, 0, list, 0, at);
        System.arraycopy(ids, 0, list, at, ids.length);
        System.arraycopy(playList, at, list, at + ids.length, playList.length - at);
        if (playPos >= at) {
            playPos += ids.length;
        }
        setQueue(list);
    }

    /**
     * Each edit reshuffles the order and broadcasts queuechanged, which in turn saves the queue
     * through notifyChange.
     */
    private void setQueue(long[] list) {
        playList = list;
        shuffleOrder = makeShuffleOrder();
        notifyChange("com.android.music.queuechanged");
    }

    /** The queue's indexes in playing order: the playing one first, the rest at random. */
    private int[] makeShuffleOrder() {
        int[] order = new int[playList.length];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        if (playPos > 0 && playPos < order.length) {
            order[0] = playPos;
            order[playPos] = 0;
        }
        for (int i = order.length - 1; i > 1; i--) {
            int j = 1 + random.nextInt(i);
            int swap = order[i];
            order[i] = order[j];
            order[j] = swap;
        }
        return order;
    }

    /** Removes the queue entries first..last; returns how many went. */
    int removeFromQueue(int first, int last) {
        // Clamps the range, so clearQueue on an empty queue gets first 0 and last -1 and returns
        // 0.
        first = Math.max(first, 0);
        last = Math.min(last, playList.length - 1);
        if (first > last) {
            return 0;
        }
        // Example: [a,b,c,d,e] with playPos 4, removing 1..2 leaves [a,d,e] and playPos 2, still
        // on e.
        int count = last - first + 1;
        long[] list = new long[playList.length - count];
        System.arraycopy(playList, 0, list, 0, first);
        System.arraycopy(playList, last + 1, list, first, playList.length - last - 1);
        boolean playingRemoved = playPos >= first && playPos <= last;
        if (playPos > last) {
            playPos -= count;
        }
        // Set before openCurrent, which reads the new list; setQueue below then reshuffles around
        // the new playPos.
        playList = list;
        if (playingRemoved) {
            boolean wasPlaying = isPlaying();
            player.stop();
            if (list.length == 0) {
                stopPlayback(true);
                playPos = -1;
                currentSource = null;
            } else {
                // The entry that moved into the removed slot becomes current, or the new last one,
                // and plays only if playback was on.
                playPos = Math.min(first, list.length - 1);
                openCurrent(wasPlaying);
            }
        }
        setQueue(list);
        return count;
    }

    /** Takes every entry of the track out of the queue; returns how many went. */
    int removeTrack(long trackId) {
        int removed = 0;
        // Walks from the end so the indexes still to be checked are not shifted by each removal.
        for (int i = playList.length - 1; i >= 0; i--) {
            if (playList[i] == trackId) {
                removed += removeFromQueue(i, i);
            }
        }
        return removed;
    }

    /**
     * Example: [a,b,c,d] moving 0 to 2 shifts b and c left and gives [b,c,a,d]; a current b at 1
     * becomes 0.
     */
    void moveQueueItem(int from, int to) {
        if (from < 0 || to < 0 || from >= playList.length || to >= playList.length || from == to) {
            return;
        }
        long id = playList[from];
        long[] list = playList.clone();
        if (from < to) {
            System.arraycopy(playList, from + 1, list, from, to - from);
        } else {
            System.arraycopy(playList, to, list, to + 1, from - to);
        }
        list[to] = id;
        if (playPos == from) {
            playPos = to;
        } else if (from < playPos && to >= playPos) {
            playPos--;
        } else if (from > playPos && to <= playPos) {
            playPos++;
        }
        setQueue(list);
    }

    void clearQueue() {
        removeFromQueue(0, playList.length - 1);
    }

    /**
     * Reshuffles so the chosen track leads the shuffle order and playing continues from it.
     */
    void setQueuePosition(int position) {
        if (position < 0 || position >= playList.length) {
            return;
        }
        player.stop();
        playPos = position;
        shuffleOrder = makeShuffleOrder();
        openCurrent(true);
    }

    Cursor getCursorForId(long trackId) {
        // The caller owns the returned cursor and closes it.
        return MusicDatabase.getInstance(this).queryTrackById(trackId);
    }

    /** Loads the track at playPos and prepares it; play starts it once prepared. */
    private void openCurrent(boolean play) {
        // The previous track's cursor is closed first, so an out-of-range playPos leaves cursor
        // null.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        if (playPos < 0 || playPos >= playList.length) {
            return;
        }
        cursor = getCursorForId(playList[playPos]);
        currentSource = TrackSource.fromCursor(cursor);
        playWhenPrepared = play;
        if (currentSource == null) {
            handlePlaybackError();
            return;
        }
        // Only tracks opened to play count as last played and are reported to analytics.
        if (play) {
            TrackActions.updateLastPlayed(getApplicationContext(), currentSource);
            Analytics.trackPlayMusic(currentSource);
        }
        // Opening the source continues on the main looper; metachanged goes out now, before the
        // player is prepared.
        mainHandler.post(new TrackSourceTask(this, currentSource, false));
        notifyChange("com.android.music.metachanged");
        updateDeskLyric();
    }

    /** The track's desk lyric: shown while the app is in the background, removed in the foreground. */
    void updateDeskLyric() {
        // From Android 6 the overlay permission is checked as well; without it the desk lyric is
        // left as it is.
        if (currentSource != null && playbackState.isEnableDeskLyric()
                && (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this))) {
            DeskLyricController.getInstance(this).updateDeskLyricState(this, this, currentSource);
        }
    }

    void openSource(TrackSource source, boolean forceUpdate) {
        // A source that is no longer currentSource is ignored, so a late result for a skipped
        // track opens nothing.
        if (source != currentSource) {
            return;
        }
        if (isCloudAccountTrack(source)) {
            // The cloud service gives a fresh stream URI, which CloudOpenListener opens.
            waitPlayerPrepared(true);
            setShouldShowLoadingText(true);
            CloudHelper.startCloudTransfer(this, cloudTransfer(source),
                    new CloudOpenListener(this, source.cloudType, source.account, source.displayName));
            return;
        }
        openUrl(source.uri);
    }

    void openUrl(String url) {
        currentDataSource = url;
        waitPlayerPrepared(true);
        // When the player refuses the source, the load is no longer pending and the track goes to
        // the error path.
        if (!player.setDataSource(url)) {
            waitPlayerPrepared(false);
            mainHandler.post(playbackErrorRunnable);
        }
    }

    // ---- cloud tracks: streamed by URIs from the cloud service ----

    /** Cloud id of the next track whose stream URI CloudNextTrackListener waits for. */
    String nextSourceId;

    /** A track of a cloud account, as opposed to a local or DLNA one. */
    static boolean isCloudAccountTrack(TrackSource source) {
        return source.hasCloudType() && !source.isCloudTrack();
    }

    /**
     * The download bundle the cloud service needs to hand back a stream for this track.
     */
    private Bundle cloudTransfer(TrackSource source) {
        return CloudHelper.createDownloadBundle(source.account, source.cloudType, source.cloudId,
                source.cloudFileId, source.displayName, getString(R.string.app_name));
    }

    void setNextSourceId(String cloudId) {
        nextSourceId = cloudId;
    }

    /** Where the next opened track starts. */
    void setSavedPosition(long position) {
        pendingSeekPosition = position;
    }

    /** The screens show the loading state while the player buffers. */
    void setShouldShowLoadingText(boolean show) {
        player.isBuffering = show;
        notifyChange("com.android.music.playstatechanged");
    }

    /**
     * The PlayTo switch: with a device, the queue plays on it through PlayToPlayer; without one,
     * on the phone again. Either way at the same track and position. The track opens after the
     * device has answered PlayToPlayer's handshake, which comes through the main looper.
     */
    void switchPlayer(Messenger device) {
        if (device == playToDevice) {
            return;
        }
        // Read before release, which ends the old player's state.
        final boolean playing = isPlaying();
        long position = position();
        player.release();
        playToDevice = device;
        player = device == null ? new MultiPlayer(this) : new PlayToPlayer(this);
        player.setHandler(mediaplayerHandler);
        // The phone player resumes from resumePosition and the renderer from remoteResumePosition.
        if (device == null) {
            resumePosition = position;
        } else {
            remoteResumePosition = position;
        }
        // isPlaying reports paused until the reopened track starts on the new player.
        supposedToBePlaying = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                openCurrent(playing);
            }
        });
    }

    /** The file of a media library uri, which a renderer can read where it can't read the uri. */
    String getPathFromUri(Uri uri) {
        Cursor file = getContentResolver().query(uri, new String[] { MediaStore.Audio.Media.DATA }, null, null, null);
        if (file == null) {
            return null;
        }
        // Null when the query returns no cursor or no row; the cursor is closed either way.
        String path = file.moveToFirst() ? file.getString(0) : null;
        file.close();
        return path;
    }

    void reopenCurrent() {
        openCurrent(false);
    }

    /** Hands the next track to MultiPlayer for a gapless start. */
    void prepareNextTrack() {
        nextPlayPos = nextPosition(false);
        // With repeat one, or at the end of a queue that does not repeat, the player is given no
        // next source.
        if (nextPlayPos < 0 || repeatMode == 1) {
            player.setNextDataSource(null);
            return;
        }
        Cursor next = getCursorForId(playList[nextPlayPos]);
        TrackSource source = TrackSource.fromCursor(next);
        if (next != null) {
            next.close();
        }
        if (source != null) {
            mainHandler.post(new NextTrackTask(this, source, false));
        }
    }

    void prepareNextSource(TrackSource source, boolean forceUpdate) {
        // Cloud account tracks wait for a stream uri, cloud-only tracks cannot be chained, and
        // everything else passes its uri straight to the player.
        if (isCloudAccountTrack(source)) {
            setNextSourceId(source.cloudId);
            CloudHelper.startCloudTransfer(this, cloudTransfer(source),
                    new CloudNextTrackListener(this, source.cloudType, source.account, source.displayName));
        } else if (source.isCloudTrack()) {
            player.setNextDataSource(null);
        } else {
            player.setNextDataSource(source.uri);
        }
    }

    void onPlayerPrepared() {
        // A successful prepare resets the retry count and chains the following track for a gapless
        // start.
        retryCount = 0;
        prepareNextTrack();
        notifyChange("com.android.music.metachanged");
    }

    void waitPlayerPrepared(boolean waiting) {
        waitingForPrepare = waiting;
    }

    /** The queue index after playPos, in shuffle order when shuffle is on; -1 at the end of the list. */
    int nextPosition(boolean force) {
        if (playList.length == 0) {
            return -1;
        }
        // Example: shuffle on, shuffleOrder [2,0,3,1] and playPos 3; orderIndex gives 2, index 3,
        // and the result is 1.
        int index = orderIndex() + 1;
        if (index >= playList.length) {
            // At the end, repeat off returns -1 unless force asks to wrap to the start; the
            // binder's next passes true.
            if (repeatMode == 0 && !force) {
                return -1;
            }
            index = 0;
        }
        return shuffleMode != 0 ? shuffleOrder[index] : index;
    }

    /**
     * The slot of playPos in shuffleOrder when shuffle is on, else playPos itself; a playPos not
     * in the order also falls back to playPos.
     */
    private int orderIndex() {
        if (shuffleMode != 0) {
            for (int i = 0; i < shuffleOrder.length; i++) {
                if (shuffleOrder[i] == playPos) {
                    return i;
                }
            }
        }
        return playPos;
    }

    /** Listens to the phone's face (terminal context) once sensing has started. */
    void registerListener(AsusSnsTypeListener listener) {
        sensing.addSensorTypeListener(AsusSnsType.TERMINAL_CONTEXT, listener);
        sensing.enableSensing(AsusSnsType.TERMINAL_CONTEXT, new AsusSnsTerminalOption());
    }

    // ---- transport ----

    public boolean isPlaying() {
        return supposedToBePlaying;
    }

    void play() {
        if (playList.length == 0) {
            return;
        }
        // Before the player is ready, play only records the request; the track is opened again
        // only when none is loaded or no load is in flight.
        if (!player.isInitialized()) {
            playWhenPrepared = true;
            if (currentSource == null || !waitingForPrepare) {
                openCurrent(true);
            }
            return;
        }
        // Focus is requested on every start; focusListener reports its loss to PlaybackHandler.
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        player.start();
        // A resume after a call or a lost focus starts silent; PlaybackHandler fades it back up.
        mediaplayerHandler.removeMessages(5);
        mediaplayerHandler.sendEmptyMessage(6);
        pausedByTransientFocusLoss = false;
        player.setIsPlaying(true, false);
        playWhenPrepared = false;
        supposedToBePlaying = true;
        playbackState.setPlayState(true);
        idleStopHandler.removeCallbacksAndMessages(null);
        notifyChange("com.android.music.playstatechanged");
    }

    public void pause() {
        playWhenPrepared = false;
        // Does nothing unless playing; it saves the queue without the seek position and arms the
        // idle stop.
        if (supposedToBePlaying) {
            player.pause();
            player.setIsPlaying(false, false);
            supposedToBePlaying = false;
            notifyChange("com.android.music.playstatechanged");
            saveState(false);
            scheduleIdleStop();
        }
    }

    public void next(boolean force) {
        int position = nextPosition(force);
        // At the end of a queue that does not repeat, playback goes idle and leaves the
        // foreground.
        if (position < 0) {
            goToIdleState(true);
            notifyChange("com.android.music.playstatechanged");
            return;
        }
        player.stop();
        playPos = position;
        openCurrent(true);
    }

    public void prev() {
        if (playList.length == 0) {
            return;
        }
        int index = orderIndex() - 1;
        // Before the first slot, repeat all wraps to the last slot; otherwise prev stays on slot 0
        // and restarts it.
        if (index < 0) {
            index = repeatMode == 2 ? playList.length - 1 : 0;
        }
        player.stop();
        playPos = shuffleMode != 0 ? shuffleOrder[index] : index;
        openCurrent(true);
    }

    long seek(long position) {
        if (!player.isInitialized()) {
            // Kept for later and reported back as if done, since there is no player to seek yet.
            pendingSeekPosition = position;
            return position;
        }
        // Clamped to 0..duration; example: duration 200000 and a seek to 250000 lands at 200000.
        position = Math.max(0, Math.min(position, player.getDuration()));
        return player.seekTo(position);
    }

    public long position() {
        // A negative pending seek reads as 0.
        return player.isInitialized() ? player.position() : Math.max(pendingSeekPosition, 0);
    }

    long duration() {
        if (player.isInitialized()) {
            return player.getDuration();
        }
        // Before prepare the duration comes from the track row, or -1 with no track.
        return currentSource == null ? -1 : currentSource.duration;
    }

    long getAudioId() {
        return currentSource == null ? -1 : currentSource.audioId;
    }

    TrackSource getPlayingSource() {
        return currentSource;
    }

    public String getTrackName() {
        return currentSource == null ? null : currentSource.mTitle;
    }

    /** Stops playing and, when asked, lets go of the player and the foreground. */
    void goToIdleState(boolean releasePlayer) {
        if (supposedToBePlaying) {
            player.pause();
        }
        player.setIsPlaying(false, false);
        supposedToBePlaying = false;
        playWhenPrepared = false;
        playbackState.setPlayState(false);
        if (releasePlayer) {
            // stopForeground(false) keeps the notification shown while letting the service leave
            // the foreground.
            stopForeground(false);
        }
        scheduleIdleStop();
    }

    void stopPlayback(boolean releasePlayer) {
        player.stop();
        currentDataSource = null;
        goToIdleState(releasePlayer);
    }

    /** Skips a track that can't be opened, through RetryPlaybackTask. */
    void handlePlaybackError() {
        mainHandler.post(playbackErrorRunnable);
    }

    void dismissPlaybackErrorDialog(boolean show) {
        // Takes back an error skip that has not run yet.
        mainHandler.removeCallbacks(playbackErrorRunnable);
    }

    void releaseAudioFocusIfNoMsg(int what) {
        // Focus is kept while a message of kind what is still queued.
        if (!mediaplayerHandler.hasMessages(what)) {
            audioManager.abandonAudioFocus(focusListener);
        }
    }

    boolean acceptsTogglePauseAction() {
        return playList.length > 0;
    }

    void setRepeatMode(int mode) {
        repeatMode = mode;
        playbackState.setRepeatMode(mode);
        // The next track depends on the repeat mode, so it is handed to the player again.
        prepareNextTrack();
    }

    /** Off, all, one, off; repeating one track turns shuffle off. */
    void cycleRepeat() {
        if (repeatMode == 0) {
            setRepeatMode(2);
        } else if (repeatMode == 2) {
            setRepeatMode(1);
            setShuffleMode(0);
        } else {
            setRepeatMode(0);
        }
        notifyChange("com.android.music.playstatechanged");
    }

    void setShuffleMode(int mode) {
        // Same mode does nothing; a new mode reshuffles with the current track first and re-chains
        // the next one.
        if (mode != shuffleMode) {
            shuffleMode = mode;
            shuffleOrder = makeShuffleOrder();
            playbackState.setShuffleMode(mode);
            sendBroadcast(new Intent("com.teltario.music.shufflechanged"));
            prepareNextTrack();
        }
    }

    void toggleShuffle() {
        setShuffleMode(shuffleMode == 0 ? 1 : 0);
    }

    // ---- storage, state, notification ----

    /** Drops the queue entries whose files lie under path (an ejected card). */
    void removeTracksOnPath(String path) {
        // Walks from the end so removals do not shift the entries still to check.
        for (int i = playList.length - 1; i >= 0; i--) {
            Cursor track = getCursorForId(playList[i]);
            TrackSource source = TrackSource.fromCursor(track);
            if (track != null) {
                track.close();
            }
            // The prefix needs a trailing slash, so ejecting /mnt/sd removes /mnt/sd/a.mp3 but not
            // /mnt/sdcard/a.mp3.
            if (source != null && source.uri != null && (source.uri.equals(path)
                    || source.uri.startsWith(path.endsWith("/") ? path : path + "/"))) {
                removeFromQueue(i, i);
            }
        }
    }

    void notifyStorageEjected(String path) {
        notifyChange("com.android.music.metachanged");
    }

    void refreshPlaybackState() {
        mainHandler.post(new RemoteMetadataUpdater(this));
    }

    /** Writes the queue (MusicDatabase.queuePreferences format), its position and, when full, the seek position. */
    void saveState(boolean full) {
        StringBuilder queue = new StringBuilder();
        // Each id is written as hex digits lowest nibble first and closed by ';'; example: 300 is
        // 0x12c and gives "c21;", and 0 gives "0;". The unsigned shift makes a negative id end
        // after 16 digits.
        for (long id : playList) {
            if (id == 0) {
                queue.append('0');
            }
            for (long n = id; n != 0; n >>>= 4) {
                queue.append(HEX_DIGITS[(int) (n & 0x0f)]);
            }
            queue.append(';');
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("queue", queue.toString());
        editor.putInt("curpos", playPos);
        if (full) {
            // Only a full save stores the seek position, 0 when the player is not initialized.
            editor.putLong("seekpos", player.isInitialized() ? player.position() : 0);
        }
        PreferenceCompat.applyOrCommit(editor);
    }

    private void reloadQueue() {
        repeatMode = playbackState.getRepeatMode();
        shuffleMode = playbackState.getShuffleMode();
        String queue = preferences.getString("queue", "");
        // Sized by the string's length, which is always enough since each entry takes at least two
        // characters.
        long[] list = new long[queue.length()];
        int count = 0;
        long id = 0;
        int shift = 0;
        for (char c : queue.toCharArray()) {
            if (c == ';') {
                list[count++] = id;
                id = 0;
                shift = 0;
            } else {
                // Each digit weighs four bits more than the one before; "c21;" decodes to 12 +
                // 2*16 + 1*256 = 300, and digits after the last ';' are dropped.
                id += (long) Character.digit(c, 16) << shift;
                shift += 4;
            }
        }
        playList = java.util.Arrays.copyOf(list, count);
        int position = preferences.getInt("curpos", 0);
        // A saved position outside the decoded queue leaves playPos at -1 and opens nothing.
        if (position >= 0 && position < count) {
            playPos = position;
            shuffleOrder = makeShuffleOrder();
            resumePosition = preferences.getLong("seekpos", 0);
            openCurrent(false);
        }
    }

    void setNotifiedAudioId(long audioId) {
        notifiedAudioId = audioId;
    }

    /** Shows the playing track with its transport buttons; in the foreground while it plays. */
    void updateNotification(boolean force) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (!showNotification || currentSource == null) {
            return;
        }
        // From Android 8 every notification needs a channel; this one is created with low
        // importance.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("playback",
                    getString(R.string.playback_channel), NotificationManager.IMPORTANCE_LOW));
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(this, "playback") : new Notification.Builder(this);
        Intent main = new Intent(this, MusicMainActivity.class)
                .putExtra("launch_music_mode", "com.android.music.launchappbywidget");
        builder.setContentIntent(PendingIntent.getActivity(this, 0, main,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .setSmallIcon(R.drawable.asus_music_notification)
                .setContentTitle(currentSource.mTitle)
                .setContentText(currentSource.artist)
                .setOngoing(isPlaying())
                .addAction(0, getString(R.string.playback_previous), command("previous"))
                .addAction(0, getString(isPlaying() ? R.string.playback_pause : R.string.playback_play),
                        command("togglepause"))
                .addAction(0, getString(R.string.playback_next), command("next"))
                .setDeleteIntent(command("clear"));
        Notification notification = builder.build();
        // In the foreground only while playing; when paused the notification stays posted but the
        // service can be stopped.
        if (isPlaying()) {
            startForeground(2001, notification);
        } else {
            stopForeground(false);
        }
        manager.notify(2001, notification);
        notificationShown = true;
        setNotifiedAudioId(getAudioId());
    }

    private PendingIntent command(String name) {
        Intent intent = new Intent("com.android.music.musicservicecommand." + name).setPackage(getPackageName());
        // Each command gets its own request code from its name's hash and an intent limited to
        // this package.
        return PendingIntent.getBroadcast(this, name.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE);
    }

    void loadDefaultArtwork() {
        // Decoded once and then kept for the service's life.
        if (defaultArtwork == null) {
            defaultArtwork = BitmapFactory.decodeResource(getResources(), R.drawable.asus_music_notification);
        }
    }

    // ---- sleep timer ----

    void startSleepTimer(int seconds) {
        cancelSleepTimer();
        sleepTimerRemaining = seconds;
        sleepTimerPlayToEnd = false;
        sleepTimer = new Timer();
        // Starts with no delay and then ticks once a second through SleepTimerTask.
        sleepTimer.scheduleAtFixedRate(new SleepTimerTask(this), 0, 1000);
    }

    void cancelSleepTimer() {
        // The stop broadcast goes out only when a timer was actually running.
        if (sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer = null;
            sendBroadcast(new Intent("com.vendor.ACTION_TIMER_STOP"));
        }
    }

    boolean isSleepTimerRunning() {
        return sleepTimer != null;
    }

    /** Tells the timer screen the time left, as m:ss. */
    void onSleepTimerTick(int seconds) {
        Intent intent = new Intent("com.vendor.ACTION_TIMER_COUNTDOWN");
        // Example: 125 seconds gives "2:05".
        intent.putExtra("timer_time", String.format("%d:%02d", seconds / 60, seconds % 60));
        sendBroadcast(intent);
    }

    /** The track the timer let play to its end is over: stop here. */
    void stopAfterSleepTimer() {
        sleepTimerPlayToEnd = false;
        // Pause and the seek back to 0 are posted to the main looper instead of running on the
        // calling thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                pause();
                seek(0);
            }
        });
    }

    /** The binder the screens get: each call runs on the service. */
    static final class ServiceBinder extends MediaPlaybackServiceStub {
        private final MediaPlaybackService service;

        ServiceBinder(MediaPlaybackService service) {
            this.service = service;
        }

        @Override public int countTracks(long[] ids) {
            // Counts every queue entry equal to any given id; example: queue [5,7,5] with ids [5]
            // gives 2, and a repeated id counts twice.
            int count = 0;
            for (long queued : service.playList) {
                for (long id : ids) {
                    count += queued == id ? 1 : 0;
                }
            }
            return count;
        }
        @Override public void enqueue(long[] ids, int action) { service.enqueue(ids, action); }
        @Override public void enqueueNext(long[] ids, int position) {
            // Inserts after the given position, clamped to the queue; example: -1 inserts at 0,
            // and 10 on a three-track queue appends.
            service.insert(ids, Math.max(0, Math.min(position + 1, service.playList.length)));
        }
        @Override public long getAlbumId() { return service.currentSource == null ? -1 : service.currentSource.albumId; }
        @Override public String getAlbumName() { return service.currentSource == null ? null : service.currentSource.album; }
        @Override public long getArtistId() { return service.currentSource == null ? -1 : service.currentSource.artistId; }
        @Override public String getArtistName() { return service.currentSource == null ? null : service.currentSource.artist; }
        @Override public long getAudioId() { return service.getAudioId(); }
        @Override public int getAudioSessionId() { return service.player.getAudioSessionId(); }
        @Override public long getCurrentTrackId() { return service.currentSource == null ? -1 : service.currentSource.trackId; }
        /**
         * A copy, so callers cannot change the queue through it.
         */
        @Override public long[] getQueue() { return service.playList.clone(); }
        /**
         * The slot in playing order, which differs from getQueuePosition's queue index while
         * shuffle is on.
         */
        @Override public int getPlayingIndex() { return service.orderIndex(); }
        @Override public int getQueuePosition() { return service.playPos; }
        @Override public int getQueueSize() { return service.playList.length; }
        @Override public int getRepeatMode() { return service.repeatMode; }
        @Override public long getNextId() {
            int next = service.nextPosition(false);
            // -1 at the end of a queue that does not repeat.
            return next < 0 ? -1 : service.playList[next];
        }
        @Override public TrackSource getTrackSource() { return service.currentSource; }
        @Override public int getShuffleMode() { return service.shuffleMode; }
        @Override public int[] getShuffleOrder() { return service.shuffleOrder.clone(); }
        @Override public String getTrackName() { return service.getTrackName(); }
        @Override public int indexOf(long id) {
            // The first matching entry only.
            for (int i = 0; i < service.playList.length; i++) {
                if (service.playList[i] == id) {
                    return i;
                }
            }
            return -1;
        }
        @Override public boolean isPlaying() { return service.isPlaying(); }
        @Override public boolean isRepeating() { return service.repeatMode != 0; }
        @Override public boolean isShuffleEnabled() { return service.shuffleMode != 0; }
        @Override public void moveQueueItem(int from, int to) { service.moveQueueItem(from, to); }
        /**
         * Forced, so a tap on next at the end of the queue wraps to the start.
         */
        @Override public void next() { service.next(true); }
        @Override public void pause() { service.pause(); }
        @Override public void play() { service.play(); }
        @Override public long position() { return service.position(); }
        @Override public void prev() { service.prev(); }
        @Override public int removeFromQueue(int first, int last) { return service.removeFromQueue(first, last); }
        @Override public int removeTrack(int id) { return service.removeTrack(id); }
        @Override public void removeAt(int position) { service.removeFromQueue(position, position); }
        /**
         * Goes straight to the player without touching the queue or currentSource.
         */
        @Override public void setDataSource(String path) { service.player.setDataSource(path); }
        @Override public void setNextDataSource(String path) { service.player.setNextDataSource(path); }
        @Override public void setQueuePosition(int position) { service.setQueuePosition(position); }
        @Override public void setRepeatMode(int mode) { service.setRepeatMode(mode); }
        @Override public void setShuffleMode(int mode) { service.setShuffleMode(mode); }
        @Override public void stop() { service.stopPlayback(true); }
        @Override public long seek(long position) { return service.seek(position); }
        @Override public void toggleShuffle() { service.toggleShuffle(); }
        @Override public void clearQueue() { service.clearQueue(); }
        @Override public String getPath() { return service.currentDataSource; }
        @Override public long duration() { return service.duration(); }
        @Override public void refreshMetadata() { service.mainHandler.post(new RemoteMetadataUpdater(service)); }
        @Override public boolean isBuffering() { return service.player.isBuffering; }
        @Override public void startSleepTimer(int seconds) { service.startSleepTimer(seconds); }
        @Override public void cancelSleepTimer() { service.cancelSleepTimer(); }
        @Override public boolean isSleepTimerRunning() { return service.isSleepTimerRunning(); }
        @Override public int getSleepTimerRemaining() { return service.sleepTimerRemaining; }
    }
}
