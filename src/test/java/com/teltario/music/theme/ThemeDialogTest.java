/*
 * Drives the theme dialog by clicking the colour circle mapped to 3 on the first page, turning the
 * pager to the second page, saving the selection and reinitialising the theme utilities to read it
 * back. The numbers show the page turn moving the choice from 3 to 300, which after reloading
 * counts as a dark, custom theme whose primary colour is the dark purple resource.
 */
package com.teltario.music.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.teltario.music.R;
import com.teltario.music.util.PreferenceStore;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeDialogTest {

    @Test
    public void choosingAColourThemeStoresItAndGivesItsColours() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ThemeUtils.init(activity);
        // The assertion fixes the starting point as a non-custom theme, so the later true result
        // shows the saved choice took effect.
        assertFalse(ThemeUtils.isCustomTheme());
        Dialog dialog = ThemeUtils.createThemeDialog(activity);
        shadowOf(Looper.getMainLooper()).idle();

        // Tap the purple circle on the standard page, then turn to the dark page.
        for (Map.Entry<ColorCircleView, Integer> circle : ThemeUtils.itemsByPage.get(0).entrySet()) {
            if (circle.getValue() == 3) {
                circle.getKey().performClick();
            }
        }
        assertEquals(3, ThemeUtils.selectedTheme);
        ((ViewPager) dialog.findViewById(R.id.color_theme_pager)).setCurrentItem(1);
        assertEquals(300, ThemeUtils.selectedTheme);

        // The selection is written to the store and init then reloads, so the checks below read
        // the saved value rather than the dialog's state.
        PreferenceStore.getInstance(activity).setTheme(ThemeUtils.selectedTheme);
        ThemeUtils.init(activity);
        assertTrue(ThemeUtils.isDarkTheme());
        assertTrue(ThemeUtils.isCustomTheme());
        assertEquals(activity.getResources().getColor(R.color.theme_dark_purple), ThemeUtils.getPrimaryColor());
    }
}
