/*
 * Shows a song's lyrics and, when they carry timing, keeps the line at the current playback
 * position highlighted. The launching intent supplies the lyrics text, a timing flag and the song
 * name. initView either puts untimed text into a TextView or parses timed lines into the scroll
 * view. While the screen is resumed, a handler message repeats every 500 ms, reads the position
 * from the shared playback service and moves the highlight; onPause stops the loop. A broadcast
 * receiver closes the screen when the track ends or the queue moves to another track, and an
 * editor's result reloads the lyrics through initView.
 */
package com.teltario.music.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.id3editer.id3common.LRCUtils;
import com.teltario.music.IMediaPlaybackService;
import com.teltario.music.R;
import com.teltario.music.lyricview.LyricLine;
import com.teltario.music.lyricview.LyricScrollView;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.utils.AsusUtils;
import com.teltario.music.utils.MusicUtils;

import java.io.File;
import java.util.List;

public class LyricsBrowserActivity extends Activity implements OnKeyListener {

	public static final String TAG = "LyricsBrowserActivity";
	/**
	 * Parsed timed lines; stays null for untimed lyrics, and a null or empty parse makes initView
	 * close the screen.
	 */
	private List<LyricLine> mLrcRows = null;
	private String mLyrics = "";
	private String mSongName = "";
	/**
	 * Last position read from the playback service in refreshNow, passed straight to the scroll
	 * view's highlight.
	 */
	private long mCurrentPosition = 0;
	private LyricScrollView mLyricScrollView;
	private TextView mLyricView;
	/**
	 * Status and action bar heights feed both the top margin and the scroll view's usable height
	 * in initView.
	 */
	private int mStatusBarHeight;
	private int mActionBarHeight;
	private float mTextLineSpacing = 10f;
	private float mLyricSize = 20f;
	private int mLyricColor = 0xff000000;
	/**
	 * Top margin of the lyric layout, applied by setBackground; recomputed on every initView call.
	 */
	private int mMargingTop = 0;
	private int mMarginX = 50;
	private int mMarginY = 10;
	private boolean mHasTimeInfo = false;
	/**
	 * Set in onPause so queueNextRefresh stops re-posting and the refresh loop dies out.
	 */
	private boolean mPaused = false;
	/**
	 * Lets onDestroy unregister only a receiver that was registered, since unregistering an
	 * unknown receiver throws.
	 */
	private boolean mHasRegister = false;
	private static final int REFRESH = 1;
	/**
	 * Milliseconds between highlight updates, used as the sendMessageDelayed delay.
	 */
	private static final int REFRESH_TIME = 500;
	public static final int NO_LYRICS = 65536;
	public static final int NO_LYRICS_NOT_MP3 = 65537;
	public static final int INCOMPLETE_LYRICS = 65538;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.lyric_activity);
		Intent intent = getIntent();
		if (intent != null) {
			// getStringExtra yields null for a missing key, so mLyrics and mSongName can become
			// null here.
			mLyrics = intent.getStringExtra("lyrics_content");
			mHasTimeInfo = intent.getBooleanExtra("lyrics_hastime", false);
			mSongName = intent.getStringExtra("song_name");
		}
		initView();
	}

	/**
	 * Called from onCreate, onConfigurationChanged and after a successful edit, so margins and
	 * view sizes are recomputed from the current screen each time.
	 */
	private void initView() {
		if (AsusUtils.isColorfulTextViewNeeded()) {
            mStatusBarHeight = AsusUtils.getStatusBarHeight(this);
            mActionBarHeight = AsusUtils.getActionBarHeight(this);
			// Adds a 20 px gap below the bars, e.g. status 24 + action 56 + 20 = 100; a
			// non-positive sum falls back to 100.
			mMargingTop = mStatusBarHeight + mActionBarHeight + 20;
			mMargingTop = (mMargingTop > 0 ? mMargingTop : 100);
		} else {
			// mStatusBarHeight is not refreshed on this branch, so the height sum later uses
			// whatever value it already holds, 0 on first run.
			mActionBarHeight = AsusUtils.getActionBarHeight(this);
			mMargingTop = 0;
		}
		setTitle(mSongName);
		setBackground();
		mLyricScrollView = (LyricScrollView) findViewById(R.id.lyric_scrollview);
		mLyricView = (TextView) findViewById(R.id.lyric_text);
		mLyricView.setTextColor(0xff444444);
		mLyricView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mLyricSize);
		mLyricView.setLineSpacing(mTextLineSpacing, 1.0f);
		mLyricScrollView.setLyricEnabled(mHasTimeInfo);

		// Untimed lyrics are plain text; the scroll view was just told lyrics are disabled, so no
		// highlighting happens.
		if (!mHasTimeInfo) {
			mLyricView.setText(mLyrics);

		} else {
			mLrcRows = LyricLine.parseLyrics(mLyrics,mHasTimeInfo);
			if (mLrcRows != null) {
				if (mLrcRows.size() <= 0) {
					// A timed lyric with no parseable lines leaves nothing to scroll, so the
					// screen reports result 10000, drops any pending refresh and closes.
					setResult(10000);
					mHandler.removeMessages(REFRESH);
					finish();
				} else {
					DisplayMetrics dm = getResources().getDisplayMetrics();
					int screenHeight = dm.heightPixels;
					// Height excludes both bars and width excludes both side margins, e.g. 1920 −
					// 72 − 168 = 1680 and 1080 − 2 × 50 = 980.
					mLyricScrollView.setViewHeight(screenHeight
							- mStatusBarHeight - mActionBarHeight);
					mLyricScrollView.setViewWidth(dm.widthPixels - mMarginX * 2);
					mLyricScrollView.setLyrics(mLrcRows);
				}
			} else {
				setResult(10000);
				mHandler.removeMessages(REFRESH);
				finish();
			}
		}
	}

	/**
	 * Builds FrameLayout params, so the lyric layout's parent must be a FrameLayout; sides get
	 * mMarginX, top mMargingTop, bottom mMarginY.
	 */
	private void setBackground() {
		RelativeLayout lyricLayout = (RelativeLayout) findViewById(R.id.lyric_layout);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.setMargins(mMarginX, mMargingTop, mMarginX, mMarginY);
		lyricLayout.setLayoutParams(params);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initView();

		mPaused = false;
		if (mLrcRows != null && mHasTimeInfo) {
			long next = refreshNow(true);
			queueNextRefresh(next);
		}

		IntentFilter f = new IntentFilter();
		f.addAction("com.android.music.mediatrackended");
		f.addAction("com.android.music.queuechanged");
		if (!mHasRegister) {
			registerReceiver(mStatusListener, f);
			mHasRegister = true;
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		mPaused = false;
		if (mLrcRows != null && mHasTimeInfo) {
			long next = refreshNow(true);
			queueNextRefresh(next);
		}
		IntentFilter f = new IntentFilter();
		f.addAction("com.android.music.mediatrackended");
		f.addAction("com.android.music.queuechanged");
		registerReceiver(mStatusListener, f);
		mHasRegister = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Flag first, then removal, so a message already running cannot queue a follow-up.
		mPaused = true;
		mHandler.removeMessages(REFRESH);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHasRegister) {
			unregisterReceiver(mStatusListener);
			mHasRegister = false;
		}

	}

	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_OK);
		mHandler.removeMessages(REFRESH);
		finish();
	}

	/**
	 * Removes any queued REFRESH before sending, so at most one refresh is pending at a time.
	 */
	private void queueNextRefresh(long delay) {
		if (!mPaused) {
			Message msg = mHandler.obtainMessage(REFRESH);
			mHandler.removeMessages(REFRESH);
			mHandler.sendMessageDelayed(msg, delay);
		}
	}

	private long refreshNow() {
		return refreshNow(false);
	}

	/**
	 * With the flag set, the highlight moves even when playback is paused, so a rebuilt view shows
	 * the right line; without it, the highlight only moves while playing. A RemoteException leaves
	 * the old position in place, and the return value is the fixed REFRESH_TIME.
	 */
	private long refreshNow(boolean isOrientationChanged) {
		IMediaPlaybackService sService = MusicUtils.sService;
		try {
			if (sService != null) {
				mCurrentPosition = MusicUtils.sService.position();
				if (isOrientationChanged && mHasTimeInfo) {
					mLyricScrollView.updateHighlight(mCurrentPosition);
				} else if (isPlaying() && mHasTimeInfo) {
					mLyricScrollView.updateHighlight(mCurrentPosition);
				}
			}
		} catch (RemoteException e) {
		}
		return REFRESH_TIME;
	}

	/**
	 * Returns false when the service is missing or the remote call fails.
	 */
	private boolean isPlaying() {
		if (MusicUtils.sService != null) {
			try {
				return MusicUtils.sService.isPlaying();
			} catch (RemoteException ex) {
			}
		}
		return false;
	}

	/**
	 * Each REFRESH updates the highlight and schedules the next one, forming the loop that onPause
	 * and every finish path cut by removing REFRESH.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			long next;
			switch (msg.what) {
			case REFRESH:
				next = refreshNow();
				queueNextRefresh(next);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.lyric_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// consume is never set to true, so every item returns false after its action runs.
		boolean consume = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			setResult(Activity.RESULT_OK);
			mHandler.removeMessages(REFRESH);
			finish();
			break;
		case R.id.edit_info:			
			// edit_info and edit_lyrics open the same editor for the current track; only the
			// lyrics item passes the enabled-lyrics flag instead of false.
			TrackSource trackSource = MusicUtils.getCurrentTrackSource(this);
            LRCUtils.setupEditInfoActivity(this, trackSource, false);
			break;
		case R.id.edit_lyrics:
			TrackSource track = MusicUtils.getCurrentTrackSource(this);
			LRCUtils.setupEditInfoActivity(this, track,
					AsusUtils.enabledLyrics());
			break;
		default:
			setResult(Activity.RESULT_OK);
			break;
		}
		return consume;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Back from the attached view closes like onBackPressed, reporting RESULT_OK.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_OK);
			mHandler.removeMessages(REFRESH);
			finish();
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// For request code 850 with RESULT_OK, the returned title, lyrics and timing flag replace
		// the current ones; empty or missing lyrics close the screen, otherwise the text goes
		// through readLRCtoString and initView redraws.
		case 850:
			if (resultCode == Activity.RESULT_OK) {
				mSongName = data.getStringExtra("song_name");
				mLyrics = data.getStringExtra("edited_lyrics_content");
				// Keeps the current timing flag when the editor returns none.
				mHasTimeInfo = data.getBooleanExtra("edited_time_info",
						mHasTimeInfo);
				if (mLyrics == null || mLyrics.equals("")) {
					setResult(Activity.RESULT_OK);
					mHandler.removeMessages(REFRESH);
					finish();
				} else {
					LRCUtils empty = new LRCUtils();
					mLyrics = empty.readLRCtoString(mLyrics);
					initView();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Track ended closes with RESULT_OK. Queue changed keeps the screen only if the current track
	 * still has the title shown here and its file exists; otherwise it closes with
	 * RESULT_CANCELED.
	 */
	private BroadcastReceiver mStatusListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {
				String action = intent.getAction();

				if (action.equals("com.android.music.mediatrackended")) {
					setResult(Activity.RESULT_OK);
					mHandler.removeMessages(REFRESH);
					finish();
					return;
				} else if (action.equals("com.android.music.queuechanged")) {
					TrackSource track = MusicUtils.getCurrentTrackSource(LyricsBrowserActivity.this);
					if (track != null && track.mTitle.equals(mSongName)) {
						File file = new File(track.mUri);
						if ((file == null) || !file.exists()) {
							setResult(Activity.RESULT_CANCELED);
							mHandler.removeMessages(REFRESH);
							finish();
							return;
						}
					} else {
						setResult(Activity.RESULT_CANCELED);
						mHandler.removeMessages(REFRESH);
						finish();
						return;
					}
				}
			}
		}
	};
}
