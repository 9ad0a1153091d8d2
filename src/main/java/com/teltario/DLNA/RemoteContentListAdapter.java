/*
 * Shows remote DLNA content as track rows, backed by its own list of DataItem objects rather than
 * the String array handed to the superclass. doUpdateRemoteList swaps in a shallow copy of a new
 * list and triggers a redraw, after which getCount and getView read from that copy. Each row shows
 * title, album and a playback state that is worked out by comparing the music service's current
 * path with the item's URI. Row taps and the options popup are routed to the fragment tagged
 * "Play_from_DMS", and mSelectposition is left public so that fragment can see which row opened
 * the menu.
 */
package com.teltario.DLNA;

import android.app.Activity;
import android.app.Fragment;
import android.database.CharArrayBuffer;
import android.graphics.PointF;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltario.DLNA.DMC.DataStructure.DataItem;
import com.teltario.music.MusicUtils;
import com.teltario.music.R;
import com.teltario.music.cfs.CfsUtils;
import com.teltario.music.cloud.DlnaBrowserFragment;
import com.teltario.music.download.DownloadUtils;

import java.io.File;
import java.util.ArrayList;

public class RemoteContentListAdapter extends ArrayAdapter<String> implements CfsUtils.CloudTypes,
        DownloadUtils.DownloadPaths, MusicUtils.Defs   {
    private static final String TAG = "RemoteContentLA";
    private Activity mContext;

    private String mNowSelectdURI = null;

    /**
     * Backing list for every row; null counts as empty, so getCount returns 0 and getDataItem
     * returns null.
     */
    private ArrayList<DataItem> mRemoteContentList = null;

    /**
     * Only stored by upFolderHierarchy and read back by getFolderHierarchy; the adapter itself
     * never uses it.
     */
    private int mFolderHierarchy = 0;

    int mPose = -1;
    private int mTouchSlop;
    private PointF mInit;
    public static final int TAG_MUSIC_TAB = 100;

    // The select item no.
    public int mSelectposition;

    public RemoteContentListAdapter(Activity context, int textViewResourceId,
            @SuppressWarnings("rawtypes") String[] objects) {
        // The superclass keeps these strings, but getCount is overridden, so the row count always
        // comes from mRemoteContentList.
        super(context, textViewResourceId, objects);
        this.mContext = context;
        // Device-scaled distance a touch may move before it counts as a scroll, read once here.
        this.mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // Starts as an empty, non-null list so the adapter reports 0 rows before the first update.
        mRemoteContentList = new ArrayList<DataItem>();
    }

    /*
     * this function is used to update view
     */
    public void doUpdateRemoteList(Object obj) {
        if (mRemoteContentList != null) {
            // Only the adapter's own copy is cleared, so the list a caller passed in earlier is
            // not touched.
            mRemoteContentList.clear();
            mRemoteContentList = null;
        }
        if (obj != null) {
            // Shallow clone: the adapter owns the list itself but shares the DataItem objects with
            // the caller. A non-ArrayList argument throws ClassCastException, and a null argument
            // leaves the list null, giving 0 rows.
            mRemoteContentList = (ArrayList<DataItem>) ((ArrayList<DataItem>) obj).clone();
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        if (mRemoteContentList == null) {
            return 0;
        } else {
            return mRemoteContentList.size();
        }
    }

    public void upFolderHierarchy(int NowPOS) {
        mFolderHierarchy = NowPOS;
    }

    public int getFolderHierarchy() {
        return this.mFolderHierarchy;
    }

    /**
     * Returns the raw DataItem; a position outside 0..size-1 throws IndexOutOfBoundsException from
     * the list.
     */
    public Object getDataItem(int position) {
        if (this.mRemoteContentList == null)
            return null;
        return this.mRemoteContentList.get(position);
    }

    /**
     * Row ids are positions, so an id stays valid only until the next doUpdateRemoteList.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final DataItem dataitem = mRemoteContentList.get(position);
        String theTitle;
        String strUri;
        String theAlbum;
        long theDuration;

        View view = null;
        if (this.mRemoteContentList == null)
            return null;
        if (position >= this.mRemoteContentList.size())
            return null;
        theTitle = dataitem.getTitle();
        theAlbum = dataitem.getAlbum();
        dataitem.getArtist();
        theDuration = dataitem.getDuration();
        dataitem.getLastmodifydate();
        dataitem.getSize();

        // A fresh row is inflated on every call and convertView is not reused; the holder is kept
        // in the tag so setPlayIndicator can read it back from a row view.
        view = LayoutInflater.from(this.mContext).inflate(R.layout.track_list_item_simple_combo, null);
        final ViewHolder viewholder = new ViewHolder(view);
        view.setTag(viewholder);

        this.mContext.getResources();
        new File(this.mContext.getExternalFilesDir("/AsusMusic/DLNA"), theTitle);
        strUri = mRemoteContentList.get(position).getUri();

        viewholder.icon.setImageResource(R.drawable.asus_music_icon_m);
        viewholder.line2.setText(theAlbum);
        // The holder constructor hides the duration view, so this text is set but stays hidden
        // unless something makes the view visible again.
        viewholder.duration.setText(MusicUtils.makeTimeString(this.mContext, theDuration));

        View song_options_layout = viewholder.song_options_layout;
        ImageView option_button = (ImageView) song_options_layout.findViewById(R.id.option_button);
        // With the button not clickable, taps on it fall through to the enclosing layout's
        // listener below.
        option_button.setClickable(false);
        song_options_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Recorded before the menu opens so the fragment's handler can tell which row the
                // chosen item belongs to.
                mSelectposition = position;
                PopupMenu popup = new PopupMenu(mContext, v);
                // The item id 12 is what the fragment's onContextItemSelected receives for this
                // entry.
                popup.getMenu().add(0, 12, 0, R.string.add_to_queue);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The fragment is looked up on each click; if it is missing, true is
                        // returned so the menu treats the click as handled.
                        Fragment dlnaFragment = mContext.getFragmentManager()
                            .findFragmentByTag("Play_from_DMS");
                        if (dlnaFragment != null) {
                            return dlnaFragment.onContextItemSelected(item);
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });

        // Any exception here, such as a RemoteException from getPath, skips the state setup, but
        // the title below is still set.
        try {
            // A row counts as current only when the service's path string equals this item's URI
            // exactly.
            if ((MusicUtils.sService != null) && (MusicUtils.sService.getPath() != null)
                    && (MusicUtils.sService.getPath().equals(strUri))) {
                boolean isplay = false;
                boolean initialized = false;
                if (MusicUtils.sService != null) {
                    try {
                        isplay = MusicUtils.sService.isPlaying();
                        initialized = MusicUtils.sService.isPlayerInitialized();
                    } catch (RemoteException e) {
                    }
                }
                // Only a playing track hides the progress bar.
                // A current but not yet playing track keeps the bar's layout visibility, so
                // buffering can show.
                if (isplay == true) {
                    viewholder.BufferingProgess.setVisibility(View.GONE);
                    viewholder.song_options_layout.setVisibility(View.VISIBLE);
                }
                // Passing isplay lets the helper show moving or still indicators for the current
                // track.
                MusicUtils.addAnimation(this.mContext, viewholder.play_indicator1,
                        viewholder.play_indicator2,
                        viewholder.play_indicator3, isplay);
            } else {
                // Rows that are not current always hide the progress bar, show the options and
                // stop any indicator animation.
                viewholder.BufferingProgess.setVisibility(View.GONE);
                viewholder.song_options_layout.setVisibility(View.VISIBLE);
                MusicUtils.clearAnimation(viewholder.play_indicator1,
                        viewholder.play_indicator2, viewholder.play_indicator3);
            }
            // 0 is View.VISIBLE. Example: the current track is loading, so isplay is false and the
            // bar keeps its layout visibility; if that is visible, the options and all three
            // indicators are hidden so only the bar shows.
            if (viewholder.BufferingProgess.getVisibility() == 0) {
                viewholder.song_options_layout.setVisibility(View.GONE);
                viewholder.play_indicator1.setVisibility(View.GONE);
                viewholder.play_indicator2.setVisibility(View.GONE);
                viewholder.play_indicator3.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
        viewholder.line1.setText(theTitle);

        // A tap on the row passes its position to the fragment; the cast requires the fragment
        // with that tag to be a DlnaBrowserFragment.
        viewholder.list_item_area.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Fragment dlnaFragment = mContext.getFragmentManager().findFragmentByTag(
                        "Play_from_DMS");
                if (dlnaFragment != null) {
                    ((DlnaBrowserFragment) dlnaFragment).clickOnRemoteContent(position);
                }
            }
        });
        return view;
    }

    public void setPlayIndicator(View v) {
        ViewHolder holder = (ViewHolder) v.getTag();
    }

    public Object onRetainNonConfigurationInstance() {
        return null;
    }

    /**
     * Caches the child views of one inflated row so getView can reach them without further
     * lookups.
     */
    class ViewHolder {
        CharArrayBuffer buffer1;
        char[] buffer2;
        TextView duration;
        ImageView icon;
        TextView line1;
        TextView line2;
        View list_item_area;
        ImageView play_indicator1;
        ImageView play_indicator2;
        ImageView play_indicator3;
        View song_options_layout;
        View track_list_content_area;
        ProgressBar BufferingProgess;

        public ViewHolder(View v) {
            this.icon = ((ImageView) v.findViewById(R.id.icon));
            this.line1 = ((TextView) v.findViewById(R.id.line1));
            this.line2 = ((TextView) v.findViewById(R.id.line2));
            this.duration = ((TextView) v.findViewById(R.id.duration));
            this.play_indicator1 = ((ImageView) v.findViewById(R.id.play_indicator1));
            this.play_indicator2 = ((ImageView) v.findViewById(R.id.play_indicator2));
            this.play_indicator3 = ((ImageView) v.findViewById(R.id.play_indicator3));
            this.BufferingProgess = ((ProgressBar) v.findViewById(R.id.BufferingProgess));
            this.track_list_content_area = v.findViewById(R.id.track_list_content_area);
            this.buffer1 = new CharArrayBuffer(100);
            this.buffer2 = new char[200];
            this.list_item_area = v.findViewById(R.id.list_item_touch_area);
            // Duration is hidden on every row when the holder is built.
            this.duration.setVisibility(View.GONE);
            this.song_options_layout = v.findViewById(R.id.song_options_layout);
            // Options start visible; getView hides them again while the progress bar is showing.
            this.song_options_layout.setVisibility(View.VISIBLE);
        }
    }
}
