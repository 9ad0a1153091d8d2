package com.uservoice.uservoicesdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the UserVoice feedback SDK's entry class (shrunk name n; no registry serves the SDK).
 * aG opens the feedback form: here the system's share sheet with a feedback message about this
 * app, since the SDK's own screens and server are not there. setGAEnable says whether the SDK may
 * report its own analytics; the stand-in reports none and, like the colours, only keeps the choice.
 */
public final class n {
    static boolean gaEnabled;
    static b colors;

    /** The colours of the feedback screens. */
    public static void setColors(b config) {
        colors = config;
    }

    public static void setGAEnable(boolean enable) {
        gaEnabled = enable;
    }

    public static void aG(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
