/*
 * Lets the user pick which music folders to hide. FolderLoader supplies categories through loader
 * 60 into a HideFolderAdapter. Checkbox edits change hiddenFolders, a working copy of the
 * SelectedFolders set, and nothing is persisted until Save is chosen. While the copy differs from
 * the stored set, the options menu offers Save, and leaving through home or back shows a
 * confirmation dialog first.
 */
package com.teltario.music.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.music.R;
import com.teltario.music.loader.FolderLoader;
import com.teltario.music.model.Category;
import com.teltario.music.util.MusicUtils;
import com.teltario.music.util.PreferenceStore;
import com.teltario.music.util.SelectedFolders;
import com.teltario.music.util.Analytics;
import com.teltario.music.theme.ThemeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HideFoldersActivity extends ThemedActivity implements LoaderManager.LoaderCallbacks<List<Category>> {

    private final String TAG = "HideFoldersActivity";
    private int loaderId = 60;
    private HideFolderAdapter adapter;
    private ListView listView;
    private TextView emptyView;
    private TextView countView;
    
    /**
     * Subtitles of folders to hide, read by HideFolderAdapter and changed by FolderCheckListener;
     * null until onCreate assigns it.
     */
    Set<String> hiddenFolders;

    private boolean hasUnsavedChanges() {
        // Uses set equality, so hiding a folder and then showing it again counts as no change.
        return !SelectedFolders.getSelectedFolders().equals(this.hiddenFolders);
    }

    @Override
    public final void onLoadFinished(Loader<List<Category>> loader, List<Category> data) {
        List categories = ((List)data);
        // Clearing first makes each delivery replace the list instead of appending to it; for
        // empty data the list stays cleared and the empty view shows.
        this.adapter.clear();

        if (((List)data).isEmpty()) {
            this.countView.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
            this.listView.setEmptyView(this.emptyView);
        } else {
            this.countView.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
            this.adapter.addAll(categories);
        }
    }

    @Override
    public final Loader<List<Category>> onCreateLoader(int id, Bundle args) {
        return new FolderLoader(this, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(3);
        setContentView(R.layout.activity_hide_folders);

        setTitle(R.string.manage_folders_dlg_title);

        listView = (ListView) findViewById(R.id.list);
        emptyView = (TextView) findViewById(R.id.empty);
        countView = (TextView) findViewById(R.id.folder_count);
        ThemeUtils.applyTextAccentColor(countView);

        adapter = new HideFolderAdapter(this, this, R.layout.list_item_folder);
        listView.setOnItemClickListener(new FolderItemClickListener(this));
        listView.setAdapter(adapter);

        // The copy keeps edits away from the stored set until saved. It is assigned before
        // initLoader because initLoader can hand already loaded data straight to onLoadFinished,
        // and rows read this set when bound.
        hiddenFolders = new HashSet<String>(SelectedFolders.getSelectedFolders());
        getSupportLoaderManager().initLoader(loaderId, null, this);
        // Records the app version code at which this screen was opened.
        PreferenceStore.getInstance(this).setIntPref(
                "feature_manage_folders_pressed_vcode", MusicUtils.getVersionCode(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result;
        // FolderCheckListener calls invalidateOptionsMenu after each toggle, so this re-runs and
        // inflates the Save menu only while changes are pending.
        if (hasUnsavedChanges()) {
            getMenuInflater().inflate(R.menu.folder_selection, menu);
            result = true;
        }
        else
        {
            result = super.onCreateOptionsMenu(menu);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
            case R.id.back:
                // The positive button runs HideFoldersFinishListener. The negative button has no
                // listener, so it only closes the dialog and the user stays on this screen.
                if (hasUnsavedChanges()) {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.save_changes_message)
                            .setTitle(R.string.manage_folders)
                            .setPositiveButton(R.string.save,
                                    new HideFoldersFinishListener(this))
                            .setNegativeButton(R.string.ignore, null).show();
                } else
                    this.finish();
                result = true;
                break;
            case R.id.save:
                // Analytics sees the set before it is saved, and RESULT_OK is delivered to the
                // activity that started this one for a result.
                Analytics.trackHiddenFolders(hiddenFolders);
                SelectedFolders.saveSelectedFolders(this, hiddenFolders);
                this.setResult(RESULT_OK);
                this.finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public final void onLoaderReset(Loader<List<Category>> loader) {
        // Drops the adapter's references to the old loader data.
        adapter.clear();
    }
}
