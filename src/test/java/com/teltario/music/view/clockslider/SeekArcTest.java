package com.teltario.music.view.clockslider;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SeekArcTest {

    @Test
    public void touchAtThreeOClockSetsAQuarterOfTheSteps() {
        SeekArc arc = new SeekArc(RuntimeEnvironment.getApplication(), null);
        arc.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        arc.layout(0, 0, 200, 200);
        final List<String> events = new ArrayList<String>();
        arc.setSeekArcListener(new SeekArcListener() {
            public void onSeekProgress(int progress) {
                events.add("progress " + progress);
            }

            public void onSeekStart() {
                events.add("start");
            }
        });
        long now = SystemClock.uptimeMillis();
        arc.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 190, 100, 0));
        arc.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 190, 0));
        assertEquals(12, arc.getProgress());
        assertEquals("[start, progress 6, progress 12]", events.toString());
    }
}
