/*
 * Calls TrackActions.setRingtone twice and counts the hits the analytics instance has collected:
 * under the default locale one hit is added with event action SetRingtone, and under the China
 * locale none is. The default locale is restored after each test because Locale.setDefault changes
 * it for the whole process.
 */
package com.teltario.music.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Analytics as the app starts it (ApplicationHelper), recording through the Play services stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void settingARingtoneIsRecordedOnlyWhileAnalyticsIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(app);
        // Counting from the current size keeps the test independent of hits recorded earlier, such
        // as during app start.
        int before = analytics.getHits().size();
        TrackActions.setRingtone(app, 7);
        assertEquals(before + 1, analytics.getHits().size());
        Map<String, String> hit = analytics.getHits().get(before);
        // &ea is the event action parameter of the hit.
        assertEquals("SetRingtone", hit.get("&ea"));
        assertEquals("UA-00000000-0", hit.get("&tid"));

        // Off in China until the user consents to network use.
        Locale.setDefault(Locale.CHINA);
        TrackActions.setRingtone(app, 8);
        // The count is unchanged, so the second call recorded nothing.
        assertEquals(before + 1, analytics.getHits().size());
    }
}
