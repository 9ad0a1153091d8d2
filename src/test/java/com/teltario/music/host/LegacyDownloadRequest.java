package com.teltario.music.host;

import android.app.DownloadManager;
import android.os.Environment;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The host's DownloadManager request, as on a phone: with legacy external storage (which Host gives
 * the app, as a phone gives an app that targets SDK 23), a public folder of the app's own is made
 * and taken. Robolectric's request takes only the standard public folders.
 */
@Implements(DownloadManager.Request.class)
public class LegacyDownloadRequest extends ShadowDownloadManager.ShadowRequest {
    @RealObject
    private DownloadManager.Request request;

    @Override
    @Implementation
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) throws Exception {
        if (!Environment.isExternalStorageLegacy()) {
            return super.setDestinationInExternalPublicDir(dirType, subPath);
        }
        File folder = new File(Environment.getExternalStorageDirectory(), dirType);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IllegalStateException("Unable to create directory: " + folder.getAbsolutePath());
        }
        setDestinationFromBase(folder, subPath);
        return request;
    }
}
