/*
 * Reads a lyrics text file and passes its contents to the editor. It detects the charset first,
 * skips the number of leading characters that getUnicodeFlag reports for that charset, and joins
 * the remaining lines. The text goes to FlacMessageHandler as message 2, which fills the lyrics
 * field, and the progress dialog is then dismissed.
 */
package com.teltario.ideditor;

import android.os.Message;

import com.teltario.id3editer.id3common.LyricsLoader;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

final class FlacLyricsLoadTask implements Runnable {
    final FlacEditActivity activity;
    final String path;

    FlacLyricsLoadTask(FlacEditActivity act, String fileToLoad) {
        activity = act;
        path = fileToLoad;
    }

    @Override
    public void run() {
        File file = new File(path);
        StringBuilder sb = new StringBuilder();
        boolean failed = false;
        try {
            String charset = LyricsLoader.detectCharset(file);
            int cutOffset = LyricsLoader.getUnicodeFlag(charset);
            InputStream in = new BufferedInputStream(new FileInputStream(file));
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
            // The skip counts decoded characters, not bytes, because it acts on the reader after
            // the charset is applied.
            reader.skip(cutOffset);
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                // readLine strips \n, \r or \r\n, so every line, including the last, ends with one
                // '\n'. For example, lines a and b separated by \r\n become "a\nb\n".
                sb.append(line);
                sb.append('\n');
            }
            reader.close();
            in.close();
        } catch (IOException e) {
            failed = true;
        }
        // After an IOException, null is sent, which the handler skips.
        String text = failed ? null : sb.toString();
        Message msg = activity.progressHandler.obtainMessage(2);
        msg.obj = text;
        // Queued progress (1) and save-finished (3) messages are removed before the lyrics message
        // is sent.
        activity.progressHandler.removeMessages(1);
        activity.progressHandler.removeMessages(3);
        activity.progressHandler.sendMessage(msg);
        activity.dismissProgress();
    }
}
