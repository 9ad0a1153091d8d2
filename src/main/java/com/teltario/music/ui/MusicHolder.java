/*
 * Caches the child views of one list row, found once by ID, so an adapter can reuse the row
 * without searching again. Each view is held through a WeakReference, so the holder does not keep
 * the row's views alive. get() can return null after collection, or when the row's layout lacks
 * that ID, so callers must check before use.
 */
package com.teltario.music.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.music.R;
import com.teltario.music.view.beatview.BeatView;

import java.lang.ref.WeakReference;

public class MusicHolder {
    /**
     * Starts at -1 so it never matches a real album ID until a caller sets it; mAlbumUri is left
     * null.
     */
    public long mAlbumId;
    public String mAlbumUri;

    /**
     * mBackground and mOverlay are declared but not filled by the constructor, so they stay null
     * until a caller assigns them.
     */
    public WeakReference<ImageView> mImage;
    public WeakReference<ImageView> mBackground;
    public WeakReference<TextView> mLineOne;
    public WeakReference<TextView> mLineTwo;
    public WeakReference<TextView> mLineThree;
    public WeakReference<TextView> mNumberText;
    public WeakReference<TextView> mDurationText;
    public WeakReference<RelativeLayout> mOverlay;
    public WeakReference<ImageButton> mOptionsButon;
    public WeakReference<BeatView> mIndicatorFront;
    public WeakReference<BeatView> mIndicator;
    public WeakReference<ProgressBar> mBuffering;
    public WeakReference<View> mHeaderLayout;
    public WeakReference<TextView> mHeaderText;
    public WeakReference<ImageButton> mDeleteButton;
    public WeakReference<CheckBox> mCheckBox;
    public WeakReference<View> mListMask;

    /**
     * Looks up every cached view once in the given row; the casts fail with ClassCastException if
     * an ID points at a different view type.
     */
    public MusicHolder(View view) {
        mAlbumId = -1;
        mImage = new WeakReference<ImageView>((ImageView)view.findViewById(R.id.image));
        mLineOne = new WeakReference<TextView>((TextView)view.findViewById(R.id.line1));
        mLineTwo = new WeakReference<TextView>((TextView)view.findViewById(R.id.line2));
        mLineThree = new WeakReference<TextView>((TextView)view.findViewById(R.id.line3));
        mNumberText = new WeakReference<TextView>((TextView)view.findViewById(R.id.track_number));
        mDurationText = new WeakReference<TextView>((TextView)view.findViewById(R.id.list_track_duration));
        mOptionsButon = new WeakReference<ImageButton>((ImageButton)view.findViewById(R.id.list_options));
        mIndicatorFront = new WeakReference<BeatView>((BeatView)view.findViewById(R.id.indicator_front));
        mIndicator = new WeakReference<BeatView>((BeatView)view.findViewById(R.id.indicator));
        mBuffering = new WeakReference<ProgressBar>((ProgressBar)view.findViewById(R.id.indicator_buffering));
        mHeaderLayout = new WeakReference<View>(view.findViewById(R.id.list_header));
        mHeaderText = new WeakReference<TextView>((TextView)view.findViewById(R.id.list_header_text));
        mDeleteButton = new WeakReference<ImageButton>((ImageButton)view.findViewById(R.id.list_delete_button));
        mCheckBox = new WeakReference<CheckBox>((CheckBox)view.findViewById(R.id.list_checkbox));
        mListMask = new WeakReference<View>(view.findViewById(R.id.list_mask));

    }
}
