/*
 * Reads a text file on a background thread and sends its contents to the editor activity's
 * handler. It detects the file's charset, skips the leading characters counted for that charset,
 * and collects every line. It then drops queued messages 1 and 3, sends message 2 and closes the
 * progress dialog.
 */
package com.teltario.ideditor;

import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

final class LyricsImportTask implements Runnable {
    final M4AEditActivity activity;
    final String filePath;

    LyricsImportTask(M4AEditActivity activity, String filePath) {
        this.activity = activity;
        this.filePath = filePath;
    }

    @Override
    public final void run() {
        File lyricsFile = new File(filePath);
        StringBuilder lyricsBuilder = new StringBuilder();
        boolean failed = false;
        try {
            String detectCharset = com.teltario.id3editer.id3common.LyricsLoader.detectCharset(lyricsFile);
            // The skip count comes from the detected charset and is applied to decoded characters,
            // not bytes, through reader.skip below.
            int skip = com.teltario.id3editer.id3common.LyricsLoader.getUnicodeFlag(detectCharset);
            InputStream is = new BufferedInputStream(new FileInputStream(lyricsFile));
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, detectCharset));
            reader.skip(skip);
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                // readLine strips each terminator, so "\r\n" and "\n" files both come out with
                // '\n', and the last line also gets one.
                lyricsBuilder.append(line).append('\n');
            }
            reader.close();
            is.close();
        } catch (IOException e) {
            // A failure at any step drops the partial text, because the message then carries null
            // instead of the builder's contents.
            failed = true;
        }
        // Sent even after a read failure, then carrying null, which the handler skips.
        Message msg = this.activity.handler.obtainMessage(2);
        msg.obj = failed ? null : lyricsBuilder.toString();
        // Queued messages 1 and 3 are removed before message 2 is queued, so none of them is
        // handled after it.
        this.activity.handler.removeMessages(1);
        this.activity.handler.removeMessages(3);
        this.activity.handler.sendMessage(msg);
        this.activity.dismissProgressDialog();
    }
}
