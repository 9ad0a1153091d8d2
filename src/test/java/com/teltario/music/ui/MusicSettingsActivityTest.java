package com.teltario.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceScreen;
import android.widget.TextView;

import com.teltario.music.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicSettingsActivityTest {

    @Test
    public void settingsListItsCategoriesAndOpenTheLicencePage() {
        MusicSettingsActivity settings = Robolectric.setupActivity(MusicSettingsActivity.class);
        PreferenceScreen screen = settings.getPreferenceScreen();
        List<String> keys = new ArrayList<String>();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            keys.add(screen.getPreference(i).getKey());
        }
        // Without the audio wizard and the UPnP library, the equalizer and play-from categories
        // leave; gapless always does.
        assertEquals(List.of("category_sync_cloud", "stream_wifi_only_pg", "download_wifi_only_pg",
                "category_personalisation", "category_about"), keys);

        int position = -1;
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (screen.getRootAdapter().getItem(i) == settings.findPreference("open_source_license")) {
                position = i;
            }
        }
        screen.onItemClick(settings.getListView(), null, position, 0);
        Intent licence = shadowOf(settings).getNextStartedActivity();
        assertEquals(OpenSourceLicenseActivity.class.getName(), licence.getComponent().getClassName());
        OpenSourceLicenseActivity page = Robolectric.buildActivity(OpenSourceLicenseActivity.class, licence)
                .setup().get();
        assertTrue(((TextView) page.findViewById(R.id.urlTextView)).getText().toString().contains("Apache"));
    }
}
