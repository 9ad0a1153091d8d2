package com.teltario.music.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.ContactsContract;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;

import com.teltario.id3editer.id3common.LRCUtils;
import com.teltario.music.R;
import com.teltario.music.database.MusicDatabase;
import com.teltario.music.menu.IconMenu;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.rescan.MediaRescanner;
import com.uservoice.uservoicesdk.n;

import java.io.File;

import java.util.Arrays;
import java.util.Locale;

/**
 * App helpers of the screens: sharing and ringtones, consent and notice dialogs, rating, search,
 * settings, menus, media scan, car mode, bar heights, feature and version queries.
 */
public final class MusicUtils {

    /** The track whose contact ringtone is being set; ui.BaseActivity reads it on result 830. */
    public static long sRingtoneTrackId = -1;
    public static String sRingtoneTrackName;

    private static final String AUDIO_WIZARD_PACKAGE = "com.teltario.maxxaudio.audiowizard";
    private static boolean carModeAvailable;
    private static AlertDialog supportDialog;

    // ---- region and network consent ----

    /** Phones sold in China need the user's consent before the app goes online (CTA). */
    public static boolean isChinaRegion() {
        return "CN".equals(Locale.getDefault().getCountry());
    }

    /** Cloud services are offered outside China only. */
    public static boolean isSupportedRegion() {
        return !isChinaRegion();
    }

    public static boolean isCtaAccepted(Context context) {
        return !isChinaRegion() || PreferenceStore.getInstance(context).getBoolPref("cta_permission", false);
    }

    /**
     * True when the network may be used now. Else asks for consent and returns false; OK runs the
     * listener, and with the box ticked the consent is kept.
     */
    public static boolean checkCtaPermission(Activity activity, DialogInterface.OnClickListener listener) {
        if (isCtaAccepted(activity)) {
            return true;
        }
        CheckBox remember = new CheckBox(activity);
        remember.setText(R.string.cta_remember);
        new AlertDialog.Builder(activity).setTitle(R.string.cta_title).setMessage(R.string.cta_message)
                .setView(remember)
                .setPositiveButton(R.string.ok, new CtaConsentClickListener(remember, activity, listener))
                .setNegativeButton(R.string.cancel, null).show();
        return false;
    }

    public static boolean checkPrerequisites(Activity activity, DialogInterface.OnClickListener listener) {
        return checkCtaPermission(activity, listener);
    }

    // ---- share and ringtone ----

    public static void shareTrack(Context context, long trackId, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM,
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, trackId));
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, title));
    }

    /** A library track's file; a track that is only online (cloud, media server) as its link. */
    public static void shareTrack(Context context, TrackSource track) {
        if (track.audioId != -1) {
            shareTrack(context, track.audioId, track.mTitle);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, track.uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, track.mTitle);
        context.startActivity(Intent.createChooser(intent, track.mTitle));
    }

    /** Shows on the now-playing info button whether the current track is a favourite. */
    public static void updateSwitchIcon(Activity activity, ImageButton button, boolean animate) {
        TrackSource track = TrackActions.getCurrentSource();
        boolean favorite = activity != null && track != null
                && MusicDatabase.getInstance(activity).isFavorite(track.trackId);
        button.setImageResource(favorite ? R.drawable.favorite_on : R.drawable.favorite_off);
    }

    /** Offers the track as phone ringtone (per SIM on a dual-SIM phone) or as a contact's. */
    public static void showRingtoneChooser(Activity activity, long trackId, String trackName) {
        String[] options = TrackActions.isDualSim()
                ? new String[] { activity.getString(R.string.ringtone_sim1), activity.getString(R.string.ringtone_sim2),
                        activity.getString(R.string.contact) }
                : new String[] { activity.getString(R.string.action_ringtone), activity.getString(R.string.contact) };
        new AlertDialog.Builder(activity).setTitle(trackName)
                .setItems(options, new ContactsSimClickListener(options, activity, trackId, trackName)).show();
    }

    /** The setting is the system's: without the right to write it, explains where to grant it. */
    public static boolean checkWriteSettings(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(activity)) {
            showNoticeDialog(2, activity);
            return false;
        }
        return true;
    }

    public static boolean hasContactsPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Remembers the track for the contact to be picked once the contacts permission is granted. */
    public static void savePendingContact(Activity activity, long trackId, String trackName) {
        sRingtoneTrackId = trackId;
        sRingtoneTrackName = trackName;
    }

    /** Picks a contact; ui.BaseActivity sets its ringtone on result 830. */
    public static void pickContact(Activity activity, long trackId, String trackName) {
        savePendingContact(activity, trackId, trackName);
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 830);
    }

    public static void pickContactForRingtone(Activity activity, long trackId, String trackName) {
        pickContact(activity, trackId, trackName);
    }

    /** Notice 1: the contacts permission is off (opens the app's settings); 2: writing settings. */
    public static void showNoticeDialog(int action, Activity activity) {
        createNoticeDialog(activity, action).show();
    }

    public static AlertDialog createNoticeDialog(Activity activity, int action) {
        return new AlertDialog.Builder(activity)
                .setMessage(action == 1 ? R.string.notice_contacts_permission : R.string.notice_write_settings)
                .setPositiveButton(R.string.settings, new SettingsClickListener(action, activity))
                .setNegativeButton(R.string.cancel, new NoOpClickListener(action)).create();
    }

    public static void openAppSettings(Activity activity, String packageName) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null)));
    }

    // ---- support, rating ----

    /** Once per app version: whether the version changed since the last call. */
    public static boolean checkVersionChanged(Activity activity) {
        PreferenceStore store = PreferenceStore.getInstance(activity);
        int versionCode = getVersionCode(activity);
        if (store.getIntPref("support_dialog_vcode", 0) == versionCode) {
            return false;
        }
        store.setIntPref("support_dialog_vcode", versionCode);
        return true;
    }

    public static void showSupportDialog(Activity activity) {
        releaseReviewHelper();
        supportDialog = new AlertDialog.Builder(activity).setTitle(R.string.support_title)
                .setMessage(R.string.support_message)
                .setPositiveButton(R.string.support_rate, new ActivityActionClickListener(activity))
                .setNeutralButton(R.string.feedback, new FeedbackClickListener(activity))
                .setNegativeButton(R.string.cancel, null).show();
    }

    /** Menu 2110: asks for a rating. */
    public static void initFeedbackHelper(Activity activity) {
        showSupportDialog(activity);
    }

    public static void releaseReviewHelper() {
        if (supportDialog != null && supportDialog.isShowing()) {
            supportDialog.dismiss();
        }
        supportDialog = null;
    }

    /** Gives the feedback screens the theme's colours. */
    public static void openFeedback(Activity activity) {
        n.setColors(new ThemeColorConfig(ThemeUtils.currentTheme.getDarkColor(), ThemeUtils.currentTheme.getLightColor()));
    }

    public static void openPlayStoreRating(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }

    // ---- search, settings, menus, media scan ----

    public static void openLocalQuery(Activity activity) {
        activity.startActivity(new Intent().setClassName(activity, "com.teltario.music.ui.QueryLocalActivity"));
    }

    public static void openCloudQuery(Activity activity) {
        activity.startActivity(new Intent().setClassName(activity, "com.teltario.music.ui.QueryCloudActivity"));
    }

    public static void startSearch(Activity activity) {
        openLocalQuery(activity);
    }

    /**
     * Tells the system's audio effects that the playback service's audio session is open, so the
     * equalizer settings apply to it; nothing opens on screen. Without the service, does nothing.
     */
    public static void launchEqualizerPanel(Activity activity) {
        try {
            if (TrackActions.sService != null) {
                Intent intent = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
                intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, TrackActions.sService.getAudioSessionId());
                intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, activity.getPackageName());
                activity.sendBroadcast(intent);
            }
        } catch (RemoteException e) {
            Log.e("MusicUtils", "launchEqualizerPanel", e);
        }
    }

    /**
     * The audio wizard when it is installed and chosen in settings; else the system's audio-effect
     * panel on the playback service's audio session.
     */
    public static void openEqualizer(Activity activity) {
        if (isAudioWizardAvailable(activity) && PreferenceStore.getInstance(activity).isEqOptionEnabled()) {
            new AudioWizardClickListener(activity).onClick(null, 0);
            return;
        }
        if (TrackActions.sService == null) {
            return;
        }
        try {
            Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
            intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, TrackActions.sService.getAudioSessionId());
            intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, activity.getPackageName());
            intent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
            activity.startActivityForResult(intent, 13);
            Analytics.trackEvent("EqualizerTracking", "StartEqualizer");
        } catch (RemoteException | ActivityNotFoundException e) {
            Log.e("MusicUtils", "openEqualizer", e);
        }
    }

    public static void addMenuItems(IconMenu menu) {
        menu.add(2000, R.string.settings);
        menu.add(2110, R.string.feedback);
    }

    public static void addDeviceMenuItem(IconMenu menu) {
        menu.add(2100, R.string.rescan_device);
    }

    /** The items that addMenuItems adds, the sleep timer (2001) and feedback (2002); false for any other item. */
    public static boolean onMenuItemSelected(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
        case 2000:
            activity.startActivity(new Intent().setClassName(activity, "com.teltario.music.ui.MusicSettingsActivity"));
            return true;
        case 2001:
            activity.startActivity(new Intent().setClassName(activity, "com.teltario.music.ui.dialogs.SleepTimer"));
            return true;
        case 2002:
        case 2110:
            initFeedbackHelper(activity);
            return true;
        case 2100:
            showMediaScanDialog(activity);
            return true;
        default:
            return false;
        }
    }

    public static boolean handleMenuItem(Activity activity, MenuItem item) {
        return onMenuItemSelected(activity, item);
    }

    /** Asks the system to scan storage for music again, with a progress dialog. */
    public static void showMediaScanDialog(Activity activity) {
        new MediaRescanner(activity).startRescan(activity);
    }

    /** Enter on the list's first row clicks the given view (the header's play button or row). */
    public static View.OnKeyListener createEnterKeyListener(final ListView listView, final View target) {
        return new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                        && event.getAction() == KeyEvent.ACTION_UP && target != null
                        && listView.getSelectedItemPosition() == 0) {
                    return target.performClick();
                }
                return false;
            }
        };
    }

    // ---- tag editor, library, queue ----

    /** The editor for the file's format (FLAC, M4A, else MP3); lyricsOnly opens its lyrics page. */
    public static void openEditor(Activity activity, TrackSource track, boolean lyricsOnly) {
        LRCUtils.setupEditInfoActivity(activity, track, lyricsOnly);
    }

    /** Opens the track's album, or with inFolder its folder, in the library. */
    public static void showInLibrary(Activity activity, TrackSource track, boolean inFolder) {
        Intent intent = new Intent();
        if (inFolder) {
            String folder = new File(track.uri).getParent();
            intent.setClassName(activity, "com.teltario.music.ui.FolderContentActivity");
            intent.putExtra("folder_parent_id", String.valueOf(getFolderId(activity, folder)));
            intent.putExtra("folder_name", new File(folder).getName());
            intent.putExtra("storage_id", -1);
        } else {
            intent.setClassName(activity, "com.teltario.music.ui.AlbumContentActivity");
            intent.putExtra("album_id", String.valueOf(track.albumId));
            intent.putExtra("album_name", track.album);
            intent.putExtra("artist_name", track.artist);
        }
        activity.startActivity(intent);
    }

    /** The media library's row id of a folder, -1 when it has none. */
    private static long getFolderId(Context context, String path) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[] { BaseColumns._ID }, MediaStore.MediaColumns.DATA + "=?", new String[] { path }, null);
        long id = -1;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        }
        return id;
    }

    public static void addToQueue(Activity activity, TrackSource track) {
        TrackActions.addToQueue(activity, track);
    }

    // ---- car mode ----

    /** Car mode is offered when a car home app is there and the phone is not in car mode yet. */
    public static void checkCarMode(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        Intent carHome = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_CAR_DOCK);
        carModeAvailable = uiModeManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_CAR
                && !context.getPackageManager().queryIntentActivities(carHome, 0).isEmpty();
    }

    public static boolean isCarModeAvailable(Context context) {
        return carModeAvailable;
    }

    public static void startCarMode(Activity activity) {
        ((UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE))
                .enableCarMode(UiModeManager.ENABLE_CAR_MODE_GO_CAR_HOME);
        carModeAvailable = false;
    }

    // ---- bars ----

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    public static int getActionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    private static int getSystemDimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** The action bar's height follows the orientation, so it is set again on each change. */
    public static boolean needsActionBarResize() {
        return true;
    }

    // ---- features and versions ----

    /** The tag editor; the Tag Manager container can switch it off. */
    public static boolean isFeatureEnabled() {
        return GoogleAnalyticsConfig.isEditInfoEnabled();
    }

    public static boolean isLocalMusicEnabled() {
        return true;
    }

    public static boolean isFolderBrowseEnabled() {
        return true;
    }

    public static boolean isCloudEnabled() {
        return isSupportedRegion();
    }

    public static boolean isPlaylistSectionEnabled(Context context) {
        return true;
    }

    public static boolean isPlayToAvailable(Context context) {
        return isInstalled(context, "com.teltario.playto");
    }

    /** Play-from needs the system's UPnP control point library. */
    public static boolean isDlnaInstalled(Context context) {
        String[] libraries = context.getPackageManager().getSystemSharedLibraryNames();
        return libraries != null && Arrays.asList(libraries).contains("jUPnPCP");
    }

    /** True in a second copy of the app run for another user of the phone (dual app). */
    public static boolean isDualAppMode(Context context) {
        return context.getApplicationInfo().uid / 100000 != 0;
    }

    public static boolean isAudioWizardAvailable(Context context) {
        return isInstalled(context, AUDIO_WIZARD_PACKAGE);
    }

    public static String getAudioWizardLabel(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(AUDIO_WIZARD_PACKAGE, 0);
            return pm.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean hasAsusUi() {
        return !TextUtils.isEmpty(SystemProperties.get("ro.asus.ui"));
    }

    public static boolean isBelowLollipop() {
        return Build.VERSION.SDK_INT < 21;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /** The system image's build; a change means the phone was updated. */
    public static String getBuildNumber() {
        return Build.DISPLAY;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
