/*
 * Binds PlayListSource tracks to rows through a tag-stored ItemViewHolder, setting the title,
 * artist, themed play button, an HD indicator driven by sample rate, thumbnail art and beat views
 * from TrackActions. The play button uses DebouncedPlaylistClickListener, so a tap reaches
 * clickListener only when canClickNow accepts it. setThumbnailsEnabled decides whether art is
 * reloaded on every bind, or only when the row's stored album id or thumbnail URI differs from the
 * item's.
 */
package com.teltario.music.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltario.music.R;
import com.teltario.music.model.source.PlayListSource;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.ui.ItemViewHolder;
import com.teltario.music.ui.fragments.ViewPositionListener;
import com.teltario.music.util.AlbumArtUtils;
import com.teltario.music.util.MusicDataUtils;
import com.teltario.music.util.MusicStringUtils;
import com.teltario.music.util.TrackActions;

public class PlayListTrackAdapter extends SelectionArrayAdapter<PlayListSource> {

	protected final int layoutResId;
	protected ViewPositionListener clickListener;
    private boolean thumbnailsEnabled = true;

    public final void setThumbnailsEnabled(boolean enabled) {
        thumbnailsEnabled = enabled;
    }

	public PlayListTrackAdapter(Context context, int layoutResId, ViewPositionListener listener) {
		super(context, 0);
		this.layoutResId = layoutResId;
		clickListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		if (convertView != null) {
			holder = (ItemViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
			convertView.setTag(holder = new ItemViewHolder(convertView));
		}
        PlayListSource source = getItem(position);
		holder.titleView.get().setText(source.mTitle);
		holder.subtitleView.get().setText(MusicStringUtils.getDisplayArtist(getContext(), source.artist));
        holder.albumArtView.get().setBackgroundResource(R.drawable.transparent_background);
		ThemeUtils.applyBackgroundDrawable(holder.container.get());
        ThemeUtils.applyButtonStyle(holder.playButton.get(), 1);
		ThemeUtils.applyTextTertiaryColor(holder.titleView.get());
		ThemeUtils.applyTextDarkColor(holder.subtitleView.get());

		final long albumId = source.albumId;
		final String title = source.thumbnailUri;
		final ImageView imageView = holder.albumArtView.get();
        final ImageView hdIndicator = holder.artistImageView.get();
        // A negative stored sample rate means unknown and triggers a query by the source's URI;
        // any value of 0 or above is used as is.
        int sampleRate = source.sampleRate >= 0 ? source.sampleRate : MusicDataUtils.querySampleRateForPlaylist(source.uri, getContext());
        Log.i("PlayListTrackAdapter", "--SampleRate->" + sampleRate);

        // Only rates above 80000 show the indicator: 96000 shows it, while 48000 and exactly 80000
        // hide it.
        if(sampleRate > 80000) {
            hdIndicator.setVisibility(View.VISIBLE);
        } else {
            hdIndicator.setVisibility(View.GONE);
        }

		boolean needLoading = thumbnailsEnabled;
        if (!needLoading) {
            // Example with thumbnails off: holder.id 7 and item albumId 7 with the same URI
            // reference skip the load, while albumId 8 or a different non-null URI reloads. The
            // URI comparison is by reference.
            if (holder.id != source.albumId || (holder.title != source.thumbnailUri && source.thumbnailUri != null)) {
                needLoading = true;
            }
        }
        if (needLoading) {
            // The transparent drawable clears the previous row's art before the loader sets the
            // new image.
            imageView.setImageResource(R.drawable.transparent_background);
            AlbumArtUtils.loadAlbumArtOrPath(albumId, title, imageView, imageCache, R.drawable.transparent_background);
        }
		holder.id = source.albumId;
		holder.title = source.thumbnailUri;
        // An item with a negative album id and no thumbnail URI is reset to the transparent
        // drawable after any load request.
        if ((source.albumId < 0) && (source.thumbnailUri == null)) {
            imageView.setImageResource(R.drawable.transparent_background);
        }

        holder.playButton.get().setOnClickListener(new DebouncedPlaylistClickListener(this, position));
        TrackActions.bindBeatViews(source, holder.rightBeatView.get(), holder.progressBar.get(), position);
		return convertView;
	}
}
