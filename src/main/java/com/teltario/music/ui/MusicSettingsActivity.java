/*
 * Settings screen built from a preference XML and pruned at startup. onCreate applies the theme
 * and points preferences at a private file named after the package. It then drops the equalizer,
 * DLNA and gapless categories as conditions dictate, plus every other top-level group in
 * cloud-only mode, and wires click listeners. onResume registers the encourage-us receiver, opens
 * a requested theme dialog once and rebuilds the cloud category; onPause unregisters the receiver
 * and closes a showing login dialog. Below Lollipop, content views go under a colored spacer, and
 * small listener classes write fields such as colorThemeDialog and pendingSync.
 */
package com.teltario.music.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.teltario.commonui.colorful.ColorfulLinearLayout;
import com.teltario.music.R;
import com.teltario.music.cloud.CloudCallback;
import com.teltario.music.cloud.CloudHelper;
import com.teltario.music.cloud.CloudUtils;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.util.ColorThemeBanner;
import com.teltario.music.util.ContextWrapperHolder;
import com.teltario.music.util.MusicUtils;
import com.teltario.music.util.PreferenceStore;
import com.teltario.music.util.TrackActions;

import java.util.ArrayList;
import java.util.HashMap;

public class MusicSettingsActivity extends PreferenceActivity {

    ContextWrapperHolder helper;

    private ColorfulLinearLayout container = null;
    private TextView headerView = null;

    /**
     * Read and cleared by SettingsServiceConnection, which opens the equalizer once the service
     * connects while it is set.
     */
    boolean pendingSync = false;

    ServiceConnection serviceConnection = new SettingsServiceConnection(this);

    /**
     * Requires ensureContainer to have run. Clears the container first so repeated setContentView
     * calls do not stack views, and builds the header only once. With a status bar of 24 and an
     * action bar of 56, the header is 80 tall, in the units those helpers return.
     */
    private ViewGroup wrapWithHeader(View view) {
        container.removeAllViews();
        if (headerView == null) {
            headerView = new TextView(this);
            int position = MusicUtils.getStatusBarHeight(this);
            int action = MusicUtils.getActionBarHeight(this);
            headerView.setHeight(position + action);
            headerView.setBackgroundColor(ThemeUtils.getPrimaryColor());
        }

        container.addView(headerView);
        container.addView(view);
        return container;
    }

    // Lists the cloud services that can still be signed in to
    static void showCloudTypeDialog(MusicSettingsActivity activity) {
        ListView listView = new ListView(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(listView);
        builder.setNegativeButton(R.string.cancel, new EmptyDialogListener(activity));
        AlertDialog dialog = builder.create();
        dialog.setTitle(R.string.add_cloud_service);
        dialog.show();

        // Each entry is a one-key map whose cloud_type label SimpleAdapter binds to text1. The
        // dialog is already showing and fills in once the adapter is set below.
        ArrayList<HashMap<String, String>> cloudTypes = new ArrayList<HashMap<String, String>>();
        if (CloudUtils.isCloudAvailable(activity, "oauth2: https://www.googleapis.com/auth/drive")) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("cloud_type", activity.getResources().getString(R.string.ysync_cloud_type_google));
            cloudTypes.add(item);
        }
        // The first option depends on availability alone, while this and the following services
        // also require that no account of their type exists yet. If none qualify, the list is
        // empty and only Cancel remains.
        if (CloudUtils.getAccountNames(activity, "com.teltario.account.baidupcs").size() == 0
                && CloudUtils.isCloudAvailable(activity, "com.teltario.service.authentication.bd")) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("cloud_type", activity.getResources().getString(R.string.ysync_cloud_type_baidu));
            cloudTypes.add(item);
        }
        if (CloudUtils.getAccountNames(activity, "com.teltario.account.asusservice").size() == 0
                && CloudUtils.isCloudAvailable(activity, "com.teltario.asusservice.aws")) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("cloud_type", activity.getResources().getString(R.string.ysync_cloud_type_ysync));
            cloudTypes.add(item);
        }
        if (CloudUtils.getAccountNames(activity, "com.dropbox.android.account").size() == 0
                && CloudUtils.isCloudAvailable(activity, "com.teltario.service.authentication.dbx")) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("cloud_type", activity.getResources().getString(R.string.ysync_cloud_type_dropbox));
            cloudTypes.add(item);
        }
        if (CloudUtils.getAccountNames(activity, "com.teltario.account.skydriver").size() == 0
                && CloudUtils.isCloudAvailable(activity, "com.teltario.service.authentication.sd")) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("cloud_type", activity.getResources().getString(R.string.ysync_cloud_type_microsoft));
            cloudTypes.add(item);
        }

        listView.setAdapter(new SimpleAdapter(activity, cloudTypes, android.R.layout.simple_list_item_1,
                new String[] { "cloud_type" }, new int[] { android.R.id.text1 }));
        // The listener gets the same list and dialog, so it can map a tapped position back to its
        // label and dismiss the dialog.
        listView.setOnItemClickListener(new CloudTypeClickListener(activity, cloudTypes, dialog));
    }

    // With the contacts permission granted, adding a cloud account starts with the choice of cloud
    void startSyncContact() {
        showCloudTypeDialog(this);
    }

    /**
     * Builds the wrapper layout once, filling the parent vertically; later calls keep the same
     * instance.
     */
    private void ensureContainer() {
        if (container == null) {
            container = new ColorfulLinearLayout(this);
            container.setOrientation(ColorfulLinearLayout.VERTICAL);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            container.setLayoutParams(params);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void setContentView(View view) {
        // On older versions the view goes under the header spacer instead of straight into the
        // window.
        if (MusicUtils.isBelowLollipop()) {
            ensureContainer();
            super.setContentView(wrapWithHeader(view));
        } else {
            super.setContentView(view);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        if (MusicUtils.isBelowLollipop()) {
            ensureContainer();
            super.setContentView(wrapWithHeader(view), layoutParams);
        } else {
            super.setContentView(view, layoutParams);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        if (MusicUtils.isBelowLollipop()) {
            ensureContainer();
            // Inflated against the container for its layout params but not attached, since
            // wrapWithHeader adds it after the header.
            View view = getLayoutInflater().inflate(layoutResID, container, false);
            super.setContentView(wrapWithHeader(view));
        } else {
            super.setContentView(layoutResID);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Bar heights can change with the new configuration, so the spacer is resized; it exists
        // only after a wrapped content view was set.
        if (MusicUtils.isBelowLollipop() && headerView != null) {
            int statusBarHeight = MusicUtils.getStatusBarHeight(this);
            int actionBarHeight = MusicUtils.getActionBarHeight(this);
            headerView.setHeight(statusBarHeight + actionBarHeight);
        }

        // A showing theme dialog is closed and rebuilt so it is laid out for the new
        // configuration.
        if (colorThemeDialog != null && colorThemeDialog.isShowing()) {
            colorThemeDialog.dismiss();
            colorThemeDialog = ThemeUtils.createThemeDialog(this);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the theme is in place before the window and the
        // preference list are built.
        ThemeUtils.applyActivityTheme(this);
        super.onCreate(savedInstanceState);

        PreferenceManager pm = getPreferenceManager();
        // Set before addPreferencesFromResource so the loaded preferences read and write this
        // private file.
        pm.setSharedPreferencesName(getPackageName());
        pm.setSharedPreferencesMode(Context.MODE_PRIVATE);

        String str = getString(R.string.settings_preferences);

        getActionBar().setTitle(ThemeUtils.currentTheme.styleText(this, str));
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        getListView().setItemsCanFocus(true);

        addPreferencesFromResource(R.xml.preference);

        Preference mEqPrefAudioWizard = this.findPreference("eq_settings");
        Preference mEqPrefEqOption = this.findPreference("eq_option");

        if (PreferenceStore.getInstance(this).isEqOptionEnabled()) {
            mEqPrefEqOption.setSummary(MusicUtils.getAudioWizardLabel(this));
        } else {
            mEqPrefEqOption.setSummary(R.string.pref_eq_option_audio_optimizer_summary);
        }

        if (MusicUtils.isAudioWizardAvailable(this)) {
            MusicUtils.launchEqualizerPanel(this);
        }

        PreferenceCategory cg = (PreferenceCategory) this.findPreference("eq_settings_pg");
        // The eq_option entry is always removed from its category, after its summary was set
        // above.
        cg.removePreference(mEqPrefEqOption);

        // Without the audio wizard the whole equalizer category leaves the screen; with it,
        // eq_settings gets a click listener.
        if (!MusicUtils.isAudioWizardAvailable(this)) {
            MusicUtils.launchEqualizerPanel(this);
            PreferenceScreen ps = getPreferenceScreen();
            PreferenceCategory epg = (PreferenceCategory) this.findPreference("eq_settings_pg");
            epg.removePreference(mEqPrefAudioWizard);
            ps.removePreference(epg);
        } else {
            mEqPrefAudioWizard.setOnPreferenceClickListener(new CloudAccountPreferenceListener(this));
        }

        if (MusicUtils.isDlnaInstalled(this)) {
            SwitchPreference mPlayFromPref = (SwitchPreference) findPreference("play_from_enabled");
            mPlayFromPref.setLayoutResource(R.layout.switch_widget_layout);
            mPlayFromPref.setOnPreferenceChangeListener(new DmcPreferenceChangeListener(this));
        } else {
            PreferenceScreen ps = getPreferenceScreen();
            PreferenceCategory dpg = (PreferenceCategory) this.findPreference("category_dlna");
            ps.removePreference(dpg);
        }

        PreferenceScreen ps = getPreferenceScreen();
        PreferenceCategory dpg = (PreferenceCategory) this.findPreference("category_gapless");
        // The gapless category is removed on every start.
        ps.removePreference(dpg);

        Intent intent = getIntent();
        boolean isCloudOnly = intent.getBooleanExtra("isCloudOnly", false);
        if (isCloudOnly == true) {
            // Keys are gathered first and removed afterwards, because removing by index inside the
            // loop would shift later groups down and skip them. Only top-level groups other than
            // the cloud category are removed, and plain preferences stay.
            ArrayList<String> keyLst = new ArrayList<String>();
            PreferenceScreen pScreen = getPreferenceScreen();
            for (int i = 0; i < pScreen.getPreferenceCount(); i++) {
                Preference pref = (Preference) pScreen.getPreference(i);
                if (pref instanceof PreferenceGroup) {
                    if (pref.getKey().equals("category_sync_cloud") != true) {
                        keyLst.add(((PreferenceGroup) pref).getKey());
                    }
                }
            }

            for (String keyname : keyLst) {
                PreferenceCategory cPG = (PreferenceCategory) findPreference(keyname);
                ps.removePreference(cPG);
            }
        } else {
            // Outside cloud-only mode, the current version code is stored under
            // feature_settings_pressed_vcode.
            PreferenceStore.getInstance(this).setIntPref("feature_settings_pressed_vcode", MusicUtils.getVersionCode(this));
        }

        // Read here and acted on in onResume, which also clears it.
        launchColorTheme = getIntent().getBooleanExtra("launch_color_theme", false);

        PreferenceCategory personalCategory = (PreferenceCategory) findPreference("category_personalisation");

        if (personalCategory != null) {
            Preference colorTheme = findPreference("color_theme");
            if (colorTheme != null) {
                boolean outdated = ColorThemeBanner.isColorThemeVersionOutdated(this);
                if (outdated) {
                    String colorThemeTitle = colorTheme.getTitle().toString();
                    // Three spaces are appended and the image span covers only the last one,
                    // drawing the update badge in its place. For a title "Theme", the text becomes
                    // 8 characters long and the span covers index 7 to 8.
                    colorThemeTitle += "   ";

                    ImageSpan foo = new ImageSpan(this, R.drawable.pref_update_available, ImageSpan.ALIGN_BASELINE);
                    SpannableString span = new SpannableString(colorThemeTitle);
                    int end = colorThemeTitle.length() - 1;
                    span.setSpan(foo, end, end + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    colorTheme.setTitle(span);
                }

                colorTheme.setOnPreferenceClickListener(new ColorThemeClickListener(this, colorTheme));
                colorTheme.setWidgetLayoutResource(R.layout.color_theme_custom_colors);
            }
        }

        PreferenceCategory aboutCategory = (PreferenceCategory) findPreference("category_about");
        if (aboutCategory != null) {
            Preference versionPref = findPreference("version");
            String version = MusicUtils.getVersionName(getApplicationContext());

            // The summary is set only when a non-empty version name exists and the preference is
            // present.
            if (!TextUtils.isEmpty(version) && versionPref != null) {
                versionPref.setSummary(version);
            }

            Preference packageNotify = findPreference("open_source_license");
            if (packageNotify != null) {
                packageNotify.setOnPreferenceClickListener(new OpenSourceLicenseClickListener(this));
            }

            Preference encourage_us = findPreference("encourage_us");
            if (encourage_us != null) {
                MusicUtils.isChinaRegion();
                // When present, this entry is always removed.
                aboutCategory.removePreference(encourage_us);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the service binding held through helper.
        TrackActions.unbindFromService(helper);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The action bar's up button closes this screen.
        case android.R.id.home:
            finish();
            return true;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so the receiver is active only between onResume
        // and onPause.
        unregisterReceiver(encourageReceiver);

        if (loginDialog != null) {
            if (loginDialog.isShowing())
                loginDialog.dismiss();
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is handled here. Sign-in starts only when exactly one result came back
        // granted, a denial does nothing, and super is not called for this code.
        if (requestCode == 1) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startSyncContact();
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        IntentFilter encourageMsg = new IntentFilter("com.teltario.music.encourageus.message");
        // Registered on every resume and unregistered in onPause.
        registerReceiver(encourageReceiver, encourageMsg);

        if (launchColorTheme) {
            // change title state before showing color theme dialog
            Preference colorTheme = findPreference("color_theme");
            if (colorTheme != null) {
                colorTheme.setTitle(R.string.pref_feature_new_applied_title);
            }

            colorThemeDialog = ThemeUtils.createThemeDialog(this);

            // Clearing both the flag and the intent extra keeps the dialog from opening again on a
            // later resume.
            launchColorTheme = false;
            getIntent().removeExtra("launch_color_theme");
        }

        PreferenceGroup cloudPg = (PreferenceGroup) findPreference("category_sync_cloud");
        // When no cloud category is present, the cloud list is not rebuilt.
        if (cloudPg == null) {
            super.onResume();
            return;
        }

        // The cloud entries are rebuilt on every resume, so emptying the group first keeps them
        // from piling up and lets account changes show.
        cloudPg.removeAll();

        // Outside supported regions, the cloud category and both Wi-Fi-only entries leave the
        // screen.
        if (MusicUtils.isSupportedRegion() != true) {
            PreferenceScreen ps = getPreferenceScreen();
            Preference sWs = findPreference("stream_wifi_only_pg");
            Preference dWs = findPreference("download_wifi_only_pg");
            ps.removePreference(cloudPg);
            ps.removePreference(sWs);
            ps.removePreference(dWs);
        }

        // CloudHelper fills the group and is given groupClickListener for its entries.
        CloudHelper.addCloudPreferences(this, cloudPg, groupClickListener);

        super.onResume();
    }

    private Preference.OnPreferenceClickListener groupClickListener = new ContactsPreferenceListener(this);

    CloudCallback listener = new CloudLoginCallback(this);
    /**
     * Dismissed in onPause if it is showing.
     */
    AlertDialog loginDialog;
    private BroadcastReceiver encourageReceiver = new NetworkStateReceiver(this);

    private boolean launchColorTheme = false;
    /**
     * Set by ColorThemeClickListener and onResume; onConfigurationChanged rebuilds it while it
     * shows.
     */
    Dialog colorThemeDialog = null;

    private long timestamp = 0l;
    private int counter = 0;

}
