/*
 * Keeps one floating lyric overlay window and keeps it in step with playback. updateDeskLyricState
 * loads the current track's lyrics and shows the overlay only while the app is in the background;
 * otherwise it removes it. Lyrics with time tags drive a Handler loop: every 500 ms it reads the
 * playback position and shows the line pair for that time, found by binary search over the line
 * start times. The loop reschedules itself only while playing. cancel and removeHandler stop it,
 * and cancel also saves the chosen text size and color as preferences. The controller,
 * DeskLyricLayout and DeskLyricControlView hold references to one another, and all of them are
 * wired inside initView.
 */
package com.teltario.music.lyricview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.teltario.id3editer.id3common.LRCUtils;
import com.teltario.music.AppState;
import com.teltario.music.IMediaPlaybackService;
import com.teltario.music.MediaPlaybackService;
import com.teltario.music.R;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.PreferenceStore;
import com.teltario.music.util.TrackActions;

import java.util.Arrays;
import java.util.List;

public class DeskLyricController implements ILrcView {
    public static final String TAG = "DeskLyricController";

    /**
     * Delay in milliseconds between position reads. refreshNow always returns this value, and
     * queueNextRefresh uses it as the delay.
     */
    private static final int REFRESH_TIME = 500;

    private static final int REFRESH = 1;

    /**
     * Created once with the first context passed to getInstance. Later contexts are ignored.
     */
    private static DeskLyricController sInstance;

    private WindowManager mWindowManager;

    private WindowManager.LayoutParams mDefaultParams;

    private Context mContext;

    private DeskLyricControlView mDeskLyricControlView;

    private DeskLyricLayout mDeskLyricLayout;

    private LyricLineList mLrcRowsList;

    private MediaPlaybackService mService;

    private String mTrackName = "";

    /**
     * Start times of the lyric lines, in list order, for Arrays.binarySearch. It is rebuilt only
     * when setLrc sees that the track name has changed.
     */
    private long[] mSearchArray = null;

    private long mCurrentPosition = 0;

    /**
     * True while mDeskLyricLayout is attached to the window manager. start and cancel check it so
     * the view is added or removed at most once.
     */
    private boolean mContainViewFlag = false;

    private boolean mHasTimeInfo = false;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the singleton. A
     * REFRESH message that arrives while playback is paused is not requeued, so the loop ends by
     * itself until setLrc starts it again.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH:
                    if (isPlaying()) {
                        long next = refreshNow();
                        queueNextRefresh(next);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    private DeskLyricController(Context context) {
        mContext = context;
        initView();
    }

    public static synchronized DeskLyricController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DeskLyricController(context);
        }
        return sInstance;
    }

    /**
     * Cloning would bypass getInstance and create a second controller, so it is refused.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * The application context's WindowManager keeps the overlay independent of any Activity.
     * FLAG_NOT_FOCUSABLE with FLAG_NOT_TOUCH_MODAL keeps key focus elsewhere and lets touches
     * outside the bar reach the windows below it. With full width and TOP gravity, only params.y
     * moves the bar, and DeskLyricLayout.updatePosition sets that value while dragging.
     */
    private void initView() {
        mWindowManager = (WindowManager) mContext.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        mDefaultParams = new WindowManager.LayoutParams();
        // From Android 8 on, an app's floating window takes the application overlay type.
        mDefaultParams.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        mDefaultParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mDefaultParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mDefaultParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mDefaultParams.format = PixelFormat.RGBA_8888;
        mDefaultParams.gravity = Gravity.TOP;
        mDefaultParams.x = 0;
        mDefaultParams.y = 0;
        mDeskLyricLayout = (DeskLyricLayout) LayoutInflater
                .from(mContext).inflate(R.layout.desklyric_bar, null);
        mDeskLyricLayout.initView(this);
        mDeskLyricControlView = (DeskLyricControlView) mDeskLyricLayout
                .findViewById(R.id.control_layout);
        mDeskLyricControlView.initView(this, mDeskLyricLayout);
    }

    public boolean isStarting() {
        return mContainViewFlag;
    }

    public void start() {
        if (!mContainViewFlag) {
            mWindowManager.addView(mDeskLyricLayout, mDefaultParams);
            mDeskLyricLayout.showPlaylistView(false);
            mContainViewFlag = true;
        }
    }

    /**
     * Unless the overlay is showing, this does nothing. Otherwise it detaches the overlay, clears
     * the layout's tap and drag flags, stops the refresh loop and text scrolling, and saves the
     * current size (truncated to int) and color.
     */
    public void cancel() {
        if (mWindowManager != null && isStarting()) {
            mWindowManager.removeView(mDeskLyricLayout);
            mContainViewFlag = false;
            mDeskLyricLayout.resetFlag();
            removeHandler();
            PreferenceStore.getInstance(mContext).setIntPref("share_pref_desk_lyric_size",
                    mDeskLyricLayout.getLyricViewSize());
            PreferenceStore.getInstance(mContext).setIntPref("share_pref_desk_lyric_color",
                    mDeskLyricLayout.getLyricViewColor());
        }
    }

    private void removeHandler() {
        mHandler.removeMessages(REFRESH);
        mDeskLyricLayout.stopLyricViewScroll();
    }

    public WindowManager.LayoutParams getWindowsLayoutParameter() {
        return mDefaultParams;
    }

    /**
     * The params object is the same mDefaultParams instance that DeskLyricLayout edits in place
     * before calling this.
     */
    public void updateDeskLyricLayout(WindowManager.LayoutParams params) {
        mWindowManager.updateViewLayout(mDeskLyricLayout, params);
    }

    /**
     * The order of steps matters. setHasTimeInfo must come before setLrc, because setLrc reads
     * that flag to choose between starting the refresh loop and showing the unsynced message.
     * mTrackName is updated only after setLrc, so setLrc compares the previous track name with the
     * new one to decide whether to rebuild mSearchArray. For example, the first call has
     * mTrackName "" and a track name "Song A", so the search array is built.
     */
    public synchronized void updateDeskLyricState(Context context,
                                                  MediaPlaybackService service, TrackSource trackSource) {
        removeHandler();
        mService = service;
        mDeskLyricControlView.setService(mService);
        DeskLyricController deskLyricController = DeskLyricController.getInstance(context);
        if (!AppState.isApplicationInForeground()) {
            mDeskLyricLayout.setNoLyrics(DeskLyricLayout.NO_LYRICS_PREPARING);
            String filePath = TrackActions.getTrackPath(context, trackSource);
            String[] lyricInfo = new LRCUtils().getLyrics(context, filePath);
            // lyricInfo[1] holds the lyric text. lyricInfo[2] is parsed as a boolean string, and
            // any value other than "true" means no time tags.
            String lyric = lyricInfo[1];
            boolean hasTimeInfo = Boolean.parseBoolean(lyricInfo[2]);
            List<LyricLine> rows = LyricLine.parseLyrics(lyric, hasTimeInfo);
            deskLyricController.setHasTimeInfo(hasTimeInfo);
            deskLyricController.setLrc(rows);
            try {
                if (service != null) {
                    mTrackName = service.getTrackName();
                } else {
                    mTrackName = TrackActions.sService.getTrackName();
                }

            } catch (RemoteException ex) {
            }
            deskLyricController.start();
        } else {

            deskLyricController.cancel();
        }
    }

    @Override
    public void setLrc(List<LyricLine> lrcRows) {
        // A null list clears any old lines and shows the no-lyrics message. The refresh loop is
        // not restarted in that case.
        if (lrcRows != null) {
            mLrcRowsList = new LyricLineList(lrcRows, 0);
            try {
                int i = 0;
                String name;
                if (TrackActions.sService != null) {
                    name = TrackActions.sService.getTrackName();
                } else {
                    name = mService.getTrackName();
                }
                // The search array is rebuilt when the stored and current names differ, including
                // when exactly one of them is null. If both are equal, including both null, the
                // previous array is kept.
                if (mTrackName != null && !mTrackName.equals(name) ||
                        name != null && !name.equals(mTrackName)) {
                    mSearchArray = new long[mLrcRowsList.size()];
                    for (LyricLine lrcRow : mLrcRowsList) {
                        mSearchArray[i] = lrcRow.time;
                        i++;
                    }

                }
            } catch (RemoteException ex) {

            }
            if (mHasTimeInfo) {
                // Passing true makes refreshNow position the lyrics even when playback is paused.
                // The loop is then queued, and it continues only if playing.
                long next = refreshNow(true);
                queueNextRefresh(next);
            } else {
                mDeskLyricLayout.setNoLyrics(DeskLyricLayout.NO_LYRICS_UNSYNC);
            }
        } else {
            if (mLrcRowsList != null) {
                mLrcRowsList.clear();
            }
            mDeskLyricLayout.setNoLyrics(DeskLyricLayout.NO_LYRICS);
        }
    }

    @Override
    public void seekLrcToTime(long time) {

        if (mLrcRowsList != null && mLrcRowsList.getList() != null
                && mLrcRowsList.size() != 0 && mSearchArray != null) {
            // On an exact match the line at that start time is used. Otherwise binarySearch
            // returns -(insertionPoint)-1, and abs minus 2 gives insertionPoint-1, the last line
            // starting before the time. For example, with times [0, 5000, 9000] and a time of
            // 6000, the result is -3, then 3-2=1, which is the 5000 line. A time before the first
            // line gives -1, which fails the range check, so the text is left unchanged.
            int searchIndex = Arrays.binarySearch(mSearchArray, time);
            int searchLine = searchIndex >= 0 ? searchIndex : Math.abs(searchIndex) - 2;
            // Even-indexed lines always go in the first view and odd-indexed lines in the second,
            // so the two views alternate. The view that is not current shows the next line. The
            // highlight flag tells both views which one holds the current line.
            int whichLine = searchLine % 2;
            boolean isEvenLine = whichLine == 0 ? true : false;
            mDeskLyricLayout.setLyricViewHint(isEvenLine);
            if (searchLine >= 0 && searchLine < mLrcRowsList.size()) {
                String firstLine;
                String secondLine;
                if (isEvenLine) {
                    firstLine = mLrcRowsList.getContent(searchLine);
                    secondLine = mLrcRowsList.getContent(searchLine + 1);
                } else {
                    firstLine = mLrcRowsList.getContent(searchLine + 1);
                    secondLine = mLrcRowsList.getContent(searchLine);
                }
                mDeskLyricLayout.setLyricViewText(firstLine, secondLine, true);
            }
        } else {
            Log.e(TAG, "RETURN mLrcRowsList: " + mLrcRowsList);
            Log.e(TAG, "RETURN mLrcRowsList getList: " + mLrcRowsList.getList());
            Log.e(TAG, "RETURN mLrcRowsList size: " + mLrcRowsList.size());
            Log.e(TAG, "RETURN mSearchArray: " + mSearchArray);
        }
    }

    @Override
    public void setListener(LrcViewListener l) {
    }

    @Override
    public void seekLrc(int position) {

    }

    public void setHasTimeInfo(boolean isLocalSync) {
        mHasTimeInfo = isLocalSync;
    }

    private long refreshNow() {
        return refreshNow(false);
    }

    /**
     * The position falls back to 0 when neither service is set or the binder throws. The lyrics
     * are repositioned only when there are time tags, and either this is the sync call from setLrc
     * or playback is running.
     */
    private long refreshNow(boolean isSyncProcess) {
        mCurrentPosition = 0;
        IMediaPlaybackService service = TrackActions.sService;
        if (service != null) {
            try {
                mCurrentPosition = service.position();
            } catch (RemoteException ex) {
            }
        } else if (mService != null) {
            mCurrentPosition = mService.position();
        }

        if (isSyncProcess && mHasTimeInfo) {
            seekLrcToTime(mCurrentPosition);
        } else if (isPlaying() && mHasTimeInfo) {
            seekLrcToTime(mCurrentPosition);
        }

        return REFRESH_TIME;
    }

    private void queueNextRefresh(long delay) {
        // The freshly obtained message is not queued yet, so removeMessages clears only older
        // pending REFRESH messages and at most one refresh is ever queued.
        final Message message = mHandler.obtainMessage(REFRESH);
        mHandler.removeMessages(REFRESH);
        mHandler.sendMessageDelayed(message, delay);
    }

    public boolean isPlaying() {
        return mDeskLyricControlView.setAction(Integer.MAX_VALUE);
    }
}
