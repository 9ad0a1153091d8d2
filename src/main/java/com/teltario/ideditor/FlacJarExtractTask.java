/*
 * Copies four bundled jar assets into the app's private "dex" directory. It then passes that same
 * directory to EncodingDetector.initDexLoader, and the copies all run before that call.
 */
package com.teltario.ideditor;

import com.teltario.encoding.EncodingDetector;

import java.io.File;

final class FlacJarExtractTask implements Runnable {
    final FlacEditActivity activity;

    FlacJarExtractTask(FlacEditActivity act) {
        activity = act;
    }

    @Override
    public void run() {
        // getDir creates the directory if it is missing, and mode 0 keeps it private to the app.
        File tempDir = activity.getDir("dex", 0);
        EncodingDetector.copyAssetToDir(activity, "antlr-2.7.4.jar", tempDir);
        EncodingDetector.copyAssetToDir(activity, "chardet-1.0.jar", tempDir);
        EncodingDetector.copyAssetToDir(activity, "jargs-1.0.jar", tempDir);
        EncodingDetector.copyAssetToDir(activity, "cpdetector_1.0.10.jar", tempDir);
        EncodingDetector.initDexLoader(activity, tempDir);
    }
}
