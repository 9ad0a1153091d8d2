package com.teltario.music.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;

import com.teltario.music.model.source.TrackSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The DownloadManager's completion broadcast reaches the manifest's receiver. (Robolectric's
 * DownloadManager on SDK 35 takes only the standard public folders, so the download is entered
 * as downloadTrack enters it.)
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsTest {

    @Test
    public void aFinishedDownloadLeavesTheDownloadingList() {
        Application app = RuntimeEnvironment.getApplication();
        TrackSource track = new TrackSource();
        track.cloudType = "100";
        track.displayName = "song.mp3";
        DownloadUtils.downloadNames.put(7L, "song.mp3");
        assertTrue(DownloadUtils.isDownloading(track));

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DownloadUtils.isDownloading(track));
    }
}
