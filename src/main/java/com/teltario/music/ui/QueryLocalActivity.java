/*
 * Search screen over the local music library. onCreate builds the list with a LocalTrackAdapter
 * and registers the activity as a track listener. onCreateOptionsMenu opens a SearchView whose
 * SearchQueryListener stores the query and restarts the loader under loaderId. Each restart goes
 * through onCreateLoader to createLoader, which builds a MusicSearchLoader with the current
 * keyword, and onLoadFinished hands its rows to showResults. The loader's section starts are read
 * by both the adapter and onItemClick. Row menus run from showItemMenu through
 * PopupMenuItemClickListener to onContextItemSelected, and an add-to-playlist pick returns in
 * onActivityResult.
 */
package com.teltario.music.ui;

import android.app.ActionBar;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import com.teltario.music.R;
import com.teltario.music.adapter.SelectionArrayAdapter;
import com.teltario.music.loader.MusicSearchLoader;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.ui.fragments.PermissionFragment;
import com.teltario.music.ui.fragments.PlaybackListener;
import com.teltario.music.ui.fragments.ViewPositionListener;
import com.teltario.music.util.MusicUtils;
import com.teltario.music.util.PlaylistUtils;
import com.teltario.music.util.TrackActions;

import java.util.ArrayList;
import java.util.List;

public class QueryLocalActivity extends BaseActivity
        implements LoaderCallbacks<List<TrackSource>>, AdapterView.OnItemClickListener, PlaybackListener, ViewPositionListener {
    private final String TAG = "QueryLocalActivity";
    protected ViewGroup listContainer;
    protected ListView listView;
    protected SearchView searchView;
    protected EditText searchEditText;
    protected MenuItem searchMenuItem;
    /**
     * A single span, coloured with the theme's primary colour at construction, marks matches in
     * highlightMatch.
     */
    protected ForegroundColorSpan highlightSpan;
    /**
     * Trimmed query text set by SearchQueryListener; it is the keyword for each new loader and the
     * text that highlightMatch colours.
     */
    protected String searchQuery;
    protected SelectionArrayAdapter<TrackSource> trackAdapter;
    /**
     * Set by createLoader, or adopted in onLoadFinished; its section starts drive both the adapter
     * and onItemClick.
     */
    MusicSearchLoader loader;
    /**
     * Id used for every initLoader and restartLoader call, so all of them address the same search
     * loader.
     */
    protected int loaderId = 400;
    /**
     * Set by showItemMenu and read by onActivityResult and onContextItemSelected. It stays -1
     * until a popup menu has been opened.
     */
    protected int selectedPosition = -1;

    @Deprecated
    protected int lastVisiblePosition = -1;
    /**
     * Query saved in onPause. SearchQueryListener skips a restart when the first change after
     * resuming matches it, and then clears it.
     */
    protected String lastSearchQuery = null;

    public QueryLocalActivity() {
        super();
        this.highlightSpan =
                new ForegroundColorSpan(ThemeUtils.getPrimaryColor());
    }

    /**
     * The adapter is cleared first, so an empty result leaves no old rows. With no query the empty
     * view shows no text; with a query it shows the empty_albums message.
     */
    protected final void showResults(final List<TrackSource> data) {
        this.trackAdapter.clear();
        if (data.isEmpty()) {
            View emptyView = this.listContainer.findViewById(R.id.empty_view);
            TextView emptyTv = (TextView) emptyView.findViewById(R.id.empty_text);
            if (TextUtils.isEmpty(this.searchQuery)) {
                emptyTv.setText("");
            } else {
                emptyTv.setText(R.string.empty_albums);
            }
            this.listView.setEmptyView(emptyView);
            return;
        }
        this.trackAdapter.addAll(data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<TrackSource> selected;
        switch (requestCode) {
            // Request code 3 is the one passed to showAddToPlaylistDialog by
            // onContextItemSelected. The track is taken from selectedPosition as it was when the
            // menu opened.
            case 3:
                if (resultCode == RESULT_OK) {
                    selected = null;
                    if (requestCode == 3) {
                        selected = new ArrayList<TrackSource>();
                        selected.add(this.trackAdapter.getItem(this.selectedPosition));
                    }
                    // The chosen playlist comes back as the playlist_id extra, or -1 when it is
                    // absent. Cloud tracks are removed before the tracks are added.
                    long newPlaylistId = data.getLongExtra("playlist_id", -1);
                    data.getStringExtra("playlist_name");
                    PlaylistUtils.addTracksToPlaylist(this, TrackSource.removeCloudTracks(selected), newPlaylistId);
                    return;
                }
                // A cancelled or failed pick adds nothing.
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query);
        this.listContainer = (ViewGroup) findViewById(R.id.list);
        this.listView = (ListView) this.listContainer.findViewById(R.id.listview);
        // The activity serves as the context, as the adapter's source of loader starts and
        // highlighting, and as the listener for row menus.
        this.trackAdapter = new LocalTrackAdapter(this, this, R.layout.list_item, this);
        this.listView.setAdapter(this.trackAdapter);
        this.listView.setOnItemClickListener(this);
        // Touching the list dismisses the keyboard without consuming the touch.
        this.listView.setOnTouchListener(new HideKeyboardTouchListener(this));
        getActionBar().setTitle(null);
        // Registration makes onReload and the other PlaybackListener callbacks reachable;
        // onDestroy may remove it again.
        addTrackListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        this.searchMenuItem = menu.findItem(R.id.search);
        this.searchView = (SearchView) this.searchMenuItem.getActionView();
        SearchableInfo info = ((SearchManager)
                getSystemService(this.SEARCH_SERVICE))
                .getSearchableInfo(getComponentName());
        this.searchView.setSearchableInfo(info);
        this.searchView.setIconifiedByDefault(false);
        this.searchView.setQueryHint(getString(R.string.search_hints));
        // The search item is expanded at once, so the field is open when the screen appears;
        // collapsing it later finishes the activity through SearchExpandListener.
        this.searchMenuItem.expandActionView();
        this.searchMenuItem.setOnActionExpandListener(new SearchExpandListener(this));
        // The platform's search text field is looked up by resource name. Any failure is swallowed
        // and leaves searchEditText unset.
        try {
            int id = this.searchView.getContext().getResources().getIdentifier
                    ("android:id/search_src_text", (String) null, (String) null);
            this.searchEditText = (EditText) this.searchView.findViewById(id);
            if (MusicUtils.hasAsusUi())
                this.searchEditText.setTypeface(Typeface.DEFAULT,Typeface.ITALIC);
        } catch (Exception e) {
        }
        // While the sliding panel is expanded, the search field is not left focused and the
        // keyboard is put away.
        if (this.slidingPanel.isExpanded()) {
            this.searchView.clearFocus();
            this.searchEditText.clearFocus();
            hideKeyboard();
        }
        this.searchView.setOnQueryTextListener(new SearchQueryListener(this));
        ActionBar.LayoutParams layoutParams = (ActionBar.LayoutParams) this.searchView.getLayoutParams();
        // -1 is MATCH_PARENT, so the search view spans the action bar. The view has no layout
        // params until the action bar has taken it in.
        if (layoutParams != null) {
            layoutParams.width = -1;
        }
        return true;
    }

    /**
     * Clears the search field's focus and asks the input method to hide the keyboard for that
     * field's window.
     */
    final void hideKeyboard() {
        if (this.searchEditText != null) {
            this.searchEditText.clearFocus();
        }
        ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(this.searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal runs only when this activity is a BaseMusicFragmentActivity, undoing the
        // addTrackListener call from onCreate.
        if (this instanceof BaseMusicFragmentActivity) {
            removeTrackListener(this);
        }
    }

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader) {
        // Drops the rows of the loader being reset, so the list keeps no data from it.
        this.trackAdapter.clear();
    }

    /**
     * Reports RESULT_OK to the caller and closes the screen; it is used after a title row starts
     * playback.
     */
    protected final void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows give negative values and are ignored.
        int adjustedPosition = position - this.listView.getHeaderViewsCount();
        if (adjustedPosition >= 0) {
            if (this.loader == null) {
                Log.e(this.TAG, "Click item but there is no LOADER");
            }
            TrackSource selectedTrack = this.trackAdapter.getItem(position);
            // Sections are tested from title down, as in the adapter. A title row plays just that
            // track from index 0 and closes the search. Album, composer and artist rows open their
            // detail screens, with ids sent as strings.
            if (position >= this.loader.getTitleStart()) {
                List<TrackSource> list = new ArrayList();
                list.add(selectedTrack);
                TrackActions.playTracks(this, list, 0, false);
                finishWithResult();
            } else if (position >= this.loader.getAlbumStart()) {
                String albumId = String.valueOf(selectedTrack.albumId);
                String albumName = selectedTrack.album;
                String artistName = selectedTrack.artist;
                Intent intent = new Intent(this, AlbumContentActivity.class);
                intent.putExtra("album_id", albumId);
                intent.putExtra("album_name", albumName);
                intent.putExtra("artist_name", artistName);
                startActivity(intent);
            } else if (position >= this.loader.getComposerStart()) {
                String composerName = selectedTrack.composer;
                String albumId = String.valueOf(selectedTrack.albumId);
                Intent intent = new Intent(this, ComposerContentActivity.class);
                intent.putExtra("composer_name", composerName);
                intent.putExtra("album_id", albumId);
                startActivity(intent);
            } else if (position >= this.loader.getArtistStart()) {
                String artistId = String.valueOf(selectedTrack.artistId);
                String artistName = selectedTrack.artist;
                Intent intent = new Intent(this, ArtistAlbumActivity.class);
                // The artist screen is told not to show its own search icon.
                intent.putExtra("is_show_search_icon", false);
                intent.putExtra("artist_id", artistId);
                intent.putExtra("artist_name", artistName);
                startActivity(intent);
            } else {
                // Rows before artistStart belong to no section and are only logged.
                Log.i(this.TAG, "Click item invalid position/id: " + adjustedPosition + "/" + id);
            }
        }
    }

    @Override
    public void onPause() {
        // The first visible row and the current query are saved before super.onPause, and only
        // when the list exists.
        if (this.listView != null) {
            this.lastVisiblePosition = this.listView.getFirstVisiblePosition();
            this.lastSearchQuery = this.searchQuery;
        }
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // 0 is PERMISSION_GRANTED. initLoader reuses a loader already registered under loaderId
        // instead of starting a new search. Without the permission the screen closes.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == 0) {
            getSupportLoaderManager().initLoader(this.loaderId, null, this);
        } else {
            finish();
        }
    }

    @Override
    protected final void onContentCreated() {
        // Transition 0 means no animation. commitAllowingStateLoss lets the PermissionFragment
        // swap go through even after the state has been saved.
        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(0);
        ft.replace(R.id.permission_container, new PermissionFragment(), "fragment_permission_denied").commitAllowingStateLoss();
    }

    @Override
    protected final void onPermissionGranted() {

    }

    /**
     * The playback, queue, favourite, playlist, shuffle and tag callbacks do nothing here; only
     * onReload affects the search.
     */
    @Override
    public final void onMetaChanged() {

    }

    @Override
    public final void onPlayStateChanged() {

    }

    @Override
    public final void onQueueChanged() {

    }

    @Override
    public final void onFavoriteChanged() {

    }

    @Override
    public final void onPlaylistChanged() {

    }

    @Override
    public final void onShuffleChanged() {

    }

    @Override
    public final void onReload() {
        // A content change reruns the search only when a query is set, so an empty screen stays
        // empty.
        if (!TextUtils.isEmpty(this.searchQuery))
            getSupportLoaderManager().restartLoader(this.loaderId, null, this);
    }

    @Override
    public final void onTagsChanged() {

    }

    @Override
    @Deprecated
    public final void showItemMenu(View anchor, int position) {
        // The row is saved for onContextItemSelected and onActivityResult. Item ids 1, 3 and 20
        // match the cases in onContextItemSelected.
        this.selectedPosition = position;
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        Menu menu = popupMenu.getMenu();
        menu.add(0, 1,
                0, R.string.add_to_queue);
        menu.add(0, 3,
                0, R.string.add_to_playlist);
        menu.add(0, 20,
                0, R.string.share);
        popupMenu.setOnMenuItemClickListener(new PopupMenuItemClickListener(this));
        popupMenu.show();
    }

    @Override
    public android.support.v4.content.Loader<List<TrackSource>> onCreateLoader(int id, android.os.Bundle args) {
        // restartLoader lands here, so each restart builds a loader with the current keyword.
        return createLoader();
    }

    /**
     * The search's loader; QueryCloudActivity gives its cloud search here.
     */
    public android.support.v4.content.Loader<List<TrackSource>> createLoader() {
        // Each call makes a new loader that carries the searchQuery of that moment and becomes the
        // field read for section starts.
        this.loader = new MusicSearchLoader(this);
        this.loader.setKeyword(this.searchQuery);
        return this.loader;
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<List<TrackSource>> loader, List<TrackSource> data) {
        // If no loader has been recorded yet, the delivering loader is adopted and given the
        // current keyword, because onItemClick and the adapter read its starts.
        if (this.loader == null) {
            this.loader = (MusicSearchLoader) loader;
            this.loader.setKeyword(this.searchQuery);
        }
        showResults(data);
    }

    /**
     * Matching ignores case and colours only the first match: corpus "Blue Train" with query "tra"
     * gives start 5 and end 8, so "Tra" is highlighted. Null or empty text becomes an empty
     * string, and text with no match stays plain.
     */
    protected final SpannableStringBuilder highlightMatch(String corpus) {
        if (TextUtils.isEmpty(corpus)) {
            corpus = "";
        }
        SpannableStringBuilder spannable =
                new SpannableStringBuilder(corpus);
        if (this.searchQuery != null) {
            int start = corpus.toLowerCase().indexOf(this.searchQuery.toLowerCase());
            int end = start + this.searchQuery.length();
            if (start >= 0) {
                spannable.setSpan(this.highlightSpan, start, end,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * Acts on the row saved by showItemMenu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item ids come from showItemMenu. Add-to-playlist passes request code 3, whose result
        // arrives in onActivityResult. Every item, handled or not, returns true.
        TrackSource track = this.trackAdapter.getItem(this.selectedPosition);
        switch (item.getItemId()) {
            case 1:
                TrackActions.addToQueue(this, track);
                break;

            case 3:
                PlaylistUtils.showAddToPlaylistDialog(this, java.util.Arrays.asList(track), 3);
                break;

            case 20:
                MusicUtils.shareTrack(this, track);
                break;
        }
        return true;
    }

}
