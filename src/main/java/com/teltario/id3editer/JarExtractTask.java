/*
 * Background task that copies four bundled jar assets into the app's private dex directory and
 * then initializes EncodingDetector's dex loader over that directory.
 */
package com.teltario.id3editer;

import com.teltario.encoding.EncodingDetector;

import java.io.File;

final class JarExtractTask implements Runnable
{
    final ID3EditActivity activity;
    
    JarExtractTask(final ID3EditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        final File filesDir = this.activity.getDir("dex", 0);
        EncodingDetector.copyAssetToDir(this.activity, "antlr-2.7.4.jar", filesDir);
        EncodingDetector.copyAssetToDir(this.activity, "chardet-1.0.jar", filesDir);
        EncodingDetector.copyAssetToDir(this.activity, "jargs-1.0.jar", filesDir);
        EncodingDetector.copyAssetToDir(this.activity, "cpdetector_1.0.10.jar", filesDir);
        // This runs only after every copy call has returned, so the jars are already in the
        // directory when the loader is set up.
        EncodingDetector.initDexLoader(this.activity, filesDir);
    }
}
