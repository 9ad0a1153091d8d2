/*
 * Loads a Tag Manager container asynchronously and answers analytics settings and feature-flag
 * queries from it. init starts the load, and ContainerLoadCallback stores the result in the static
 * holder. Until then, or whenever a lookup throws, the getters fall back to built-in values.
 * Analytics enablement also always requires MusicUtils.isCtaAccepted.
 */
package com.teltario.music.util;

import android.content.Context;

import com.teltario.music.R;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;

import java.util.concurrent.TimeUnit;

public final class GoogleAnalyticsConfig {

    /**
     * Null until ContainerLoadCallback stores a result, which it does even when the load failed.
     */
    private static ContainerHolder containerHolder = null;

    /**
     * Any exception while getting TagManager or starting the load is swallowed; the holder then
     * stays null and every getter uses its fallback.
     */
    public static void init(Context context) {
        try {

            TagManager tagManager = TagManager.getInstance(context);

            // A saved or fetched container is preferred over the bundled raw resource, and the
            // callback waits up to 2 seconds for it.
            tagManager.loadContainerPreferNonDefault("GTM-XXXXXX", R.raw.test).setResultCallback(
                    new ContainerLoadCallback(), 2, TimeUnit.SECONDS);
        } catch (Exception e) {
        }
    }

    public static void setContainerHolder(ContainerHolder containerHolder_) {
        containerHolder = containerHolder_;
    }

    public static ContainerHolder getContainerHolder() {
        return containerHolder;
    }

    /**
     * Consent is required on every path. With a container, both consent and EnableGA must be true;
     * without one, or after an exception, consent alone decides.
     */
    public static boolean isAnalyticsEnabled(Context context) {
        try {
            if (containerHolder != null && containerHolder.getContainer() != null) {
                // If consent is false, the && skips the container lookup.
                boolean value = MusicUtils.isCtaAccepted(context) && containerHolder.getContainer().getBoolean("EnableGA");
                return value;
            } else {
                return MusicUtils.isCtaAccepted(context);
            }
        } catch (Exception e) {
            return MusicUtils.isCtaAccepted(context);
        }
    }

    public static String getPropertyId() {
        try {
            // Without a container, or when the lookup throws, the placeholder property ID is
            // returned.
            String value = containerHolder != null && containerHolder.getContainer() != null ? containerHolder.getContainer()
                    .getString("GA_PropertyId") : "UA-00000000-0";
            return value;
        } catch (Exception e) {
            return "UA-00000000-0";
        }
    }

    public static double getSampleRate() {
        try {
            // The fallback sample rate is 4 when there is no container or the lookup throws.
            double value = containerHolder != null && containerHolder.getContainer() != null ? containerHolder.getContainer().getDouble(
                    "GA_SampleRate") : 4;
            return value;
        } catch (Exception e) {
            return 4;
        }
    }

    public static boolean isAutoCorrectionEnabled() {
        try {
            // This and every flag getter below read one boolean key from the container. They
            // return true when the holder or its container is null or the read throws, so features
            // stay on before the container arrives.
            boolean value = containerHolder != null && containerHolder.getContainer() != null ? containerHolder.getContainer()
                    .getBoolean("EnableAutoCorrection") : true;
            return value;
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean isEditAlbumArtEnabled() {
        try {
            // The edit flags are separate keys; turning off one leaves the others at their own
            // values.
            boolean value = containerHolder != null && containerHolder.getContainer() != null ? containerHolder.getContainer()
                    .getBoolean("EnableEditAlbumArt") : true;
            return value;
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean isEditInfoEnabled() {
        try {
            boolean value = containerHolder != null && containerHolder.getContainer() != null ? containerHolder.getContainer()
                    .getBoolean("EnableEditInfo") : true;
            return value;
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean isEditLyricsEnabled() {
        try {
            boolean value = containerHolder != null && containerHolder.getContainer() != null ? containerHolder.getContainer()
                    .getBoolean("EnableEditLyrics") : true;
            return value;
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean isListenMusicEnabled() {
        try {
            // getContainer() is called twice on each check, once for the null test and once for
            // the read.
            boolean value = containerHolder != null && containerHolder.getContainer() != null ? containerHolder.getContainer()
                    .getBoolean("EnableListenMusic") : true;
            return value;
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean isLookLyricsEnabled() {
        try {
            boolean value = containerHolder != null && containerHolder.getContainer() != null ? containerHolder.getContainer()
                    .getBoolean("EnableLookLyrics") : true;
            return value;
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean isPlayMusicEnabled() {
        try {
            boolean value = containerHolder != null && containerHolder.getContainer() != null ? containerHolder.getContainer()
                    .getBoolean("EnablePlayMusic") : true;
            return value;
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean isPlayListEnabled() {
        try {
            boolean value = containerHolder != null && containerHolder.getContainer() != null ? containerHolder.getContainer()
                    .getBoolean("EnablePlayList") : true;
            return value;
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean isSearchFromInternetEnabled() {
        try {
            boolean value = containerHolder != null && containerHolder.getContainer() != null ? containerHolder.getContainer()
                    .getBoolean("EnableSearchFromInternet") : true;
            return value;
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean isSetRingtoneEnabled() {
        try {
            boolean value = containerHolder != null && containerHolder.getContainer() != null ? containerHolder.getContainer()
                    .getBoolean("EnableSetRingtone") : true;
            return value;
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean isStartEqualizerEnabled() {
        try {
            boolean value = containerHolder != null && containerHolder.getContainer() != null ? containerHolder.getContainer()
                    .getBoolean("EnableStartEqualizer") : true;
            return value;
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean isStartAudioWizardEnabled() {
        try {
            boolean value = containerHolder != null && containerHolder.getContainer() != null ? containerHolder.getContainer()
                    .getBoolean("EnableStartAudioWizard") : true;
            return value;
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean isMusicEmotionTrackingEnabled() {
        try {
            // The tracking flags below follow the same default of true, so tracking is on unless
            // the container turns it off.
            boolean value = containerHolder != null && containerHolder.getContainer() != null ? containerHolder.getContainer()
                    .getBoolean("EnableMusicEmotionTracking") : true;
            return value;
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean isFolderManagerTrackingEnabled() {
        try {
            boolean value = containerHolder != null && containerHolder.getContainer() != null ? containerHolder.getContainer()
                    .getBoolean("EnableFolderManagerTracking") : true;
            return value;
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean isColorThemeTrackingEnabled() {
        try {
            boolean value = containerHolder != null && containerHolder.getContainer() != null ? containerHolder.getContainer()
                    .getBoolean("EnableColorThemeTracking") : true;
            return value;
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean isBannerTrackingEnabled() {
        try {
            boolean value = containerHolder != null && containerHolder.getContainer() != null ? containerHolder.getContainer()
                    .getBoolean("EnableBannerTracking") : true;
            return value;
        } catch (Exception e) {
            return true;
        }
    }
}
