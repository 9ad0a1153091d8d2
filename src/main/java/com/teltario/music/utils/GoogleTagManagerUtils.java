/*
 * Loads a Google Tag Manager container and exposes its values through typed getters that the
 * analytics code uses as remote switches. Until a container holder is stored, each getter returns
 * a built-in value: the fixed property id, a sample rate of 4.0, true for every feature flag, and
 * the device-level check alone for enableGA. init starts an asynchronous load, and its callback
 * stores whatever holder arrives, so getters called afterwards read from that holder.
 */
package com.teltario.music.utils;

import android.content.Context;
import android.util.Log;

import com.teltario.music.R;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;

import java.util.concurrent.TimeUnit;

public class GoogleTagManagerUtils {

    /**
     * Shared by every getter and written from the load callback. Reads made before the callback
     * fires see null and return the defaults.
     */
    private static ContainerHolder mContainerHolder = null;
    private static final String CONTAINER_ID = "GTM-XXXXXX";
    private static final String GA_PROPERTY_ID = "UA-00000000-0";
    private static final String TAG = "GoogleTagManager";

    /**
     * Prefers a non-default container over the bundled one in raw resources and gives the callback
     * up to two seconds. The callback stores the holder even when its status is a failure and only
     * logs that case.
     */
    public static void init(Context context){
        PendingResult<ContainerHolder> pending =
                TagManager.getInstance(context).loadContainerPreferNonDefault(CONTAINER_ID,
                        R.raw.gtm_default_container);
        pending.setResultCallback(new ResultCallback<ContainerHolder>() {
            @Override
            public void onResult(ContainerHolder containerHolder) {
                setContainerHolder(containerHolder);
                if (!containerHolder.getStatus().isSuccess()) {
                    Log.e(TAG, "failure loading container");
                } else {
                    setContainerHolder(containerHolder);
                }
            }
        }, 2, TimeUnit.SECONDS);
    }

    public static ContainerHolder getContainerHolder(){
        return mContainerHolder;
    }

    public static void setContainerHolder(ContainerHolder ch){
        mContainerHolder = ch;
    }

    /**
     * Once a holder is stored, this getter and every one below read their key from the holder's
     * container instead of the default.
     */
    public static String getGoogleAnalyticsPropertyId(){
        return mContainerHolder == null ? GA_PROPERTY_ID :mContainerHolder.getContainer().getString("GA_PropertyId");
    }

    public static double getGoogleAnalyticsSampleRate(){
        // The value is passed to Tracker.setSampleRate, which takes the percentage of users whose
        // hits are sent.
        return mContainerHolder == null ? 4.0 :mContainerHolder.getContainer().getDouble("GA_SampleRate");
    }

    public static boolean enableAutoCorrection(){
        return mContainerHolder == null ? true :mContainerHolder.getContainer().getBoolean("EnableAutoCorrection");
    }

    public static boolean enableEditAlbumArt(){
        return mContainerHolder == null ? true :mContainerHolder.getContainer().getBoolean("EnableEditAlbumArt");
    }

    public static boolean enableEditInfo(){
        return mContainerHolder == null ? true :mContainerHolder.getContainer().getBoolean("EnableEditInfo");
    }

    public static boolean enableEditLyrics(){
        return mContainerHolder == null ? true :mContainerHolder.getContainer().getBoolean("EnableEditLyrics");
    }

    public static boolean enableListenMusic(){
        return mContainerHolder == null ? true :mContainerHolder.getContainer().getBoolean("EnableListenMusic");
    }

    public static boolean enableLookLyrics(){
        return mContainerHolder == null ? true :mContainerHolder.getContainer().getBoolean("EnableLookLyrics");
    }

    public static boolean enableMusicEmotionTracking(){
        return mContainerHolder == null ? true :mContainerHolder.getContainer().getBoolean("EnableMusicEmotionTracking");
    }

    public static boolean enablePlayList(){
        return mContainerHolder == null ? true :mContainerHolder.getContainer().getBoolean("EnablePlayList");
    }

    public static boolean enablePlayMusic(){
        return mContainerHolder == null ? true :mContainerHolder.getContainer().getBoolean("EnablePlayMusic");
    }

    public static boolean enableSearchFromInternet(){
        return mContainerHolder == null ? true :mContainerHolder.getContainer().getBoolean("EnableSearchFromInternet");
    }

    public static boolean enableSetRingtone(){
        return mContainerHolder == null ? true :mContainerHolder.getContainer().getBoolean("EnableSetRingtone");
    }

    public static boolean enableStartAudioWizard(){
        return mContainerHolder == null ? true :mContainerHolder.getContainer().getBoolean("EnableStartAudioWizard");
    }

    public static boolean enableStartEqualizer(){
        return mContainerHolder == null ? true :mContainerHolder.getContainer().getBoolean("EnableStartEqualizer");
    }

    public static boolean enableFolderManagerTracking() {
        return mContainerHolder == null ? true :mContainerHolder.getContainer().getBoolean("EnableFolderManagerTracking");
    }

    public static boolean enableColorThemeTracking() {
        return mContainerHolder == null ? true :mContainerHolder.getContainer().getBoolean("EnableColorThemeTracking");
    }

    public static boolean enableBannerTracking(){
        return mContainerHolder == null ? true :mContainerHolder.getContainer().getBoolean("EnableBannerTracking");
    }

    /**
     * Needs the device-level check to pass in both branches, so the container flag can switch GA
     * off but cannot switch it on.
     */
    public static boolean enableGA(){
        return mContainerHolder == null ? AsusUtils.enableGA() :mContainerHolder.getContainer().getBoolean("EnableGA") && AsusUtils.enableGA();
    }
}
