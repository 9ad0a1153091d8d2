/*
 * Coordinates gap detection for the track now playing and for the one queued next, using a
 * preference value that turns the feature off when it is 0 or below. initNextMusicSet starts a
 * background GapTimeDetection for the next file, and its finished result is stored in a map keyed
 * by audio id. When a new track starts, getNewCurruntMusicSet moves the stored result into the
 * current set. gaplessSeek and getLocalPlayerSeekTime then answer from that set. Each kind of
 * request keeps its own running task, and that task is cancelled when a newer request of the same
 * kind arrives.
 */
package com.teltario.gapless;

import android.content.Context;
import android.os.AsyncTask;

import com.teltario.music.model.source.TrackSource;
import com.teltario.music.utils.AsusUtils;
import com.teltario.music.utils.PreferenceUtils;

import java.util.HashMap;

public class GaplessAnalysis {
    private String TAG = "GaplessAnalysis";
    private PreferenceUtils mPreferenceUtils;

    //currunt && calculate MusicSet.
    private MusicSet mCurruntMusicSet;
    /**
     * One object is reused for every next-track request. The map stores this same object, so later
     * setters on it also change the stored entry.
     */
    private MusicSet mCalMusicSet;
    private GapTimeDetection mCurruntGapTimeDetect;
    /**
     * Tasks still running for the current and next requests, kept so that a newer request can
     * cancel them.
     */
    private GapTimeDetection mGapTimeDetect;


    /**
     * Last gapless preference value read; above 0 means detection is enabled and is also the level
     * passed to the detector.
     */
    private int mGaplessState;
    private HashMap<Long, MusicSet> mGTList;

    /**
     * CURRUNT_MUSICSET_ISNT_EXIST is a return code of getNewCurruntMusicSet. The two FLAG values
     * tell the shared callback which request finished.
     */
    public final int CURRUNT_MUSICSET_ISNT_EXIST = 2;
    public final int FLAG_CAL_NEXT = 0;
    public final int FLAG_CAL_CURRUNT = 1;

    private boolean mListenerRunning;

    private boolean mSeeking;

    public GaplessAnalysis(Context context) {
        mPreferenceUtils = PreferenceUtils.getInstance(context);
        mCurruntMusicSet = new MusicSet();
        mCalMusicSet = new MusicSet();
        mGaplessState = mPreferenceUtils.getGaplessValues();
        mGTList = new HashMap<Long, MusicSet>();

        mListenerRunning = false;
        mSeeking = false;

    }

    public boolean ismSeeking() {
        return mSeeking;
    }

    public void setmSeeking(boolean mSeeking) {
        this.mSeeking = mSeeking;
    }

    public void initNextMusicSet(TrackSource curruntTrack, String nextPath) {
        if(AsusUtils.enableGapless()){
            mGaplessState = mPreferenceUtils.getGaplessValues();

            // The entry is keyed by curruntTrack's audio id and sized by its duration, while
            // nextPath is the file that gets decoded.
            mCalMusicSet.setAudioId(curruntTrack.audioId);
            mCalMusicSet.setMusicTime(curruntTrack.duration);
            mCalMusicSet.setPath(nextPath);

            if (mGaplessState > 0) {
                runGapTimeDetect(mGapTimeDetect, mCalMusicSet, FLAG_CAL_NEXT);
            }
        }
    }

    public void calCurruntMusicSet(long audioId, long Duration, String path) {
        mGaplessState = mPreferenceUtils.getGaplessValues();
        mCurruntMusicSet.setAudioId(audioId);
        mCurruntMusicSet.setMusicTime(Duration);
        mCurruntMusicSet.setPath(path);
        runGapTimeDetect(mCurruntGapTimeDetect, mCurruntMusicSet, FLAG_CAL_CURRUNT);
    }

    /**
     * gapTimeDetect is the field's current task. Reassigning this parameter does not touch the
     * field, which is why the new task is stored explicitly below.
     */
    private void runGapTimeDetect(GapTimeDetection gapTimeDetect, MusicSet musicSet, int Flag) {
        if(AsusUtils.enableGapless()) {
            if (gapTimeDetect != null && gapTimeDetect.getStatus() != AsyncTask.Status.FINISHED) {
                gapTimeDetect.cancel(true);
            }
            // Uses a tail window of 10 seconds at the current preference level.
            gapTimeDetect = new GapTimeDetection(musicSet, mGaplessState, 10, Flag,
                    new GapTimeDetection.GapTimeDetectionCallback() {
                        @Override
                        public void onTaskDone(MusicSet musicSet, int Flag) {
                            // Next-track results go into the map under their audio id. For the
                            // current track, the task has already written both times into
                            // mCurruntMusicSet, because that is the object it was given.
                            if (Flag == FLAG_CAL_NEXT) {
                                mGTList.put(musicSet.getAudioId(), musicSet);
                            } else if (Flag == FLAG_CAL_CURRUNT)
                                mCurruntMusicSet.setEndTime(musicSet.getEndTime());
                        }
                    }
            );
            // Keep the running task so a later request can cancel it.
            if (Flag == FLAG_CAL_NEXT) {
                mGapTimeDetect = gapTimeDetect;
            } else {
                mCurruntGapTimeDetect = gapTimeDetect;
            }
            gapTimeDetect.execute();
        }
    }

    /**
     * Returns -1 when gapless is disabled, 0 when the preference is off, 2 when no finished result
     * exists for audioId, and 1 when one was moved in. The current set is cleared first, so it
     * never keeps the previous track's times.
     */
    public int getNewCurruntMusicSet(long audioId) {
        if(!AsusUtils.enableGapless()) {
            return -1;
        }
        int retval = 0;
        //give currunt musicSet value to played music.
        mCurruntMusicSet.clear();
        if (mGaplessState > 0) {
            retval = CURRUNT_MUSICSET_ISNT_EXIST;
            if (mGTList.get(audioId) != null) {
                // move copies the field values, so removing the map entry afterwards leaves the
                // current set intact.
                mCurruntMusicSet.move(mGTList.get(audioId));
                mGTList.remove(audioId);
                retval = 1;
            }
        }
        checkGaplessSet();
        return retval;
    }

    /**
     * Returns the first-sound time in milliseconds only for the matching track, and only when it
     * is above 0; otherwise playback starts at 0.
     */
    public long getLocalPlayerSeekTime(long audioID){
        if(!AsusUtils.enableGapless()){
            return 0;
        }
        if(mCurruntMusicSet.getAudioId() == audioID && mCurruntMusicSet.getFirstTime() > 0)
            return mCurruntMusicSet.getFirstTime();
        else
            return 0;
    }

    /**
     * Rereads the preference, and if it changed to an enabled value, restarts next-track detection
     * on the pending mCalMusicSet.
     */
    private void checkGaplessSet() {
        int value = mPreferenceUtils.getGaplessValues();
        if (mGaplessState != value) {
            mGaplessState = value;
            if (mGaplessState > 0) {
                runGapTimeDetect(mGapTimeDetect, mCalMusicSet, FLAG_CAL_NEXT);
            }
        }
    }

    /**
     * curruntSeek is compared with endTime, which the detector stores in milliseconds. With
     * endTime 230,456, a position of 231,000 returns true.
     */
    public boolean gaplessSeek(long curruntSeek, long curruntAudioId) {
        if(!AsusUtils.enableGapless()){
            return false;
        }
        /*
             1. playing audioID is same as audioID for gapless calculate
             2. for effective id (no file load exception)
             3. currunt audio file has detect end time
             */
        return mCurruntMusicSet.getAudioId() == curruntAudioId
                    && curruntAudioId != -1
                    && mGaplessState > 0
                    && mCurruntMusicSet.getEndTime() > 0
                    && curruntSeek > mCurruntMusicSet.getEndTime();
    }

    public void clearCalMusicSet() {
        mCalMusicSet.clear();
    }

    /**
     * Returns the track duration in milliseconds as it was set, not a detected time.
     */
    public long getSeekEndTime() {
        return mCurruntMusicSet.getMusicTime();
    }

    public boolean isListenerRunning() {
        return mListenerRunning;
    }

    public void setListenerRunning(boolean mListenerRunning) {
        this.mListenerRunning = mListenerRunning;
    }
}
