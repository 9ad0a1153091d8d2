/*
 * Holds weak references to the child views of a list item row, together with the id and title of
 * the item shown in it. Any row layout can use it: findViewById yields null for ids the row lacks,
 * so any reference may hold null and callers must check get(). The fields are public and read or
 * written directly, and the constructor is the only code.
 */
package com.teltario.music.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltario.music.R;
import com.teltario.music.theme.ColorfulImageButton;
import com.teltario.music.view.beatview.BeatView;

import java.lang.ref.WeakReference;

public final class ItemViewHolder {

	/**
	 * The constructor sets this to -1L; title starts as null.
	 */
	public long id;
	public String title;
	/**
	 * Weak references do not keep views alive, so get() also returns null after a view has been
	 * collected.
	 */
	public WeakReference<ImageView> albumArtView;
	public WeakReference<ImageView> artistImageView;
    public WeakReference<TextView> titleView;
    public WeakReference<TextView> subtitleView;
    public WeakReference<TextView> durationView;
    public WeakReference<TextView> trackNumberView;
    public WeakReference<TextView> countView;
    public WeakReference<ColorfulImageButton> playButton;
    public WeakReference<BeatView> leftBeatView;
    public WeakReference<BeatView> rightBeatView;
    public WeakReference<ProgressBar> progressBar;
    public WeakReference<View> container;
    public WeakReference<TextView> statusView;
    public WeakReference<ColorfulImageButton> menuButton;
    public WeakReference<CheckBox> checkBox;
    public WeakReference<View> divider;
    public WeakReference<View> overflowView;

    public ItemViewHolder(View view) {
        this.id = -1L;
        this.albumArtView = new WeakReference((ImageView)view.findViewById(R.id.list_item_icon));
        this.artistImageView = new WeakReference((ImageView)view.findViewById(R.id.list_item_artist_icon));
        this.titleView = new WeakReference((TextView)view.findViewById(R.id.text1));
        this.subtitleView = new WeakReference((TextView)view.findViewById(R.id.text2));
        this.durationView = new WeakReference((TextView)view.findViewById(R.id.list_item_duration));
        this.trackNumberView = new WeakReference((TextView) view.findViewById(R.id.track_number));
        this.countView = new WeakReference((TextView)view.findViewById(R.id.list_item_count));
        // The casts to ColorfulImageButton and BeatView throw ClassCastException if a layout puts
        // another widget type under these ids.
        this.playButton = new WeakReference((ColorfulImageButton)view.findViewById(R.id.play_button));
        this.leftBeatView = new WeakReference((BeatView)view.findViewById(R.id.beat_left));
        this.rightBeatView = new WeakReference((BeatView)view.findViewById(R.id.beat_right));
        this.progressBar = new WeakReference((ProgressBar)view.findViewById(R.id.progress_bar));
        // container, divider and overflowView are kept as plain View, so only View methods are
        // available on them without a cast.
        this.container = new WeakReference(view.findViewById(R.id.list_container));
        this.statusView = new WeakReference((TextView)view.findViewById(R.id.text2_status));
        this.menuButton = new WeakReference((ColorfulImageButton)view.findViewById(R.id.menu_button));
        this.checkBox = new WeakReference((CheckBox)view.findViewById(R.id.check_box));
        this.divider = new WeakReference(view.findViewById(R.id.divider));
        this.overflowView = new WeakReference(view.findViewById(R.id.text_wrapper));
    }
}
