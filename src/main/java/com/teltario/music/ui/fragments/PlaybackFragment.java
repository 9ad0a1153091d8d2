/*
 * Drives the now-playing screen: track title and artist, a high sample rate badge, elapsed and
 * total time with a seek bar, transport buttons, an album-art pager and a lyrics panel laid over
 * that pager. Every value comes from the IMediaPlaybackService taken from TrackActions in onStart,
 * and the service callbacks such as onMetaChanged, onPlayStateChanged and onTagsChanged redraw
 * only the parts they affect. Periodic work runs through two handlers: scheduleProgress and
 * scheduleLyrics post message 1 to them, and both stop posting once onStop sets the stopped flag.
 * Lyrics go from loadLyrics, which fills lyricContent, to animateLyricsPanel and then showLyrics,
 * which redraws only while needsRefresh is set. Static helpers such as scanBackward, toggleShuffle
 * and updateLyricsPosition take the fragment as an argument, giving the listener and handler
 * objects built in field initialisers a way into its state.
 */
package com.teltario.music.ui.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.id3editer.id3common.LyricsLoader;
import com.teltario.music.AppState;
import com.teltario.music.IMediaPlaybackService;
import com.teltario.music.R;
import com.teltario.music.lyricview.LyricLine;
import com.teltario.music.lyricview.LyricScrollView;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.theme.ColorfulImageButton;
import com.teltario.music.theme.ColorfulRepeatingImageButton;
import com.teltario.music.theme.RepeatListener;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.ui.BaseActivity;
import com.teltario.music.util.AlbumArtDisplayListener;
import com.teltario.music.util.Analytics;
import com.teltario.music.util.MusicDataUtils;
import com.teltario.music.util.MusicStringUtils;
import com.teltario.music.util.MusicUtils;
import com.teltario.music.util.TrackActions;

import java.util.List;

public final class PlaybackFragment extends BaseFragment {

    private static final String TAG = "PlaybackFragment";

    /**
     * Album-art pager that shares space with the lyrics panel; animateLyricsPanel hides it when
     * lyrics appear and showLyrics(false) makes it visible again.
     */
    ViewPager viewPager;

    private View dualAppView;

    TextView currentTimeView;

    private TextView totalTimeView;
    private TextView titleView4;
    private TextView artistView;
    private TextView rateInfoView;

    private ProgressBar seekBar;

    ImageButton infoButton;

    private ImageView albumImage;

    RelativeLayout lyricsPanel;
    private FrameLayout lyricsContainer;
    private LyricScrollView lyricScrollView;
    private TextView lyricLineView;
    private TextView noLyricView;

    private ColorfulImageButton shuffleButton;
    private ColorfulImageButton repeatButton;
    private ColorfulImageButton playPauseButton;
    private ColorfulRepeatingImageButton forwardButton;
    private ColorfulRepeatingImageButton rewindButton;

    private ProgressBar loadingBar;

    private Toast toast;

    /**
     * True when the device reports D-pad navigation, read once in onCreateView.
     */
    private boolean hasNavBar;
    /**
     * Set in onStop and cleared in onStart; while true, scheduleProgress and scheduleLyrics post
     * nothing.
     */
    private boolean stopped;

    private PlaybackPagerAdapter pagerAdapter;

    private int touchSlop;

    private String trackKey;

    private int initialPage;

    /**
     * True while a held rewind or forward button is scanning (repeatCount above zero), and reset
     * to false when a new press starts.
     */
    boolean seeking = false;

    /**
     * Playback position captured when a scan starts; the scan step is measured from it, and it
     * shifts by a track's duration when the scan crosses into another track.
     */
    long seekOffset;
    /**
     * Step value at which the last real seek was sent during a scan, used to send a new seek only
     * after the step has grown by more than 250 ms.
     */
    long lastSeekEventTime;

    /**
     * Playback service shared by every method; null before onStart connects and after onDestroy,
     * and each method checks it before use.
     */
    IMediaPlaybackService service = null;

    private long lastSourceId = -1;

    /**
     * Timed lyric lines parsed in showLyrics and handed to lyricScrollView.
     */
    private List<LyricLine> lyricLines = null;
    /**
     * Extra line spacing in dp; showLyrics multiplies it by the display density, so a density of 2
     * gives 20 px.
     */
    private float lyricLineSpacing = 10f;
    private int lyricIndex = -1;
    /**
     * Pixel size of the track_art_side dimension read in showLyrics; half of it sizes the
     * background bitmaps and the full value sets the scroll view height.
     */
    private int artSize = 0;
    /**
     * Last playback position read by syncLyrics, in milliseconds.
     */
    private long lastPosition = 0;
    /**
     * Lyric text of the loaded track; null or empty means no lyrics, and several methods check
     * this before they schedule highlight updates.
     */
    private String lyricContent = "";
    private String lyricTitle = "";
    /**
     * Path of the track whose lyrics were last loaded; isSameTrack compares it with the current
     * path to decide whether lyrics can be reused.
     */
    private String trackPath = "";
    /**
     * Parsed from the third lyrics field; when true the lyrics are split into timed lines for
     * scroll highlighting, otherwise they are shown as plain text.
     */
    private boolean isTimed = false;
    /**
     * Gate for showLyrics(true): the panel is rebuilt only while this is set, and showLyrics
     * clears it when done, so callers set it before showing.
     */
    private boolean needsRefresh = false;
    /**
     * Set by onMetaChanged when it has already dealt with lyrics for a new track, so
     * onPlayStateChanged and onResume do not act on stale content; onResume clears it.
     */
    private boolean resumeHandled = false;
    /**
     * Set by onTagsChanged so the next toggleLyrics or onResume reloads lyrics instead of reusing
     * the ones in memory.
     */
    private boolean lyricsPending = false;
    /**
     * When false, the next lyrics show hides the pager at once with no fade, then resets to true
     * so later shows fade again.
     */
    private boolean animateLyrics = true;
    /**
     * Whether lyrics were on screen at the last configuration change; onStart and onResume use it
     * to restore the panel, and onResume clears it.
     */
    private boolean wasLyricsShown = false;
    /**
     * Passed to setScrollToTopOnLoad when timed lyrics are set; metadata and tag changes set it,
     * and a plain toggle on the same track clears it.
     */
    private boolean lyricsForced = false;

    /**
     * Orientation of the layout actually inflated, taken from the root view's tag; stays -1 when
     * the tag is neither "port" nor "land", which makes onResume ask for a reload.
     */
    private int mOrientation = -1;

    /**
     * Owning NowPlayingFragment, asked to rebuild this fragment when the orientation no longer
     * matches; cleared in onDestroy.
     */
    private NowPlayingFragment host3;
    private AlbumArtDisplayListener helper = new AlbumArtDisplayListener();

    public PlaybackFragment(NowPlayingFragment fragment) {
        this.host3 = fragment;
    }

    /**
     * Reads the current TrackSource and pushes it into the views: it refreshes the pager (a forced
     * rebuild when refresh is true), the text, the rate badge, the info button, the seek bar
     * enabled state and the loading bar. A RemoteException from the first service calls abandons
     * the whole update.
     */
    void updateTrackInfo(boolean refresh) {
        if (this.service != null) {
            try {
                ((View)this.artistView.getParent()).setVisibility(View.VISIBLE);

                TrackSource trackSource = this.service.getTrackSource();

                if(trackSource == null) {
                    Log.w(TAG, "Current track source is null");
                    // The panel is collapsed only when the queue exists and has zero entries; a
                    // null queue leaves it open.
                    if((service.getQueue() != null) && (service.getQueue().length == 0)) {
                        BaseActivity activity = (BaseActivity)getActivity();
                        activity.collapsePanelIfOpen();
                    }
                } else {
                    String artistName = trackSource.artist;
                    String albumName = trackSource.album;
                    this.service.getAlbumId();
                    String thumbnailUri = trackSource.thumbnailUri;
                    updatePager(refresh);

                    // The line under the title combines album and artist names through
                    // getTitleWithArtist.
                    String titleWithArtistName = MusicStringUtils.getTitleWithArtist(getActivity(),
                            albumName, artistName);
                    String displayTitle = trackSource.mTitle;
                    artistView.setText(titleWithArtistName);
                    titleView4.setText(displayTitle);

                    // Show the sample rate of high-resolution tracks.
                    try {
                        if(rateInfoView != null) {
                            int rate;
                            // A negative sampleRate in the source means it is unknown there, so
                            // the rate is queried from the track's uri instead.
                            if (trackSource.sampleRate >= 0) {
                                rate = trackSource.sampleRate;
                            } else {
                                rate = MusicDataUtils.querySampleRate(trackSource.uri);
                            }
                            Log.i(TAG, "--SampleRate->"+rate);
                            // Only rates above 80000 Hz are shown, in whole kHz by integer
                            // division: 96000 displays "96KHz", 88200 displays "88KHz", and 48000
                            // hides the badge.
                            if(rate>80000) {
                                rateInfoView.setText(rate/1000+"KHz");
                                rateInfoView.setVisibility(ImageButton.VISIBLE);
                            } else {
                                rateInfoView.setVisibility(ImageButton.GONE);
                            }
                        }
                    } catch (Exception rate_ins) {
                        Log.e(TAG, "mRateInfo.setText exception", rate_ins);
                    }

                    // INVISIBLE keeps the button's space in the layout, so the surrounding
                    // controls do not shift between tracks.
                    if(trackSource.isInfoUnavailable()) {
                        infoButton.setVisibility(View.INVISIBLE);
                    } else {
                        infoButton.setVisibility(View.VISIBLE);
                    }

                    if (this.service != null) {
                        try {
                            this.duration = this.service.duration();
                            // A zero duration leaves nothing to seek in, so the bar is reset and
                            // disabled; any other value re-enables it.
                            if (this.duration == 0L) {
                                this.seekBar.setProgress(0);
                                this.seekBar.setEnabled(false);
                            } else {
                                this.seekBar.setEnabled(true);
                            }
                        } catch (RemoteException e) {
                        }
                    }
                    updateLoading();
                }
            } catch (RemoteException e) {
                return;
            }
        }
    }

    /**
     * Reloads lyrics for the current track: the fields are reset first so a track without a path
     * ends with empty lyrics. It then opens the panel through animateLyricsPanel, which redraws
     * the panel only if the caller has set needsRefresh. A false argument returns with nothing
     * changed.
     */
    private void loadLyrics(boolean testTrack) {
        if (!testTrack) {
            return;
        }

        String trackPath = TrackActions.getCurrentPath(getActivity());
        this.trackPath = trackPath;
        this.lyricTitle = "";
        this.lyricContent = "";
        this.isTimed = false;

        // A null or empty path keeps lyricContent empty, so the panel shows the no-lyrics message.
        if (trackPath != null && !trackPath.equals("")) {
            LyricsLoader loader = new LyricsLoader();
            // getLyrics2 returns title, content and a timed flag as text, read here by index 0, 1
            // and 2.
            String[] lyrics = loader.getLyrics2(this.host, trackPath);
            this.lyricTitle = lyrics[0];
            this.lyricContent = lyrics[1];
            // parseBoolean gives true only for "true" in any letter case; any other text, null
            // included, gives false.
            this.isTimed = Boolean.parseBoolean(lyrics[2]);
        }

        animateLyricsPanel(true);
    }

    /**
     * With true, rebuilds the lyrics panel (background, text styles, content, highlight timer)
     * when needsRefresh is set; with false, stops highlight updates and shows the pager again,
     * while the panel itself is faded out by animateLyricsPanel.
     */
    private void showLyrics(boolean show) {

        if (show) {
            // Without needsRefresh the panel keeps its current background and content, which
            // avoids a costly rebuild on every show.
            if (!this.needsRefresh) {
                return;
            }

            // Pending highlight updates are cancelled before the lyrics are replaced so none runs
            // against the old lines.
            this.lyricHandler.removeMessages(1);

            this.lyricsPanel.setVisibility(View.VISIBLE);
            this.artSize = this.host.getResources().getDimensionPixelSize(R.dimen.track_art_side);
            TrackSource track = TrackActions.getCurrentSource();
            BitmapDrawable defaultArtwork = (BitmapDrawable)this.host.getResources().getDrawable(R.drawable.bg_default_album_art_4x);
            // artSize >> 1 halves the size, so an artSize of 600 gives a 300 by 300 default
            // artwork.
            Bitmap artwork = Bitmap.createScaledBitmap(defaultArtwork.getBitmap(), this.artSize >> 1, this.artSize >> 1, true);

            // An albumId of -1 means no album, so the default artwork stays.
            if ((track != null) && (track.albumId != -1L)) {
                long albumId = track.albumId;
                long sourceId = track.audioId;
                Bitmap albumArt = TrackActions.getArtwork(host, sourceId, albumId, false);

                if (albumArt != null) {
                    artwork = Bitmap.createScaledBitmap(albumArt, this.artSize >> 1, this.artSize >> 1, true);
                }
            }

            // Add lyric background.
            int first = ThemeUtils.getPrimaryColor();
            ColorDrawable c = new ColorDrawable(first);
            BitmapDrawable bg = new BitmapDrawable(getResources(), artwork);
            // A black bitmap drawn at alpha 150 of 255 is the top layer and darkens the art and
            // colour under it so white lyric text stays readable.
            Bitmap p2Bp = Bitmap.createBitmap(this.artSize >> 1, this.artSize >> 1,
                    Bitmap.Config.ARGB_8888);
            p2Bp.eraseColor(Color.BLACK);
            BitmapDrawable p2Db = new BitmapDrawable(getResources(), p2Bp);
            p2Db.setAlpha(150);

            // ScriptIntrinsicBlur needs API 17, so older devices get the unblurred art at alpha
            // 100 over the primary colour instead.
            if (Build.VERSION.SDK_INT < 17) {
                bg.setAlpha(100);
                Drawable array[] = new Drawable[3];
                array[0] = c;
                array[1] = bg;
                array[2] = p2Db;
                LayerDrawable mLD = new LayerDrawable(array);
                this.lyricsPanel.setBackground(mLD);
            } else {
                // Blurs the artwork with RenderScript at radius 10 into bitmap2, then destroys the
                // RenderScript context; the result sits between the primary colour and the dark
                // overlay.
                Bitmap bitmap = Bitmap.createBitmap(artwork.getWidth(), artwork.getHeight(), Bitmap.Config.ARGB_8888);
                Bitmap bitmap2 = Bitmap.createBitmap(artwork.getWidth(), artwork.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(artwork, 0.0f, 0.0f, null);
                RenderScript renderScript = RenderScript.create(getActivity());
                Allocation allocation = Allocation.createFromBitmap(renderScript, bitmap);
                Allocation allocation2 = Allocation.createFromBitmap(renderScript, bitmap2);
                ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, allocation.getElement());
                scriptIntrinsicBlur.setRadius(10.0f);
                scriptIntrinsicBlur.setInput(allocation);
                scriptIntrinsicBlur.forEach(allocation2);
                allocation2.copyTo(bitmap2);
                renderScript.destroy();
                BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(), bitmap2);
                Drawable array[] = new Drawable[3];
                array[0] = c;
                array[1] = bmpDrawable;
                array[2] = p2Db;
                LayerDrawable mLD = new LayerDrawable(array);
                this.lyricsPanel.setBackground(mLD);
            }

            this.noLyricView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);

            this.lyricLineView.setTextColor(Color.WHITE);
            this.lyricLineView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            this.lyricLineView.setAlpha(0.8f);
            // Line spacing in pixels is lyricLineSpacing times the density, with a multiplier of
            // 1.
            this.lyricLineView.setLineSpacing(this.lyricLineSpacing * getResources()
                            .getDisplayMetrics().density, 1);

            // Scroll view highlighting is enabled only for timed lyrics.
            this.lyricScrollView.setLyricEnabled(this.isTimed);
            // The tag records the orientation the lyrics were laid out in.
            lyricScrollView.setTag(host.getResources().getConfiguration().orientation);
            FrameLayout.LayoutParams lpLyric = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            int padding = this.host.getResources().getDimensionPixelSize(
                    R.dimen.lyric_container_padding_horizontal);
            lpLyric.setMarginStart(padding);
            lpLyric.setMarginEnd(padding);

            // With no lyrics, the no-lyrics message is shown centred in the container.
            if ((this.lyricContent == null) || (this.lyricContent.equals(""))) {
                this.lyricLineView.setVisibility(View.GONE);
                this.noLyricView.setVisibility(View.VISIBLE);

                lpLyric.gravity = Gravity.CENTER;
                this.lyricsContainer.setLayoutParams(lpLyric);
            } else {
                this.noLyricView.setVisibility(View.GONE);
                this.lyricLineView.setVisibility(View.VISIBLE);
                this.lyricsContainer.setLayoutParams(lpLyric);

                // Untimed lyrics are shown whole in lyricLineView.
                if (!this.isTimed) {
                    this.lyricLineView.setText(this.lyricContent);
                } else {
                    this.lyricLines = LyricLine.parseLyrics(this.lyricContent, this.isTimed);

                    if ((this.lyricLines != null) && (this.lyricLines.size() > 0)) {
                        this.lyricScrollView.setViewHeight(this.artSize);
                        // The scroll view is narrowed by both margins: an artSize of 600 with
                        // padding 24 gives a width of 552.
                        this.lyricScrollView.setViewWidth(this.artSize - 2 * padding);
                        this.lyricScrollView.setScrollToTopOnLoad(this.lyricsForced);
                        this.lyricScrollView.setLyrics(this.lyricLines);

                        // The highlight timer starts only during playback; syncLyrics marks the
                        // current line now and returns 500, so the next update comes after 500 ms.
                        if (TrackActions.isPlaying()) {
                            long delay = syncLyrics(true);
                            scheduleLyrics(delay);
                        }
                    } else {
                        // Timed content that yields no lines stops any highlight updates.
                        this.lyricHandler.removeMessages(1);
                    }
                }
            }
            this.needsRefresh = false;
            return;
        }

        this.lyricHandler.removeMessages(1);
        this.viewPager.setVisibility(View.VISIBLE);
        return;
    }

    /**
     * Shows or hides the lyrics panel with a fade, and tells the activity to switch the navigation
     * icon (false while lyrics are shown, true once hidden). Showing calls showLyrics(true) before
     * the fade so the content is in place when the panel appears.
     */
    private void animateLyricsPanel(boolean show) {
        if (show) {
            showLyrics(true);
            // When animateLyrics is false the pager is hidden at once; otherwise a 300 ms fade-in
            // runs and its listener receives the pager.
            if (!this.animateLyrics) {
                this.viewPager.setVisibility(View.GONE);
                this.animateLyrics = true;
            } else {
                AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setInterpolator(new DecelerateInterpolator(0.5f));
                anim.setDuration(300L);
                anim.setAnimationListener(new HideViewAnimationListener(this.viewPager));
                this.lyricsPanel.startAnimation(anim);
            }

            BaseActivity activity = (BaseActivity)this.host;
            activity.updateNavIcon(false);
        } else {
            showLyrics(false);
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setInterpolator(new DecelerateInterpolator(0.5f));
            // The fade-out lasts the platform's short animation time, and its listener receives
            // the lyrics panel.
            anim.setDuration(getActivity().getResources().getInteger(android.R.integer.config_shortAnimTime));
            anim.setAnimationListener(new HideViewAnimationListener(this.lyricsPanel));
            this.lyricsPanel.startAnimation(anim);

            BaseActivity activity = (BaseActivity)this.host;
            activity.updateNavIcon(true);
        }
    }

    /**
     * Moves the timed-lyrics highlight to the service position, always when forceSync is true and
     * otherwise only while playing. Returns 500 as the delay to the next update when the service
     * exists and lyrics are loaded, even after a RemoteException, and 0 otherwise.
     */
    final long syncLyrics(boolean forceSync) {
        long duration = 0L;
        if ((this.service != null) && ((this.lyricContent != null) && (!this.lyricContent.equals("")))) {
            try {
                this.lastPosition = this.service.position();

                if ((forceSync) && (this.isTimed)) {
                    this.lyricScrollView.updateHighlight(lastPosition);
                } else if ((this.service.isPlaying()) && (this.isTimed)){
                    this.lyricScrollView.updateHighlight(lastPosition);
                }
            } catch (RemoteException re) {
            }
            duration = 500;
        }
        return  duration;
    }

    /**
     * Rebuilds the art pager's adapter when forced or when none exists, then moves the pager to
     * the page of the current queue position without smooth scrolling.
     */
    private void updatePager(boolean force) {
        if (this.viewPager == null) {
            Log.w(TAG, "ViewPager is null");
            return;
        }

        if (this.service != null) {
            try {
                if (force || this.pagerAdapter == null) {
                    // The old adapter is detached before a new one is built so the pager never
                    // holds one that is out of date.
                    this.viewPager.setAdapter(null);
                    this.pagerAdapter = null;

                    int[] shuffleList = this.service.getShuffleOrder();
                    int shuffleMode = this.service.getShuffleMode();

                    // Only shuffle modes 0 and 1 create an adapter; for any other value the pager is
                    // left with no adapter.
                    switch(shuffleMode) {
                        case 0:
                            this.pagerAdapter = new PlaybackPagerAdapter(this, this.host);
                            break;
                        case 1:
                            if (shuffleList == null) {
                                Log.w(TAG, "Shuffle list is null");
                                // A null shuffle order in shuffle mode 1 returns before an adapter
                                // is attached, leaving the pager without one.
                                return;
                            }
                            this.pagerAdapter = new PlaybackPagerAdapter(this, this.host, shuffleList);
                            break;
                    }

                    this.viewPager.setAdapter(this.pagerAdapter);
                }

                if (this.service != null) {
                    try {
                        int pPos = this.service.getQueuePosition();
                        int shuffleMode = this.service.getShuffleMode();
                        int[] shuffleList = this.service.getShuffleOrder();

                        // In mode 0 the page is the queue position; in mode 1 it is the index in
                        // the shuffle order holding that position, so order [3, 0, 2, 1] with
                        // position 1 gives page 3. If no index matches, or the mode is another
                        // value, currentPage keeps its last value.
                        switch(shuffleMode) {
                            case 0:
                                this.currentPage = pPos;
                                break;
                            case 1:
                                int i = 0;
                                while (i < shuffleList.length) {
                                    if (shuffleList[i] == pPos) {
                                        this.currentPage = i;
                                        break;
                                    }
                                    i++;
                                }
                                break;
                        }

                        this.viewPager.setCurrentItem(this.currentPage, false);
                    } catch (Exception e) {
                        Log.e(TAG, "Update ViewPager position error: " + e.getMessage());
                    }
                }
            } catch (RemoteException e) {
                Log.e(TAG, "Update ViewPager error: " + e.getMessage());
            }
        } else {
            Log.e(TAG, "Update ViewPager but mService is null");
        }
    }

    private Handler idleHandler = new MarqueeHandler(this);

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener(this);

    private View.OnClickListener shuffleClick = new PlayPauseClickListener(this);

    private View.OnClickListener repeatClick = new SkipNextClickListener(this);

    private View.OnClickListener playPauseClick = new RepeatClickListener(this);

    private View.OnClickListener rewindClick = new RewindClickListener(this);

    private View.OnClickListener forwardClick = new FastForwardClickListener(this);

    private RepeatListener rewindRepeatListener = new ThemeColorListener(this);
    private RepeatListener forwardRepeatListener = new ThemeChangeListener(this);

    private View.OnClickListener infoClick = new ActionClickListener(this);

    private final int[][] keyTable = {{45, 51, 33, 46, 48, 53, 49, 37, 43, 44}, {29, 47, 32, 34, 35, 36, 38, 39, 40, 67}, {54, 52, 31, 50, 30, 42, 41, 55, 56, 66}};

    /**
     * Position to display during a scan, or -1 when no scan is active; while set, updateProgress
     * shows it instead of the service position.
     */
    long seekTarget = -1L;

    boolean pendingSeek = false;

    /**
     * Track duration in milliseconds, last read from the service; onStart treats -1 as not ready
     * and schedules a delayed refresh.
     */
    long duration;
    private final Handler mHandler = new ProgressHandler(this);
    private final Handler lyricHandler = new UpdateHandler(this);

    int pendingPosition = -1;
    int pendingOffset = 0;
    boolean pendingFlag = false;

    /**
     * Pager index last computed by updatePager for the current track.
     */
    int currentPage = 0;
    int pendingIndex = -1;
    int pendingCount = 0;

    /**
     * Installed through setPageTransformer in onCreateView, so it transforms pager pages while
     * they scroll.
     */
    private ViewPager.PageTransformer pageChangeListener = new ScalePageTransformer(this);

    /**
     * Clears lastSeekEventTime and returns 0 whatever time is passed in.
     */
    static long resetSeekEventTime(PlaybackFragment fragment, long time) {
        fragment.lastSeekEventTime = 0L;
        return 0L;
    }

    // Seeks backward while the rewind button is held; the step grows with the hold time.
    static void scanBackward(PlaybackFragment fragment, int repeatCount, long delta) {
        IMediaPlaybackService service = fragment.service;
        try {
            if (service != null) {
                if (repeatCount == 0) {
                    fragment.seekOffset = fragment.service.position();
                    fragment.lastSeekEventTime = 0L;
                    fragment.seeking = false;
                } else {
                    fragment.seeking = true;
                    long step;
                    if (delta < 5000L) {
                        step = 10L * delta;
                    } else {
                        step = 50000L + (delta - 5000L) * 40L;
                    }
                    long newPosition = fragment.seekOffset - step;
                    // Offset 3000 and step 5000 give -2000; after prev() with a 180000 ms track
                    // both values gain 180000, so the seek lands at 178000.
                    if (newPosition < 0L) {
                        // Went past the start: continue from the end of the previous track.
                        fragment.service.prev();
                        long trackDuration = fragment.service.duration();
                        fragment.seekOffset += trackDuration;
                        newPosition += trackDuration;
                    }
                    // Seeks are throttled to one per 250 ms of step growth: after a seek at step
                    // 20000, the next is sent only once the step passes 20250.
                    if (step - fragment.lastSeekEventTime > 250L || repeatCount < 0) {
                        fragment.service.seek(newPosition);
                        fragment.lastSeekEventTime = step;
                    }
                    if (repeatCount >= 0) {
                        fragment.seekTarget = newPosition;
                    } else {
                        fragment.seekTarget = -1L;
                    }
                    fragment.updateProgress();
                }
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * A single Toast is reused and its text replaced, so quick repeated taps update one message
     * instead of queueing several.
     */
    final void showToast(int resid) {
        if (this.toast == null) {
            this.toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        }
        this.toast.setText(resid);
        this.toast.show();
    }

    // Seeks forward while the fast-forward button is held; the step grows with the hold time.
    static void scanForward(PlaybackFragment fragment, int repeatCount, long delta) {
        IMediaPlaybackService service = fragment.service;
        try {
            if (service != null) {
                if (repeatCount == 0) {
                    fragment.seekOffset = fragment.service.position();
                    fragment.lastSeekEventTime = 0L;
                    fragment.seeking = false;
                } else {
                    fragment.seeking = true;
                    long step;
                    if (delta < 5000L) {
                        step = 10L * delta;
                    } else {
                        step = 50000L + (delta - 5000L) * 40L;
                    }
                    long newPosition = fragment.seekOffset + step;
                    long trackDuration = fragment.service.duration();
                    if (newPosition >= trackDuration) {
                        // Went past the end: continue at the start of the next track.
                        fragment.service.next();
                        fragment.seekOffset -= trackDuration;
                        newPosition -= trackDuration;
                    }
                    if (step - fragment.lastSeekEventTime > 250L || repeatCount < 0) {
                        fragment.service.seek(newPosition);
                        fragment.lastSeekEventTime = step;
                    }
                    if (repeatCount >= 0) {
                        fragment.seekTarget = newPosition;
                    } else {
                        fragment.seekTarget = -1L;
                    }
                    fragment.updateProgress();
                }
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * Turns shuffle on from mode 0 and off from modes 1 or 2; any other mode is only logged.
     * Turning shuffle on changes repeat-one (1) to repeat-all (2), so the two never run together.
     * The button is refreshed afterwards in every case.
     */
    static void toggleShuffle(PlaybackFragment fragment) {
        IMediaPlaybackService service = fragment.service;
        try {
            if (service != null) {
                int shuffleMode = fragment.service.getShuffleMode();
                if (shuffleMode == 0) {
                    fragment.service.setShuffleMode(1);
                    if (fragment.service.getRepeatMode() == 1) {
                        fragment.service.setRepeatMode(2);
                        fragment.updateRepeatButton();
                    }
                    fragment.showToast(R.string.shuffle_on_notif);
                } else if (shuffleMode != 1 && shuffleMode != 2) {
                    Log.e("MediaPlaybackActivity", "Invalid shuffle mode: " + shuffleMode);
                } else {
                    fragment.service.setShuffleMode(0);
                    fragment.showToast(R.string.shuffle_off_notif);
                }
                fragment.updateShuffleButton();
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * Takes the shared service from TrackActions and reports success only when it exists and has a
     * current track id of 0 or more; a RemoteException also returns false, which onStart only
     * logs.
     */
    private boolean connectService() {
        boolean success = false;
        try {
            this.service = TrackActions.sService;

            if (this.service == null) {
                return false;
            }
            // The controls are initialised only when the service has a current track.
            if (service.getCurrentTrackId() >= 0L) {
                this.repeatButton.setVisibility(View.VISIBLE);
                this.shuffleButton.setVisibility(View.VISIBLE);

                updateRepeatButton();
                updateShuffleButton();
                updatePlayPauseButton();

                MusicUtils.updateSwitchIcon(getActivity(), infoButton, false);
                success = true;
            }
        } catch (RemoteException e) {
        }
        return success;
    }

    /**
     * Repeat mode 1 shows repeat-one, 2 shows repeat-all, and any other value shows repeat-off;
     * exceptions are swallowed and the icon is left as it was.
     */
    final void updateRepeatButton() {
        if((this.service == null) || (this.repeatButton == null)){
            return;
        }

        try {
            switch(service.getRepeatMode()) {
                case 1:
                    this.repeatButton.setImageResource(R.drawable.repeat_one);
                    break;
                case 2:
                    this.repeatButton.setImageResource(R.drawable.repeat_all);
                    break;
                default:
                    this.repeatButton.setImageResource(R.drawable.repeat_off);
                    break;
            }
        } catch(Exception e) {
        }
    }

    /**
     * Shuffle mode 0 shows the disabled icon and every other value shows the on icon.
     */
    final void updateShuffleButton() {
        if((this.service == null) || (this.shuffleButton == null)) {
            return;
        }

        try {
            switch(service.getShuffleMode()) {
                case 0:
                    this.shuffleButton.setImageResource(R.drawable.shuffle_disable);
                    break;
                case 2:
                    this.shuffleButton.setImageResource(R.drawable.shuffle_on);
                    break;
                default:
                    this.shuffleButton.setImageResource(R.drawable.shuffle_on);
                    break;
            }
        } catch(Exception e) {
        }
    }

    /**
     * Picks the drawable from isPlaying and then reapplies theme style 5, since the image was just
     * replaced.
     */
    final void updatePlayPauseButton() {
        if((this.service == null) || (this.playPauseButton == null)) {
            return;
        }
        try {
            if ((this.service != null) && (this.service.isPlaying())) {
                this.playPauseButton.setImageResource(R.drawable.pl_play);
            } else {
                this.playPauseButton.setImageResource(R.drawable.pl_pause);
            }
            ThemeUtils.applyButtonStyle(this.playPauseButton, 5);
        } catch(Exception e) {
        }
    }

    /**
     * Refreshes the time labels and seek bar and returns the delay in ms until the next refresh,
     * or 500 when there is no service or the service fails. The shown position is seekTarget
     * during a scan and the service position otherwise, clamped to the duration.
     */
    final long updateProgress() {
        long position;

        if (this.service == null) {
            return 500L;
        }
        long remaining;
        try {
            if (this.seekTarget < 0L) {
                position = this.service.position();
            } else {
                position = this.seekTarget;
            }

            this.duration = this.service.duration();

            // A negative position or duration shows the placeholder time text and an empty bar.
            if ((position < 0L) || (this.duration < 0L)) {
                this.currentTimeView.setText(R.string.null_track_duration);
                this.seekBar.setProgress(0);
            } else {
                if (position > this.duration) {
                    position = this.duration;
                }

                long pos = position / 1000L;
                String positionStr = MusicStringUtils.formatElapsedTime(getActivity(), pos);
                this.currentTimeView.setText(positionStr);
                String durationStr = MusicStringUtils.formatElapsedTime(getActivity(), duration / 1000L);
                this.totalTimeView.setText(durationStr);

                // Progress is in thousandths, matching setMax(1000): 90000 ms of a 180000 ms track
                // gives 500. A zero duration leaves the bar as it is and avoids dividing by zero.
                if (this.duration > 0L) {
                    int progress = (int) (1000L * position / duration);
                    this.seekBar.setProgress(progress);
                }
            }

            // The default delay reaches the next whole second: position 12300 gives 700 ms.
            remaining = 1000L - position % 1000L;
            int seekBarWidth = this.seekBar.getWidth();

            long nextScanDelay;

            if (seekBarWidth == 0) {
                seekBarWidth = 320;
            }

            // If the bar moves one pixel sooner than that, that shorter time is used instead, but
            // never below 20 ms: a 180000 ms track on a 600 px bar gives 300 ms. A width of 0
            // before layout counts as 320.
            nextScanDelay = this.duration / seekBarWidth;
            if (nextScanDelay <= remaining) {
                if (nextScanDelay < 20L) {
                    remaining = 20L;
                } else {
                    remaining = nextScanDelay;
                }
            }
        } catch (RemoteException ex) {
            return 500L;
        }
        return remaining;
    }

    /**
     * True only when lyrics were loaded for a non-empty path equal to the current track's path; an
     * empty or null recorded path is never the same track.
     */
    private boolean isSameTrack() {
        return (this.trackPath != null) && (!this.trackPath.equals("")) &&
                (this.trackPath.equals(TrackActions.getCurrentPath(getActivity())));
    }

    /**
     * Shows the loading bar while the service buffers and hides it otherwise; a RemoteException
     * leaves it as it was.
     */
    private void updateLoading() {
        if (this.service == null) {
            return;
        }

        try {
            if (this.service.isBuffering()) {
                this.loadingBar.setVisibility(View.VISIBLE);
            } else {
                this.loadingBar.setVisibility(View.GONE);
            }
        } catch (RemoteException ignored) {

        }
    }

    /**
     * Cycles repeat off (0) to all (2) to one (1) and back to off; a mode outside these also
     * returns to off. Each step shows a toast and refreshes the button.
     */
    static void cycleRepeat(PlaybackFragment fragment) {
        IMediaPlaybackService service = fragment.service;
        try {
            if (service != null) {
                int repeatMode = fragment.service.getRepeatMode();
                if (repeatMode == 0) {
                    fragment.service.setRepeatMode(2);
                    fragment.showToast(R.string.repeat_all_notif);
                } else if (repeatMode == 2) {
                    fragment.service.setRepeatMode(1);
                    // Repeating a single track turns shuffle off.
                    if (fragment.service.getShuffleMode() != 0) {
                        fragment.service.setShuffleMode(0);
                        fragment.updateShuffleButton();
                    }
                    fragment.showToast(R.string.repeat_current_notif);
                } else {
                    fragment.service.setRepeatMode(0);
                    fragment.showToast(R.string.repeat_off_notif);
                }
                fragment.updateRepeatButton();
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * Pauses when playing and plays otherwise, then redraws the progress and the play/pause icon
     * at once instead of waiting for the callbacks.
     */
    static void togglePlayback(PlaybackFragment fragment) {
        try {
            if (fragment.service != null) {
                if (fragment.service.isPlaying()) {
                    fragment.service.pause();
                } else {
                    fragment.service.play();
                }
                fragment.updateProgress();
                fragment.updatePlayPauseButton();
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * Runs an unforced sync, which moves the highlight only while playing, and returns its delay
     * for the next update.
     */
    static long updateLyricsPosition(PlaybackFragment fragment) {
        return fragment.syncLyrics(false);
    }

    /**
     * Posts one progress message after the delay, only while started and playing; earlier pending
     * messages are removed first, so at most one is queued.
     */
    final void scheduleProgress(long delay) {
        try {
            if (!this.stopped) {
                if ((this.service != null) && (this.service.isPlaying())) {
                    Message msg = this.mHandler.obtainMessage(1);
                    this.mHandler.removeMessages(1);
                    this.mHandler.sendMessageDelayed(msg, delay);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike scheduleProgress this does not check whether playback is running, so callers check it
     * themselves.
     */
    final void scheduleLyrics(long delay) {
        if (!this.stopped) {
            Message msg = this.lyricHandler.obtainMessage(1);
            this.lyricHandler.removeMessages(1);
            this.lyricHandler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * After the lyrics handling, track info is refreshed without a forced pager rebuild, the three
     * buttons and the info icon are redrawn, and progress updates restart after 1 ms.
     */
    @Override
    public void onMetaChanged() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity)getActivity();
            if (activity != null && activity.isPanelExpanded()) {
                // Cleared first so it is true afterwards only when this call actually handled the
                // lyrics.
                resumeHandled = false;

                // With auto-load on, lyrics for the new track load at once with no fade, and
                // resumeHandled stops onPlayStateChanged from acting on the old content. With
                // auto-load off and a different track, the panel is only marked forced.
                if (wasLyricsShown || isLyricsShown()) {
                    if (AppState.shouldAutoLoadLyrics()) {
                        needsRefresh = true;
                        resumeHandled = true;
                        animateLyrics = false;
                        lyricsForced = true;
                        loadLyrics(true);
                    } else if (!AppState.shouldAutoLoadLyrics() && !isSameTrack()) {
                        resumeHandled = true;
                        lyricsForced = true;

                    }
                }
            }
        }

        updateTrackInfo(false);
        updatePlayPauseButton();
        updateShuffleButton();
        updateRepeatButton();
        MusicUtils.updateSwitchIcon(getActivity(), infoButton, false);

        scheduleProgress(1L);
    }

    /**
     * Restarts lyric highlighting and scrolls back to the current line for lyrics already shown,
     * then refreshes the button and loading bar.
     */
    @Override
    public void onPlayStateChanged() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity)getActivity();

            // Highlight updates are restarted only for lyrics already loaded; resumeHandled is
            // true when onMetaChanged has just started a reload.
            if (activity != null && activity.isPanelExpanded()
                    && isLyricsShown() && (lyricContent != null)
                    && (!lyricContent.equals(""))
                    && (!resumeHandled)) {
                if(TrackActions.isPlaying()) {
                    scheduleLyrics(1L);
                }

                // -1 scrolls back to the current line.
                lyricScrollView.scrollToLine(-1, false);
            }
        }

        updatePlayPauseButton();
        updateLoading();

        // Progress updates restart only during playback; after a pause no new message is posted,
        // and scheduleProgress checks playback again.
        if(TrackActions.isPlaying()) {
            scheduleProgress(1L);
        }
    }

    /**
     * A changed queue changes the pager pages, so the adapter is always rebuilt; an empty queue
     * also collapses the now-playing panel.
     */
    @Override
    public void onQueueChanged() {
        updatePager(true);

        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity =
                    (BaseActivity) (getActivity());
            if (TrackActions.isQueueEmpty()) {
                Log.v(TAG, "Collapse nowplaying with empty queue.");
                baseActivity.collapsePanelIfOpen();
            }
        }
    }

    @Override
    public void onFavoriteChanged() {
        MusicUtils.updateSwitchIcon(getActivity(), infoButton, false);
    }

    @Override
    public void onPlaylistChanged() {

    }

    /**
     * Pager page order depends on the shuffle mode, so the adapter is rebuilt whenever the mode
     * changes.
     */
    @Override
    public void onShuffleChanged() {
        updateShuffleButton();
        updatePager(true);
        Log.v(TAG, "Changed shuffle mode, refresh album list");
    }

    @Override
    public void onReload() {
    }

    /**
     * Handles lyrics as onMetaChanged does but leaves resumeHandled alone. lyricsPending is set so
     * the next toggle or resume reloads lyrics from the changed tags, and updateTrackInfo(true)
     * forces the pager to rebuild.
     */
    @Override
    public void onTagsChanged() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity)getActivity();
            if (activity != null && activity.isPanelExpanded()
                    && (wasLyricsShown || isLyricsShown())) {
                if (AppState.shouldAutoLoadLyrics()) {
                    needsRefresh = true;
                    animateLyrics = false;
                    lyricsForced = true;
                    loadLyrics(true);
                } else if (!AppState.shouldAutoLoadLyrics() && !isSameTrack()) {
                    lyricsForced = true;
                }
            }
        }

        lyricsPending = true;
        updateTrackInfo(true);
    }

    /**
     * Visible only; GONE and INVISIBLE both count as not shown.
     */
    public final boolean isLyricsShown() {
        return this.lyricsPanel != null && this.lyricsPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * From GONE, reuses the loaded lyrics when the track is the same and no tag change is pending
     * (needsRefresh still forces a redraw), and reloads them otherwise. A visible panel is hidden;
     * an INVISIBLE panel falls through both branches and is left as it is.
     */
    public final void toggleLyrics() {
        if (this.lyricsPanel != null && this.lyricsPanel.getVisibility() == View.GONE) {
            this.needsRefresh = true;
            if (!this.lyricsPending && isSameTrack()) {
                this.lyricsForced = false;
                animateLyricsPanel(true);
                this.resumeHandled = false;
            } else {
                this.lyricsPending = false;
                loadLyrics(true);
            }
            Analytics.trackEvent("LyricsTracking", "LookLyrics");
        } else if (isLyricsShown()) {
            animateLyricsPanel(false);
        }
    }

    /**
     * While attached, the activity's volume keys adjust the music stream.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Records whether lyrics were showing so onStart and onResume can bring the panel back after
     * the configuration change.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.wasLyricsShown = isLyricsShown();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the playback layout, looks up every view, attaches the click, repeat and seek
     * listeners and applies theme colours and styles; the pager adapter is left null so the first
     * updatePager builds it.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.playback_view, null);
        root.setOnTouchListener(new PlaybackTouchListener(this));

        // The layout tag tells which orientation variant was inflated.
        String tag = (String) root.getTag();
        // The layout variants carry "port" or "land" as the root tag; onResume compares this with
        // the current orientation.
        if ("port".equals(tag)) {
            this.mOrientation = Configuration.ORIENTATION_PORTRAIT;
        } else if ("land".equals(tag)) {
            this.mOrientation = Configuration.ORIENTATION_LANDSCAPE;
        }

        this.dualAppView = root.findViewById(R.id.np_dual_app);
        this.dualAppView.setVisibility(View.VISIBLE);
        this.currentTimeView = (TextView) root.findViewById(R.id.np_current_time);
        this.totalTimeView = (TextView) root.findViewById(R.id.np_total_time);
        this.seekBar = (ProgressBar) root.findViewById(android.R.id.progress);
        this.albumImage = (ImageView) root.findViewById(R.id.np_album_image);
        this.lyricsPanel = (RelativeLayout) root.findViewById(R.id.np_lyrics_panel);
        this.lyricScrollView = (LyricScrollView) root.findViewById(R.id.np_lyrics_scroll);
        this.lyricsContainer = (FrameLayout) root.findViewById(R.id.np_lyrics_container);
        this.lyricLineView = (TextView) root.findViewById(R.id.full_lyric_text);
        this.noLyricView = (TextView) root.findViewById(R.id.np_no_lyrics);
        this.viewPager = (ViewPager) root.findViewById(R.id.np_art_pager);
        if (this.viewPager != null) {
            this.viewPager.setOnPageChangeListener(new PageChangeListener(this));
            this.viewPager.setPageTransformer(false, this.pageChangeListener);
            this.pagerAdapter = null;
        }

        this.titleView4 = (TextView) root.findViewById(R.id.np_title);
        this.artistView = (TextView) root.findViewById(R.id.np_artist);
        this.rateInfoView = (TextView) root.findViewById(R.id.np_rate_info);
        this.infoButton = (ImageButton) root.findViewById(R.id.np_info);
        this.infoButton.setOnClickListener(this.infoClick);

        this.rewindButton = (ColorfulRepeatingImageButton) root.findViewById(R.id.np_rewind);
        this.rewindButton.setOnClickListener(this.rewindClick);
        // Holding rewind calls its repeat listener every 260 ms, and forward uses the same
        // interval below.
        this.rewindButton.setRepeatListener(this.rewindRepeatListener, 260L);

        this.playPauseButton = (ColorfulImageButton) root.findViewById(R.id.np_play_pause);
        this.playPauseButton.requestFocus();
        this.playPauseButton.setOnClickListener(this.playPauseClick);

        this.forwardButton = (ColorfulRepeatingImageButton) root.findViewById(R.id.np_forward);
        this.forwardButton.setOnClickListener(this.forwardClick);
        this.forwardButton.setRepeatListener(this.forwardRepeatListener, 260L);

        this.initialPage = 1;
        this.loadingBar = (ProgressBar) root.findViewById(R.id.np_loading);
        this.hasNavBar = getResources().getConfiguration().navigation == Configuration.NAVIGATION_DPAD;

        this.shuffleButton = (ColorfulImageButton) root.findViewById(R.id.np_shuffle);
        this.shuffleButton.setOnClickListener(this.shuffleClick);
        this.repeatButton = (ColorfulImageButton) root.findViewById(R.id.np_repeat);
        this.repeatButton.setOnClickListener(this.repeatClick);

        ThemeUtils.applyButtonStyle(this.rewindButton, 4);
        ThemeUtils.applyButtonStyle(this.forwardButton, 4);
        ThemeUtils.applyButtonStyle(this.shuffleButton, 2);
        ThemeUtils.applyButtonStyle(this.repeatButton, 2);
        ThemeUtils.applyTextAccentColor(this.titleView4);
        ThemeUtils.applyTextAccentColor(this.currentTimeView);
        ThemeUtils.applyTextAccentColor(this.totalTimeView);
        ThemeUtils.applyTextTertiaryColor(this.artistView);
        ThemeUtils.applyTextTertiaryColor(this.rateInfoView);

        // The seek listener and seek bar theme are added only when the progress view really is a
        // SeekBar; plain ProgressBar layouts just display progress.
        if (this.seekBar instanceof SeekBar) {
            SeekBar bar = (SeekBar) this.seekBar;
            bar.setOnSeekBarChangeListener(this.seekListener);
            ThemeUtils.applySeekBarTheme(getActivity(), bar, false);
        }
        // A maximum of 1000 matches the thousandths computed in updateProgress.
        this.seekBar.setMax(1000);
        this.seekTarget = -1L;
        this.touchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
        this.lastSourceId = -1L;
        this.trackKey = null;
        return root;
    }

    /**
     * Drops the service and host references so this fragment no longer reaches either after
     * destruction.
     */
    @Override
    public final void onDestroy() {
        this.service = null;
        this.host3 = null;
        super.onDestroy();
    }

    /**
     * The repeating buttons are released before their views go away.
     */
    @Override
    public final void onDestroyView() {
        if (this.forwardButton != null) {
            this.forwardButton.release();
        }
        if (this.rewindButton != null) {
            this.rewindButton.release();
        }
        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The inflated layout no longer matches the orientation, so the host rebuilds it.
        if (getResources().getConfiguration().orientation != this.mOrientation && this.host3 != null) {
            this.host3.reloadPlaybackFragment();
        } else {
            // In dual-app mode the dual-app view is hidden.
            if (MusicUtils.isDualAppMode(getActivity())) {
                Log.d(TAG, "In Dual-App mode");
                this.dualAppView.setVisibility(View.GONE);
            }
            updateTrackInfo(false);
            // Lyrics are reused when no tag change is pending and onMetaChanged has not already
            // handled them, or when the panel was not up before the configuration change and the
            // pager is showing; otherwise they are reloaded with no fade.
            if ((!this.lyricsPending && !this.resumeHandled)
                    || (!this.wasLyricsShown && this.viewPager.getVisibility() == View.VISIBLE)) {
                // Restarts highlight updates for lyrics already on screen during playback.
                if (isLyricsShown() && TrackActions.isPlaying()
                        && (this.lyricContent != null) && (!this.lyricContent.equals(""))) {
                    scheduleLyrics(1L);
                }
                // After a configuration change the panel is redrawn for the new layout, which
                // needs needsRefresh set.
                if (this.lyricsPanel != null && this.wasLyricsShown) {
                    this.needsRefresh = true;
                    showLyrics(true);
                }
            } else {
                this.animateLyrics = false;
                this.lyricsPending = false;
                this.needsRefresh = true;
                loadLyrics(true);
            }
            // Both flags apply to one resume only and are cleared whichever branch ran.
            this.resumeHandled = false;
            this.wasLyricsShown = false;
            updatePlayPauseButton();
        }
    }

    /**
     * Clears stopped, connects to the service and, when a track is current, refreshes the track
     * info and starts progress updates with the delay updateProgress returns.
     */
    @Override
    public final void onStart() {
        super.onStart();
        this.stopped = false;
        if (!connectService()) {
            Log.v(TAG, "onStart error");
        } else {
            updateTrackInfo(false);
            scheduleProgress(updateProgress());
            // A duration of -1 means the service is not ready yet, so DelayedRefreshRunnable is
            // posted after 500 ms.
            if (this.duration == -1L) {
                new Handler().postDelayed(new DelayedRefreshRunnable(this), 500L);
            }
            // Restores the lyrics panel that was showing before the configuration change.
            if (this.wasLyricsShown) {
                this.lyricsPanel.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onStop() {
        // stopped is set before the messages are removed so that no handler run can post new work
        // afterwards.
        this.stopped = true;
        this.mHandler.removeMessages(1);
        this.lyricHandler.removeMessages(1);
        super.onStop();
    }
}
