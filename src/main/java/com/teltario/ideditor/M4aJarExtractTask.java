/*
 * Copies four bundled jar assets into the app's private "dex" directory. It then gives that same
 * directory to EncodingDetector.initDexLoader, after all the copies have run.
 */
package com.teltario.ideditor;

import com.teltario.encoding.EncodingDetector;

import java.io.File;

final class M4aJarExtractTask implements Runnable {
    final M4AEditActivity activity;

    M4aJarExtractTask(M4AEditActivity act) {
        activity = act;
    }

    @Override
    public void run() {
        // getDir creates the directory when it is missing, and mode 0 keeps it private to the app.
        File tempDir = activity.getDir("dex", 0);
        EncodingDetector.copyAssetToDir(activity, "antlr-2.7.4.jar", tempDir);
        EncodingDetector.copyAssetToDir(activity, "chardet-1.0.jar", tempDir);
        EncodingDetector.copyAssetToDir(activity, "jargs-1.0.jar", tempDir);
        EncodingDetector.copyAssetToDir(activity, "cpdetector_1.0.10.jar", tempDir);
        EncodingDetector.initDexLoader(activity, tempDir);
    }
}
