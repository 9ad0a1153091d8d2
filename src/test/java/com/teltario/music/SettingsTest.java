/*
 * Exercises the main screen's overflow, the settings screen and the licence page it leads to, the
 * first-start banner, the support dialog, the analytics hits and the action bar title under
 * Robolectric. Each test calls launch to scan the test library, start the playback host and build
 * the main activity. Screens opened by a click are built from the intent the shadow recorded, then
 * drawn with draw so their list rows exist and can be read. The static helpers chooseFromOverflow,
 * tapPreference, find and draw are visible beyond this class.
 */
package com.teltario.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceActivity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.teltario.music.host.Host;
import com.teltario.music.ui.MusicSettingsActivity;
import com.teltario.music.ui.OpenSourceLicenseActivity;
import com.teltario.music.util.TrackActions;
import com.teltario.music.view.drawer.CloudMenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's overflow, the settings it opens, the first-start banner and what the app records. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void unbind() {
        TrackActions.sService = null;
    }

    private MusicMainActivity launch() throws Exception {
        TestLibrary.scan(folder.getRoot());
        Host.startPlaybackService();
        MusicMainActivity main = Robolectric.buildActivity(MusicMainActivity.class).setup().get();
        FrameTest.idle();
        return main;
    }

    /** Taps the action bar's overflow button, then the item of that id in the popup it opens. */
    static void chooseFromOverflow(Activity screen, int itemId) {
        // Clicking the more item opens a separate popup window, so the entries are looked up in
        // that window below.
        shadowOf(screen).clickMenuItem(R.id.more);
        FrameTest.idle();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The newest window is taken as the popup and its first ListView as the entries; with no
        // such list, get(0) throws IndexOutOfBoundsException.
        ListView popup = find(windows.get(windows.size() - 1), ListView.class).get(0);
        for (int i = 0; i < popup.getCount(); i++) {
            // Entries are matched by MenuItem id, not by position, so reordering the overflow does
            // not break callers.
            if (((MenuItem) popup.getItemAtPosition(i)).getItemId() == itemId) {
                popup.performItemClick(popup.getAdapter().getView(i, null, popup), i, i);
                FrameTest.idle();
                return;
            }
        }
        // Reached only when no entry carries the id; the id is put in the failure message.
        throw new AssertionError("no item " + itemId);
    }

    /** Taps the settings row of the preference with that key. */
    public static void tapPreference(PreferenceActivity settings, String key) {
        ListView rows = settings.getListView();
        for (int i = 0; i < rows.getCount(); i++) {
            // Compared by identity with the Preference object itself; the loop keeps going after a
            // match.
            if (rows.getItemAtPosition(i) == settings.findPreference(key)) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            }
        }
    }

    /** The views of that type in the tree, in order. */
    static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // A match is added before its children are searched, so results come parent first, depth
        // first, and a matching ViewGroup is still searched inside.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Lays the view out at the given size and draws it. */
    static Bitmap draw(View view, int width, int height) {
        // EXACTLY specs force the given size whatever the layout params ask, so 480 by 4000 lays
        // out the whole settings list.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        // ARGB_8888 keeps full colour, so pixel reads in the title test compare real RGB values.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void settingsFromTheOverflowAreDrawnWithTheThemeSwatchTheVersionAndTheLicences() throws Exception {
        MusicMainActivity main = launch();
        chooseFromOverflow(main, 2000);
        Intent open = shadowOf(main).getNextStartedActivity();
        MusicSettingsActivity settings = Robolectric.buildActivity(MusicSettingsActivity.class, open).setup().get();
        FrameTest.idle();
        // Tall enough for every row to be laid out.
        draw(settings.getWindow().getDecorView(), 480, 4000);

        // Without the audio wizard, the equalizer category leaves; gapless always does.
        List<String> keys = new ArrayList<String>();
        // Only top-level entries are read, so each category appears once and its child preferences
        // are not listed.
        for (int i = 0; i < settings.getPreferenceScreen().getPreferenceCount(); i++) {
            keys.add(settings.getPreferenceScreen().getPreference(i).getKey());
        }
        assertEquals(List.of("category_dlna", "category_sync_cloud", "stream_wifi_only_pg", "download_wifi_only_pg",
                "category_personalisation", "category_about"), keys);
        ListView list = settings.getListView();
        Map<String, View> rows = new HashMap<String, View>();
        // getChildAt only reaches rows that have views, which is why the window was drawn 4000
        // pixels tall; rows are keyed by trimmed title text.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(android.R.id.title);
            rows.put(title.getText().toString().trim(), list.getChildAt(i));
        }
        ImageView swatch = (ImageView) rows.get(settings.getString(R.string.pref_color_theme_title))
                .findViewById(R.id.color_pref_color);
        // A colour filter on the swatch image shows the theme colour was applied to the row.
        assertNotNull(swatch.getColorFilter());
        View version = rows.get(settings.findPreference("version").getTitle().toString());
        // Only checks that the version summary is filled in, not its value.
        assertFalse(((TextView) version.findViewById(android.R.id.summary)).getText().toString().isEmpty());

        View licences = rows.get(settings.getString(R.string.pref_open_source_license_title));
        // The row view and its adapter position are passed so the preference's click handling runs
        // as it would for a tap.
        list.performItemClick(licences, list.getPositionForView(licences), 0);
        Intent licence = shadowOf(settings).getNextStartedActivity();
        OpenSourceLicenseActivity page = Robolectric.buildActivity(OpenSourceLicenseActivity.class, licence)
                .setup().get();
        String text = ((TextView) page.findViewById(R.id.urlTextView)).getText().toString();
        // Each name must appear in the licence page text; the name is used as the failure message.
        for (String library : new String[] {"jaudiotagger", "juniversalchardet", "Universal Image Loader", "Gson",
                "PagerSlidingTabStrip", "DragSortListView"}) {
            assertTrue(library, text.contains(library));
        }
    }

    @Test
    public void theBannersTryItOpensTheColourThemeDialog() throws Exception {
        MusicMainActivity main = launch();
        // The click is sent two parents above the notice view, the view this test treats as the
        // banner.
        View banner = (View) main.findViewById(R.id.color_theme_notice).getParent().getParent();
        banner.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        MusicSettingsActivity settings = Robolectric.buildActivity(MusicSettingsActivity.class, open).setup().get();
        FrameTest.idle();
        draw(settings.getWindow().getDecorView(), 480, 800);
        // No row is tapped, so the intent from the banner alone must make the settings screen show
        // the colour theme dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.color_theme_pager));
    }

    @Test
    public void theEncourageMessageShowsTheSupportDialogOncePerVersion() throws Exception {
        MusicMainActivity main = launch();
        main.sendBroadcast(new Intent("com.teltario.music.encourageus.message"));
        FrameTest.idle();
        AlertDialog support = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(support.isShowing());
        // The dialog's message must equal the support_message string exactly.
        assertEquals(main.getString(R.string.support_message), shadowOf(support).getMessage().toString());
        support.dismiss();

        // The broadcast is sent again; if no new dialog appears, the latest is still the dismissed
        // first one, so isShowing is false.
        main.sendBroadcast(new Intent("com.teltario.music.encourageus.message"));
        FrameTest.idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void playingASongFromTheSongsPageRecordsThePlayAndTheList() throws Exception {
        MusicMainActivity main = launch();
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(main);
        // Hits recorded before the click are counted and skipped, so only hits from this play are
        // read.
        int before = analytics.getHits().size();
        ListView songs = (ListView) main.findViewById(R.id.list_view);
        // The first row after the header views is the first song.
        songs.performItemClick(null, songs.getHeaderViewsCount(), 0);
        List<String> recorded = new ArrayList<String>();
        // Hits can arrive over several idles, so up to 40 rounds run until at least two are seen,
        // rebuilding the list from the new hits each round.
        for (int i = 0; i < 40 && recorded.size() < 2; i++) {
            FrameTest.idle();
            recorded.clear();
            List<Map<String, String>> hits = analytics.getHits();
            for (Map<String, String> hit : hits.subList(before, hits.size())) {
                // Each hit becomes its &ea and &el values joined by a space, e.g. PlayMusic and
                // Local give PlayMusic Local.
                recorded.add(hit.get("&ea") + " " + hit.get("&el"));
            }
        }
        assertTrue(recorded.toString(), recorded.contains("PlayMusic Local"));
        assertTrue(recorded.toString(), recorded.contains("PlayList LocalOnly"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDrawerPagesTitleShowsOnTheActionBar() throws Exception {
        MusicMainActivity main = launch();
        // Drawer rows: 100 header, 101, 200 header, 201 albums.
        ListView drawer = (ListView) main.findViewById(R.id.BaseLayout_DrawerListView);
        // The title expected on the bar is read from the adapter item at the clicked position, so
        // the check follows the string resources.
        drawer.performItemClick(null, 3, 3);
        FrameTest.idle();
        String albums = ((CloudMenuItem) drawer.getAdapter().getItem(3)).getTitle().toString();
        // The action bar container is a framework view, so its id is looked up by name in the
        // system resources.
        View bar = main.getWindow().getDecorView().findViewById(
                Resources.getSystem().getIdentifier("action_bar_container", "id", "android"));
        // Under native graphics mode the drawing fills the bitmap with real pixels at the bar's
        // current size.
        Bitmap drawn = draw(bar, bar.getWidth(), bar.getHeight());
        TextView title = null;
        // The last TextView whose text equals the page title is taken; its colour comes from the
        // first ForegroundColorSpan on it.
        for (TextView text : find(bar, TextView.class)) {
            if (text.getText().toString().equals(albums)) {
                title = text;
            }
        }
        int titleColor = ((Spanned) title.getText()).getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor();
        // The title colour must differ from the bar's corner pixel, otherwise finding that colour
        // in the title area would not prove the letters were drawn.
        assertNotEquals(titleColor, drawn.getPixel(1, 1));
        // The title's letters are drawn in its colour.
        int[] at = new int[2];
        int[] barAt = new int[2];
        title.getLocationInWindow(at);
        bar.getLocationInWindow(barAt);
        boolean shown = false;
        for (int x = 0; x < title.getWidth() && !shown; x++) {
            for (int y = 0; y < title.getHeight() && !shown; y++) {
                // Window coordinates become bitmap coordinates by subtracting the bar's offset,
                // e.g. a title at 72,30 in a bar at 0,24 is read from 72,6 plus x and y.
                int pixel = drawn.getPixel(at[0] - barAt[0] + x, at[1] - barAt[1] + y);
                // A pixel counts when its summed RGB distance from the title colour is under 60,
                // which lets blended edge pixels match; both loops stop at the first match.
                shown = Math.abs(Color.red(pixel) - Color.red(titleColor)) + Math.abs(Color.green(pixel) - Color.green(titleColor))
                        + Math.abs(Color.blue(pixel) - Color.blue(titleColor)) < 60;
            }
        }
        assertTrue(shown);
    }
}
