/*
 * Inflates the track list row layout, starts its left BeatView and checks that within two seconds
 * of looper time at least one bar's layout height changes from its starting value.
 */
package com.teltario.music.view.beatview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.teltario.music.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeatViewTest {

    @Test
    public void barsMoveOnceTheRowIndicatorStarts() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        View row = LayoutInflater.from(activity).inflate(R.layout.list_item_track, new FrameLayout(activity), false);
        activity.setContentView(row);
        BeatView beat = (BeatView) row.findViewById(R.id.beat_left);
        // The first bar's height before start is taken as the rest height for every bar.
        int restHeight = beat.getChildAt(0).getLayoutParams().height;

        beat.start();
        boolean moved = false;
        // Up to 20 steps of 100 ms, stopping after the first step in which any bar differs.
        for (int i = 0; i < 20 && !moved; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int bar = 0; bar < beat.barCount; bar++) {
                moved |= beat.getChildAt(bar).getLayoutParams().height != restHeight;
            }
        }
        assertTrue(moved);
    }
}
