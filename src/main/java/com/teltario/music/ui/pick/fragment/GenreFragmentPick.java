/*
 * Shows the genre list in pick mode. Tapping a genre opens its tracks in GenreContentActivityPick,
 * while a row's button toggles the whole genre's pick state through PlayListUtils. After a toggle,
 * and again on each resume, the title, adapter and options menu are refreshed so they match the
 * shared pick state; a toggle also refreshes the header. The genre shown under the unknown name
 * carries every unknown genre id the loader reports. Picked keys are pruned after the parent's
 * media-change refresh.
 */
package com.teltario.music.ui.pick.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltario.music.model.Genre;
import com.teltario.music.ui.fragments.GenreFragment;
import com.teltario.music.ui.pick.GenreContentActivityPick;
import com.teltario.music.utils.PlayListUtils;
import com.teltario.music.view.HeaderGridView;

import java.util.ArrayList;

public class GenreFragmentPick extends  GenreFragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mAdapter is used only after super.onCreate, so the parent's setup must already have
        // created it.
        mAdapter.setPickMode();
    }


    @Override
    public void onResume() {
        // The title, rows and menu are refreshed on every resume, because picks may have changed
        // in the content screen that onItemClick opened.
        super.updatePickActionbarTitle();
        mAdapter.notifyDataSetChanged();
        // update menu for "pick update"
        getActivity().invalidateOptionsMenu();
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Genre genre = mAdapter.getItem(position);
        Bundle bundle = new Bundle();
        // Numeric ids are stored as strings under these keys.
        bundle.putString("genre_id", String.valueOf(genre.mGenreId));
        bundle.putString("genre", genre.mGenreName);
        bundle.putString("album_id", String.valueOf(genre.mAlbumId));
        // The null check means a genre without a name skips this branch; MediaStore.UNKNOWN_STRING
        // is the platform's name for a missing tag.
        if (genre.mGenreName != null && genre.mGenreName.equals(MediaStore.UNKNOWN_STRING)) {
            ArrayList<Long> mUnknowns = new ArrayList<Long> (mLoader.getUnknownGenreId());
            // The ids are copied into a long[] because a Bundle stores primitive long arrays; the
            // ArrayList copy lets the loader's collection be read by index.
            long[] unknown_ids = new long[mUnknowns.size()];
            for (int i = 0; i < unknown_ids.length; i++) {
                unknown_ids[i] = mUnknowns.get(i);
            }
            bundle.putLongArray("genre_unknow_ids", unknown_ids);
        }

        Intent intent = new Intent(getActivity(), GenreContentActivityPick.class);
        intent.putExtras(bundle);
        // The activity is started through the pick helper with this fragment, not through plain
        // startActivity.
        startPickActivity(intent, this);

    }
    
    @Override
    public void notifyListItemButtonClicked(View button, int position) {
        //convert position with HeaderView 
        int pos;
        // In grid mode each header fills a whole row of cells, so the offset is columns × headers:
        // with 3 columns and 1 header, position 5 maps to genre 2.
        if(mShowAsGrid){
            int headerViewCount = ((HeaderGridView)mListView).getHeaderViewCount();
            pos =  position - ((HeaderGridView)mListView).getNumColumns()* headerViewCount;
        }else{
            // In list mode each header takes one position, so with 1 header, position 4 maps to
            // genre 3.
            pos = position - ((ListView)mListView).getHeaderViewsCount();
        }
        Genre gerne = mAdapter.getItem(pos);
        PlayListUtils.togglePickGenre(gerne);
        
        // Toggling changes the shared pick state, so the title, rows, menu and header are all
        // refreshed.
        updatePickActionbarTitle();
        mAdapter.notifyDataSetChanged();
        
        getActivity().invalidateOptionsMenu();
        
        updateHeaderView();
        
    }
    

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        onCreatePickOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onPickOptionsItemSelected(getActivity(), item);
        return true;
    }


    @Override
    public void onLocalMediaContentChanged() {
        super.onLocalMediaContentChanged();
        // drop picked keys whose tracks are no longer in the database
        syncPickedTrackSourceKeysWithDB();
    }
}
