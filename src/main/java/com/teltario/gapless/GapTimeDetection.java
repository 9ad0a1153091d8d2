/*
 * Scans an audio file on a background thread to find where sound first starts and where the final
 * silence begins, and writes both times, in milliseconds, into the MusicSet it was given. The
 * constructor turns a level into a PCM amplitude threshold and a number of seconds into a tail
 * window. doInBackground reads the path and length from the MusicSet and resets the scan state. It
 * then drives MediaExtractor and MediaCodec over track 0, reading each decoded block as
 * little-endian 16-bit samples. After the first sound, only samples inside the tail window are
 * decoded. onPostExecute hands the MusicSet and the caller's flag to the callback.
 */
package com.teltario.gapless;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GapTimeDetection extends AsyncTask<String, Void, Void> {
    private static final String TAG = "GT-Detection";

    private String mAudioPath = "";
    /**
     * Track length in microseconds; the MusicSet holds milliseconds and doInBackground multiplies
     * by 1000.
     */
    private long mMusicTime;

    /**
     * Peak and average absolute sample value below which a block counts as silent, set once in the
     * constructor.
     */
    private int mDecibelThreshold;
    /**
     * Length of the tail window in microseconds, so sec = 10 gives 10,000,000.
     */
    private int mTimeThreshold;


    /**
     * firstFlag turns on at the first block that is not silent. endFlag marks that a silent
     * stretch has begun after it, and it drops again if sound returns.
     */
    private boolean firstFlag, endFlag;
    /**
     * Microsecond times of the first sound and of the start of the final silence; each stays 0 if
     * it is never found.
     */
    private long firstTime, endTime;
    /**
     * Start of the tail window in microseconds; once the first sound is found, only audio after
     * this point is decoded.
     */
    private long mGapTime;
    /**
     * Passed back unchanged to the callback, so the caller can tell which kind of request
     * finished.
     */
    private int mFlag;

    private GapTimeDetectionCallback mCallback;
    private MusicSet mMusicSet;

    private MediaExtractor extractor;
    private MediaCodec codec;

    /**
     * Kept as a field because the advance check below reads it even in iterations that skip
     * dequeuing, where it still holds the previous index.
     */
    protected int inputBufIndex;

    /**
     * Cleared by onCancelled; the decode loop and onPostExecute both stop when it is false.
     */
    public boolean running;

    public GapTimeDetection(MusicSet path,int level,int sec,int flag, GapTimeDetectionCallback callback) {
        super();
        mCallback = callback;

        /* Silence level in dB: level 1 -> 20 dB, level 2 -> 60 dB,
         * anything else -> 0 dB. It is converted below to a 16-bit
         * PCM amplitude relative to -90 dB.
         */
        int lim = 0;

        // Levels other than 1 and 2 keep lim at 0, which gives the lowest threshold.
        switch(level) {
        case 1:
            lim = 20;
            break;
        case 2:
        	lim = 60;
            break;
        default:
            break;
        }

        mMusicSet = path;

        // (lim - 90) / 20 is int division, so level 1 gives -3 and 32767 * 0.001 rounds to 33,
        // level 2 gives -1 and rounds to 3277, and lim 0 gives -4 and rounds to 3.
        mDecibelThreshold = (int) Math.round(32767 * Math.pow(10, (lim - 90) / 20));
        // Computed in int arithmetic, so sec must stay below 2148 to fit.
        mTimeThreshold = sec  * 1000000;
        mFlag = flag;
        running = true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String... params) {
        if (running) {
            mAudioPath = mMusicSet.getPath();
            // Milliseconds become microseconds, so 240,000 ms becomes 240,000,000 µs, matching the
            // decoder's presentation times.
            mMusicTime = mMusicSet.getMusicTime() * 1000;

            init();
            decodeLoop();
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        running = false;
    }

    private void init() {
        firstFlag = false;
        endFlag = false;
        firstTime = 0l;
        endTime = 0l;
        // With a 240,000,000 µs track and a 10 s window this is 230,000,000. A track shorter than
        // the window gives a negative value, and then every sample passes the tail check.
        mGapTime = mMusicTime - mTimeThreshold;
    }

    private void decodeLoop() {
        extractor = new MediaExtractor();
        try {
            extractor.setDataSource(mAudioPath);
        } catch (Exception e) {
            extractor.release();
            return;
        }

        // Only track 0 is examined, and its format both chooses and configures the decoder.
        MediaFormat format = extractor.getTrackFormat(0);
        String mime = format.getString(MediaFormat.KEY_MIME);

        // the actual decoder
        try {
            codec = MediaCodec.createDecoderByType(mime);
        } catch (IOException e) {
            e.printStackTrace();
            extractor.release();
            return;
        }
        // No output surface is given, so the decoded PCM comes back in the output ByteBuffers that
        // are read below.
        codec.configure(format, null, null, 0);
        codec.start();

        ByteBuffer[] codecInputBuffers  = codec.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();

        // start decoding
        extractor.selectTrack(0);

        // Each dequeue waits at most 10 ms, so the loop keeps checking running and isCancelled
        // between waits.
        final long kTimeOutUs = 10000;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean sawInputEOS = false;
        boolean sawOutputEOS = false;

        // A cancel ends the loop early. The codec and extractor are still released below.
        while (!sawOutputEOS && running && !isCancelled()) {

            if (!sawInputEOS) {

                // MediaExtractor returns -1 here when no sample remains, and that value ends the
                // loop further down.
                long presentationTimeUs = extractor.getSampleTime();
                // Once the first sound is found, only samples after mGapTime are decoded.
                if (!firstFlag || mGapTime - presentationTimeUs < 0) {

                    inputBufIndex = codec.dequeueInputBuffer(kTimeOutUs);

                    if (inputBufIndex >= 0) {
                        ByteBuffer dstBuf = codecInputBuffers[inputBufIndex];

                        int sampleSize = extractor.readSampleData(dstBuf, 0);
                        // A negative size means the extractor has run out. An empty buffer flagged
                        // END_OF_STREAM is queued so the decoder can flush and flag its last
                        // output.
                        if (sampleSize < 0) {
                            sawInputEOS = true;
                            sampleSize = 0;
                        } else {
                            presentationTimeUs = extractor.getSampleTime();
                        }

                        codec.queueInputBuffer(
                                inputBufIndex,
                                0,
                                sampleSize,
                                presentationTimeUs,
                                sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    }

                    // The output is polled in the same pass as the input, so at most one decoded
                    // block is handled per iteration.
                    int res = codec.dequeueOutputBuffer(info, kTimeOutUs);

                    if (res >= 0) {
                        // Before the first sound, every block is checked. After it, only blocks
                        // past mGapTime are analysed, though every dequeued buffer is still
                        // released below.
                        if (!firstFlag || info.presentationTimeUs > mGapTime) {
                            int outputBufIndex = res;
                            // The bytes are copied out and the buffer is cleared before release,
                            // because the codec reuses it.
                            byte[] chunk = new byte[info.size];
                            ByteBuffer buf = codecOutputBuffers[outputBufIndex];
                            buf.get(chunk);
                            buf.clear();

                            short[] a = new short[chunk.length/2];
                            if (chunk.length > 0) {
                                ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(a);
                                // First sound sets firstTime once. After that, endTime follows the
                                // start of the latest silent run, so silence at 231 s, sound at
                                // 233 s and silence again at 235 s leaves 235 s.
                                if (!firstFlag) {
                                    if (!noSound(a)) {
                                        firstTime = info.presentationTimeUs;
                                        firstFlag = true;
                                    }
                                } else if (!endFlag) {
                                    if (noSound(a)) {
                                        endTime = info.presentationTimeUs;
                                        endFlag = true;
                                    }
                                } else {
                                    if (!noSound(a)) {
                                        endTime = 0;
                                        endFlag = false;
                                    }
                                }
                            }
                        }

                        // Every dequeued output buffer must go back to the codec, analysed or not,
                        // or the decoder runs out of buffers.
                        codec.releaseOutputBuffer(res, false);

                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            sawOutputEOS = true;
                        }
                    } else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        codecOutputBuffers = codec.getOutputBuffers();
                    } else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        codec.getOutputFormat();
                    }
                }

                // After the first sound, samples before mGapTime are stepped over here without
                // ever being queued. Any other sample is passed only once the decoder took it.
                if (!sawInputEOS && (inputBufIndex >= 0 || firstFlag && mGapTime - presentationTimeUs >= 0)) {
                    extractor.advance();
                }

                // This ends the loop without waiting for the decoder's END_OF_STREAM output, so
                // the last blocks still inside the decoder are not analysed.
                if (presentationTimeUs == -1) {
                    sawOutputEOS = true;
                }
            }
        }

        // Runs on every path out of the loop, including cancellation, so the codec and extractor
        // are always released.
        codec.stop();
        codec.release();
        extractor.release();
        // Microseconds become milliseconds, so 230,456,789 gives 230,456. If no sound was found,
        // both values stay 0. A cancelled task leaves the MusicSet to the task that replaced it.
        if (!isCancelled()) {
            mMusicSet.setEndTime((long) Math.floor(endTime / 1000));
            mMusicSet.setFirstTime((long) Math.ceil(firstTime / 1000));
        }
    }

    /**
     * Returns false as soon as one sample is above the threshold, and otherwise compares the mean
     * absolute value. With a threshold of 33, [10, -20, 40] stops at 40, while [10, -20, 30]
     * averages 20 and counts as silent.
     */
    private boolean noSound(short[] list) {
        int noise = 0;
        int size = list.length;
        for (short moment : list) {
            int n = Math.abs(moment);
            noise += n;
            // We early exit this check in case of *very loud* moments of noise.
            if (n > mDecibelThreshold) {
                return false;
            }
        }
        // The division needs at least one sample in list.
        noise = noise / size;
        return noise < mDecibelThreshold;
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        // AsyncTask calls this on the main thread only when the task was not cancelled; the
        // running check also covers a task stopped only through that flag.
        if (mCallback != null) {
            if(running) {
                mCallback.onTaskDone(mMusicSet, mFlag);
            } else
                Log.v(TAG, "Not running");
        }
    }

    /**
     * Receives the MusicSet holding the detected times together with the flag given to the
     * constructor.
     */
    public interface GapTimeDetectionCallback {
        public void onTaskDone(MusicSet newMusicSet, int Flag);
    }
}
