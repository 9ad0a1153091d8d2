/*
 * Shows the device's playlists in a list fed by a PlaylistLoader and lets the user open, create,
 * rename or delete them. The loader starts once the activity exists and is restarted when a create
 * or rename activity returns RESULT_OK, or when the playlist or tag change callbacks fire. Each
 * load empties the adapter and refills it. Tapping a row, or finishing a create, opens
 * PlayListContentActivity with the playlist id and name as string extras. The context menu stores
 * the long-pressed position in a field that the later item-selected callback reads, so the two
 * must run in that order.
 */
package com.teltario.music.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.music.R;
import com.teltario.music.adapter.PlaylistListAdapter;
import com.teltario.music.loader.PlaylistLoader;
import com.teltario.music.model.Playlist;
import com.teltario.music.ui.PlayListContentActivity;
import com.teltario.music.ui.dialogs.CreatePlaylist;
import com.teltario.music.ui.dialogs.RenamePlaylist;
import com.teltario.music.util.MusicUtils;
import com.teltario.music.util.PlaylistUtils;

import java.util.List;

public class PlayListFragment extends BaseFragment implements AdapterView.OnItemClickListener, 
        LoaderManager.LoaderCallbacks<List<Playlist>>, View.OnCreateContextMenuListener {
    /**
     * Loader id used for every initLoader and restartLoader call here, so each restart replaces
     * the same playlist query.
     */
    private static final int LOADER = 100;
    /**
     * Request code for the create-playlist activity; onActivityResult reloads the list and opens
     * the new playlist when it returns RESULT_OK.
     */
    public static final int REQUEST_CODE_ADD_NEW_PLAYLIST = 50;
    /**
     * Request code for the rename activity started from the context menu; a RESULT_OK reply only
     * reloads the list.
     */
    public static final int REQUEST_CODE_RENAME_PLAYLIST = 51;    
    
    private PlaylistListAdapter mAdapter;
    private ListView mListView;
    
    /**
     * Adapter position of the row last long-pressed, set in onCreateContextMenu and read in
     * onContextItemSelected; it stays -1 until a context menu has been opened.
     */
    private int mSelectedPlaylistPos=-1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here, before onCreateView, which attaches it to the list view.
        mAdapter = new PlaylistListAdapter(getActivity(), R.layout.playlist_list_item);        
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onStart(){
        super.onStart();
    }
    
    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent and kept in the inherited rootView field, because
        // onLoadFinished looks up the empty-state view through it.
        rootView = (ViewGroup) inflater.inflate(R.layout.list_base, null);
        mListView = (ListView) rootView.findViewById(R.id.list_base);
        mListView.setAdapter(mAdapter);
        mListView.setOnCreateContextMenuListener(this);
        mListView.setOnItemClickListener(this);
        setHasOptionsMenu(true);
        return rootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {        
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // initLoader reuses an existing loader with this id rather than starting a new query, and
        // delivers its last result if it has one.
        getLoaderManager().initLoader(LOADER, null, this);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);        
        // Copies the fragment arguments into the saved state, or adds nothing when there are none.
        outState.putAll(getArguments() != null ? getArguments() : new Bundle());
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        final Playlist playList = mAdapter.getItem(position);
        startPlaylistContentActivity(playList.playlistId, playList.name);
    }
    
    private void startPlaylistContentActivity(long playlistId, String playlistName) {
        Bundle data = new Bundle();
        // Both values go in as strings, so the receiver must parse the id; a null name becomes the
        // text "null" through String.valueOf.
        data.putString("playlist_id", String.valueOf(playlistId));
        data.putString("playlist_name", String.valueOf(playlistName));
        
        Intent intent = new Intent(getActivity(), PlayListContentActivity.class);
        intent.putExtras(data);
        startActivity(intent);
    }

    @Override
    public Loader<List<Playlist>> onCreateLoader(int id, Bundle args) {        
        return new PlaylistLoader(getActivity());
    }
    
    @Override
    public void onLoadFinished(Loader<List<Playlist>> loader, List<Playlist> data) {
        // The adapter is emptied on every result so a reload never keeps rows from an earlier one.
        mAdapter.clear();
        // With no playlists, the empty-state view gets the no-playlists message and is set as the
        // list's empty view, which the ListView shows while the adapter has zero items.
        if(data.isEmpty()){
            View subEmptyView = rootView.findViewById(R.id.list_empty);
            TextView msgView = (TextView) subEmptyView.findViewById(R.id.list_empty_text);
            msgView.setText(R.string.no_playlists_title);
            mListView.setEmptyView(subEmptyView);
        }else{
            mListView.setVisibility(View.VISIBLE);
            for (Playlist playlist : data) {
                mAdapter.add(playlist);
            }
        }
    }
    
    @Override
    public void onLoaderReset(Loader<List<Playlist>> loader) {
        mAdapter.clear();
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {                
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.add_menu, menu);
        // Two extra entries with fixed ids 2100 and 2000; they have no case in
        // onOptionsItemSelected and reach its default branch.
        menu.add(0, 2100, 0, R.string.rescan_device);
        menu.add(0, 2000, 0, R.string.settings);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {        
        boolean handled=true;
        switch (item.getItemId()) {            
            case R.id.add_playlist:
                
                final Intent intent = new Intent();
                intent.setClass(getActivity(), CreatePlaylist.class);
                startActivityForResult(intent, REQUEST_CODE_ADD_NEW_PLAYLIST);
                break;
            default:
                // Any other item is passed to MusicUtils.onMenuItemSelected, and its return value
                // becomes the result reported to the framework.
                handled = MusicUtils.onMenuItemSelected(getActivity(), item);
                break;
        }
        return handled;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {        
        switch (requestCode) {
            case REQUEST_CODE_ADD_NEW_PLAYLIST:
                if(resultCode==Activity.RESULT_OK){
                    //after create playlist successfully                    
                    getLoaderManager().restartLoader(LOADER, null, this);
                    
                    // The create activity's result carries the new playlist's id and name; a
                    // missing id reads as -1 and is passed on unchanged.
                    long playlistId = data.getLongExtra("playlist_id", -1);
                    String name = data.getStringExtra("playlist_name");
                    startPlaylistContentActivity(playlistId, name);
                }
                break;
            case REQUEST_CODE_RENAME_PLAYLIST:
                if(resultCode==Activity.RESULT_OK){
                    getLoaderManager().restartLoader(LOADER, null, this);
                }                
                break;
            default:
                break;
        }
        // The superclass call runs for every request code, after the cases above.
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        // This fragment registers itself as context menu listener only on mListView, an
        // AdapterView, whose menu info is an AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        mSelectedPlaylistPos = mi.position;        
        Playlist list = mAdapter.getItem(mSelectedPlaylistPos);
        
        // Menu items are added only when the row id is non-negative; otherwise the menu stays
        // empty, though the position is still recorded.
        if (mi.id >= 0) {
            menu.setHeaderTitle(list.name);
            menu.add(0, 300, 0, R.string.rename_playlist_menu);
            menu.add(0, 301, 0, R.string.delete_playlist_menu);
        }        
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled=true;
        // Uses the position saved when the menu was built, not information from the menu item
        // itself.
        Playlist list = mAdapter.getItem(mSelectedPlaylistPos);        
        switch (item.getItemId()) {       
            case 300:
                final Intent intent = new Intent();
                intent.setClass(getActivity(), RenamePlaylist.class);
                // The playlist id is sent as a long extra under the key "rename".
                intent.putExtra("rename", list.playlistId);
                startActivityForResult(intent, REQUEST_CODE_RENAME_PLAYLIST);
                break;
            case 301:
                // Deletion goes through PlaylistUtils.confirmRemoveFromPlaylist with the id and
                // name; no reload is started from this method.
                PlaylistUtils.confirmRemoveFromPlaylist(
                        getActivity(), list.playlistId, list.name);
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onMetaChanged() {}

    @Override
    public void onPlayStateChanged() {}

    @Override
    public void onQueueChanged() {}

    @Override
    public void onFavoriteChanged() {}

    @Override
    public void onPlaylistChanged() {
        // Playlist and tag changes both restart the loader with the fragment arguments, which
        // onCreateLoader does not read.
        getLoaderManager().restartLoader(LOADER, getArguments(), this);
    }

    @Override
    public void onShuffleChanged() {}

    @Override
    public void onReload() {}
    
    @Override
    public void onTagsChanged() {
        getLoaderManager().restartLoader(LOADER,getArguments(), this);
    }
}
