/*
 * Fills a drawer ItemAdapter with two header groups, ids 100 and 500, each with its entries, and
 * renders every row. It then removes group 500 and checks that only the first header and its item
 * remain.
 */
package com.teltario.music.view.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltario.music.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemAdapterTest {

    @Test
    public void showsSectionsAndRemovesAGroupWithItsEntries() {
        Context context = RuntimeEnvironment.getApplication();
        ItemAdapter adapter = new ItemAdapter(context, 0);
        CloudMenuListener local = CloudMenuListener.createHeader(100, "Local");
        // Each entry points at its header as parent; removeGroup(500) is expected to drop that
        // header and every entry under it.
        CloudMenuItem songs = CloudMenuItem.create(101, "Songs", R.drawable.asus_music_drawers_ic_add, local);
        CloudMenuListener playFrom = CloudMenuListener.createHeader(500, "Play from");
        CloudMenuItem server = CloudMenuItem.create(501, "Server", R.drawable.asus_music_drawers_ic_add, playFrom);
        // An ActionItem under header 500 must go with the group too, as the null from
        // findItem(599) confirms.
        ActionItem newPlaylist = new ActionItem();
        newPlaylist.setId(599);
        newPlaylist.setTitle("New playlist");
        newPlaylist.setParent(playFrom);
        adapter.addAll(Arrays.asList(local, songs, playFrom, server, newPlaylist));
        // Selected after adding; all rows are rendered before getSelectedPosition is read, which
        // should give 1, the index of songs.
        songs.setSelected(true);

        FrameLayout parent = new FrameLayout(context);
        // Row 0 is the Local header, so its view holds the section text.
        assertEquals("Local", ((TextView) adapter.getView(0, null, parent).findViewById(R.id.drawer_section_text)).getText().toString());
        for (int i = 1; i < adapter.getCount(); i++) {
            adapter.getView(i, null, parent);
        }
        assertEquals(1, adapter.getSelectedPosition());

        adapter.removeGroup(500);
        assertEquals(Arrays.asList(local, songs), adapter.getItems());
        assertNull(adapter.findItem(599));
    }
}
