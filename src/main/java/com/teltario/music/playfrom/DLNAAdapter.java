/*
 * Shows DataItem entries as list rows and reuses each inflated row through a MusicHolder kept in
 * the view's tag. getView branches on isContainer. Folder rows get a fixed icon and hide their
 * secondary views. Track rows show title and artist, load a thumbnail over a placeholder, pass
 * options clicks and the row position to the Communicatable, and hand the indicator views to
 * MusicUtils.
 */
package com.teltario.music.playfrom;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltario.DLNA.DMC.DataStructure.DataItem;
import com.teltario.music.R;
import com.teltario.music.adapter.SelectionArrayAdapter;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.ui.MusicHolder;
import com.teltario.music.ui.fragments.Communicatable;
import com.teltario.music.utils.ImageUtils;
import com.teltario.music.utils.MusicUtils;
import com.teltario.music.utils.StringUtils;

import java.util.ArrayList;

public class DLNAAdapter extends SelectionArrayAdapter<DataItem> {
	public static final int TAG_MUSIC_TAB = 100;
	private static final String TAG = "DLNAAdapter";
	private Activity mActivity;
	private ArrayList<DataItem> mDataItemList = new ArrayList<DataItem>();
	private int mFolderHierarchy = 0;
	private int mPose = -1;

	private Communicatable mCommunicatable;

	private int mLayoutId;

	/**
	 * The same layout id goes to the superclass and is kept for inflating rows here.
	 */
	public DLNAAdapter(final Context context, final int layout,
			Communicatable iListItemCallBack) {
		super(context, layout);
		this.mLayoutId = layout;
		this.mCommunicatable = iListItemCallBack;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MusicHolder holder = null;

		// A row is inflated only when there is no view to recycle. Its holder is built once and
		// kept as the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(mLayoutId,
					parent, false);
			holder = new MusicHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MusicHolder) convertView.getTag();
		}

		final DataItem result = getItem(position);

		ImageView artwork = holder.mImage.get();
		ImageUtils.cancelLoadImage(artwork);

		final String songName = result.getTitle();
		final String albumName = result.getAlbum();
		final String artistName = result.getArtist();
		final boolean isContainer = result.isContainer();

		// Each branch sets the visibility and image size it needs, because a recycled view may
		// still be styled as the other kind of row.
		if (isContainer) {
			// Hide the following components.
			holder.mOptionsButon.get().setVisibility(View.GONE);
			holder.mLineTwo.get().setVisibility(View.GONE);
			holder.mIndicator.get().setVisibility(View.GONE);
			holder.mBuffering.get().setVisibility(View.GONE);
			holder.mLineOne.get().setText(songName);
			// Modify artwork
			ViewGroup.LayoutParams params = holder.mImage.get().getLayoutParams();
			// The track branch sets match-parent back, so a view that moves from a folder row to a
			// track row gets full-size artwork again.
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			holder.mImage.get().setLayoutParams(params);
			holder.mImage.get().setImageResource(
					R.drawable.asus_music_icon_l_s);
		} else {
			holder.mOptionsButon.get().setVisibility(View.VISIBLE);
			holder.mLineTwo.get().setVisibility(View.VISIBLE);
			//recover Image parameter
			ViewGroup.LayoutParams params = holder.mImage.get().getLayoutParams();
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			holder.mImage.get().setLayoutParams(params);
			// Modify the item data to what ui needed.
			holder.mLineOne.get().setText(songName);
			holder.mLineTwo.get().setText(
					StringUtils.makeArtistString(getContext(), artistName));
			// The placeholder is set before the load starts, so the row shows it at once. The same
			// resource is passed to the load as its default.
			long id = -1;
			String uri = result.getThumbnailuri();
			int defaultResId = R.drawable.albumart_mp_unknown_list;
			artwork.setImageResource(defaultResId);
			ImageUtils.loadImage(id, uri, artwork, mAnimateFirstListener,
					defaultResId);

			// For music info button
			holder.mOptionsButon.get().setOnClickListener(
					new View.OnClickListener() {
						// A new listener is attached on every bind so that it captures this call's
						// position rather than the row the view showed before.
						@Override
						public void onClick(View view) {
							mCommunicatable.notifyListItemButtonClicked(view,
									position);
						}
					});

			// Showing song is playing or not.
			// Prepare TrackSource
			TrackSource ts = TrackSource.cteateTrackSourceFromDLNAItem(result);
			// The indicator and buffering views are not made visible here.
			// MusicUtils.setNowplayingIndicator gets them together with a TrackSource built from
			// the item.
			MusicUtils.setNowplayingIndicator(ts, holder.mIndicator.get(),
					holder.mBuffering.get());
		}
		return convertView;
	}

}
