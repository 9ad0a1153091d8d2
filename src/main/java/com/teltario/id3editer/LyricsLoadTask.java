/*
 * Background task that reads a text file as lyrics, using a charset detected from the file, and
 * posts the text to the activity's handler as message 2, which fills the lyrics field.
 */
package com.teltario.id3editer;

import android.os.Message;

import com.teltario.id3editer.id3common.LyricsLoader;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

final class LyricsLoadTask implements Runnable
{
    final ID3EditActivity activity;
    final String path;
    
    LyricsLoadTask(final ID3EditActivity activity, final String path) {
        this.activity = activity;
        this.path = path;
    }
    
    @Override
    public final void run() {
        final File file = new File(this.path);
        final StringBuilder sb = new StringBuilder();
        boolean failed = false;
        try {
            final String detectCharset = LyricsLoader.detectCharset(file);
            final int unicodeFlag = LyricsLoader.getUnicodeFlag(detectCharset);
            final InputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(bufferedInputStream, detectCharset));
            // Before the first line is read, this skips the number of characters that
            // getUnicodeFlag returns for the detected charset.
            bufferedReader.skip(unicodeFlag);
            while (true) {
                final String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
                // Every line gets a newline, including the last, so a file with lines a and b
                // gives a, newline, b, newline.
                sb.append('\n');
            }
            bufferedReader.close();
            bufferedInputStream.close();
        }
        catch (IOException ex) {
            failed = true;
        }
        final Message message = this.activity.thumbnailHandler.obtainMessage(2);
        // After an IOException the object is null, which the handler takes as a signal to leave
        // the field unchanged.
        message.obj = failed ? null : sb.toString();
        // Any queued progress and finish messages are dropped before the lyrics message is sent.
        this.activity.thumbnailHandler.removeMessages(1);
        this.activity.thumbnailHandler.removeMessages(3);
        this.activity.thumbnailHandler.sendMessage(message);
        this.activity.dismissProgress();
    }
}
