package com.teltario.music;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

/**
 * What the app knows about its own state: whether one of its screens is started (in the
 * foreground) or resumed (visible), counted from the activity lifecycle.
 */
public final class AppState implements Application.ActivityLifecycleCallbacks {
    private static int started;
    private static int resumed;

    /** Counts the app's activities from here on; the Application calls it once. */
    public static void watch(Application application) {
        application.registerActivityLifecycleCallbacks(new AppState());
    }

    public static boolean isApplicationInForeground() {
        return started > 0;
    }

    public static boolean isActivityVisible() {
        return resumed > 0;
    }

    /** Lyrics load by themselves only while a screen shows them. */
    public static boolean shouldAutoLoadLyrics() {
        return isActivityVisible();
    }

    /** Notifications carry transport buttons from Android 4.1 on. */
    public static boolean supportsNotificationControl() {
        return Build.VERSION.SDK_INT >= 16;
    }

    /** The app came into the foreground or left it: the playing track's desk lyric follows. */
    private static void foregroundChanged() {
        if (MediaPlaybackService.running != null) {
            MediaPlaybackService.running.updateDeskLyric();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0) {
            foregroundChanged();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--started == 0) {
            foregroundChanged();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumed--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
