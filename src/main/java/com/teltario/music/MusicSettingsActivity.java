/*
 * Builds the music settings screen from an XML preference resource, then prunes sections by what
 * the device offers: an audio-effect panel, the stored "has_jUPnPCP_lib" flag, and a cloud-only
 * launch. On every resume it rebuilds the "category_sync_cloud" group with one checkbox per
 * logged-in account of each supported cloud. It also adds an "add cloud" entry when some supported
 * cloud still needs a login. That entry checks connectivity, then lists unlinked clouds; picking
 * one stores a sync preference and binds to an account service through CfsUtils, whose
 * ClientHandler sends a login command once linked and handles the login result. The setContentView
 * overrides wrap every content view beneath a colored bar as tall as the status bar plus the
 * action bar.
 */
package com.teltario.music;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.audiofx.AudioEffect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.teltario.music.cfs.CfsUtils;
import com.teltario.service.cloudstorage.dataprovider.model.ResponseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the playback-service token and the account type and token type of a pending cloud login.
 * ClientHandler reads that pending login after the service links and clears it when the login
 * result arrives.
 */
public class MusicSettingsActivity extends PreferenceActivity implements MusicUtils.Defs {

    /**
     * Broadcast when the "play_from_enabled" switch is turned on or off; the switch exists only
     * when the DLNA category is kept.
     */
    public static final String ACTION_DMC_ON = "com.teltario.music.ACTION_DMC_ON";
    public static final String ACTION_DMC_OFF = "com.teltario.music.ACTION_DMC_OFF";
    /**
     * Read from the "isCloudOnly" intent extra in onCreate, defaulting to false there; when true,
     * CloudPreferenceOnly strips every root group except the cloud sync category.
     */
    boolean isCloudOnly = true;

    /**
     * Set only when the equalizer entry is tapped while no playback service is bound; onDestroy
     * passes it to unbindFromService and may pass null.
     */
    MusicUtils.ServiceToken mToken;

    /**
     * Account type and auth token type of the cloud picked in the add dialog, kept from binding
     * until the service-linked message, then nulled on the login result.
     */
    private String AccountTypeToLoging;
    private String AuthTokenTypeToLoging;

    private static final String TAG = "MusicSettingsActivity";

    /**
     * Built lazily and reused by every setContentView override; relayoutContent clears its
     * children before each use.
     */
    private ColorfulLinearLayout mLinearLayout = null;
    /**
     * Colored spacer placed above the content, created once with a height of status bar plus
     * action bar.
     */
    private TextView mTextViewColorful = null;


    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The storage name and mode must be set before addPreferencesFromResource, so the inflated
        // preferences read and write this private file named after the package rather than the
        // default one.
        PreferenceManager prefMgr = getPreferenceManager();
        prefMgr.setSharedPreferencesName(getPackageName());
        prefMgr.setSharedPreferencesMode(Context.MODE_PRIVATE);

        // Read before any pruning, because the cloud-only step at the end of onCreate depends on
        // it.
        isCloudOnly = this.getIntent().getBooleanExtra("isCloudOnly",false);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setTitle(R.string.music_setting);

        getListView().setItemsCanFocus(true);
        // Inflating the XML must come before the findPreference lookups below, which would
        // otherwise find nothing.
        addPreferencesFromResource(R.xml.settings);
        Preference eqPreference = findPreference("eq_settings");
        Intent i = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        // The equalizer entry stays only if at least one activity answers the audio-effect control
        // panel intent; otherwise the entry and its category are removed.
        List<ResolveInfo> resolveInfo = getPackageManager().queryIntentActivities(i, 32);
        if(resolveInfo.size() > 0) {
            eqPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // If sService is still null right after binding, the click does nothing;
                        // the token is kept so onDestroy can unbind.
                        if (MusicUtils.sService == null) {
                            mToken = MusicUtils.bindToService(MusicSettingsActivity.this);
                        }
                        if (MusicUtils.sService == null) {
                            return false;
                        }
                        try {
                            Intent i = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                            // The panel receives the playback service's audio session id, so its
                            // effects apply to that session.
                            i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, MusicUtils.sService.getAudioSessionId());
                            startActivityForResult(i, 13);
                            
                        } catch(RemoteException e){
                            e.printStackTrace();
                        }
                        // Returning false leaves the click unconsumed by this listener, so default
                        // preference click handling can still run.
                        return false;
                    }
                
            });
        } else {
            PreferenceScreen screen = getPreferenceScreen();
            PreferenceCategory eq = (PreferenceCategory) findPreference("eq_settings_pg");
            // The entry is removed from its category before the category itself is removed from
            // the screen.
            eq.removePreference(eqPreference);
            screen.removePreference(eq);
        }

        // The DLNA switch is kept only when the stored "has_jUPnPCP_lib" flag is true; otherwise
        // the whole "category_dlna" category is dropped.
        if(MusicUtils.getBooleanPref(this,"has_jUPnPCP_lib", false)){
            SwitchPreference sp = (SwitchPreference)findPreference("play_from_enabled");
            sp.setLayoutResource(R.layout.preference);
            sp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Returning true lets the switch save the new value; each change also
                    // broadcasts ACTION_DMC_ON or ACTION_DMC_OFF.
                    boolean enabled = ((Boolean) newValue).booleanValue();
                    if(enabled){
                        MusicSettingsActivity.this.sendBroadcast(new Intent(ACTION_DMC_ON));
                    }else{
                        MusicSettingsActivity.this.sendBroadcast(new Intent(ACTION_DMC_OFF));
                    }
                    return true;
                }
            });
        } else {
            PreferenceScreen screen = getPreferenceScreen();
            PreferenceCategory pc = (PreferenceCategory) findPreference("category_dlna");
            screen.removePreference(pc);
        }

        // Runs after the equalizer and DLNA pruning, so it only has to remove the groups those
        // steps left.
        if (isCloudOnly){
            CloudPreferenceOnly();
        }
    }

    /**
     * Must run before relayoutContent, which dereferences mLinearLayout without a check.
     */
    private void createColorfulLayoutIfNeeded() {
        if (mLinearLayout == null) {
            mLinearLayout = new ColorfulLinearLayout(this);
            mLinearLayout.setOrientation(LinearLayout.VERTICAL);
            mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Clears the wrapper and re-adds the spacer, then the given view, so repeated calls keep
     * exactly two children. Example: a 24 px status bar plus a 56 px action bar gives an 80 px
     * spacer.
     */
    private ViewGroup relayoutContent(View view) {
        mLinearLayout.removeAllViews();
        if (mTextViewColorful == null) {
            mTextViewColorful = new TextView(this);
            int mActionBarHeight = 0;
            int mStatusBarHeight = getStatusBarHeight();
            int mProactionBarHeight = getActionBarHeight();
            mActionBarHeight = mStatusBarHeight + mProactionBarHeight;
            mTextViewColorful.setHeight(mActionBarHeight);
            mTextViewColorful
                    .setBackgroundColor(getResources().getColor(R.color.asus_music_theme));
        }
        mLinearLayout.addView(mTextViewColorful);
        mLinearLayout.addView(view);
        return mLinearLayout;
    }

    @Override
    public void setContentView(int layoutResID) {
        createColorfulLayoutIfNeeded();
        // Inflating against mLinearLayout with attachToRoot false resolves the root's layout
        // params as LinearLayout params without adding the view twice.
        View view = getLayoutInflater().inflate(layoutResID, mLinearLayout, false);
        super.setContentView(relayoutContent(view));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        createColorfulLayoutIfNeeded();
        // The caller's params are applied to the wrapper, not to the wrapped view.
        super.setContentView(relayoutContent(view), params);
    }

    @Override
    public void setContentView(View view) {
        createColorfulLayoutIfNeeded();
        super.setContentView(relayoutContent(view));
    }

    /**
     * Remove every preference group except the cloud sync category
     */

    private void CloudPreferenceOnly(){
        // Keys are collected first and removed afterwards, because removing inside the index loop
        // would shift later preferences down and skip some.
        List<String> list = new ArrayList<String>();
        PreferenceScreen root = this.getPreferenceScreen();
        for ( int i = 0 ; i < root.getPreferenceCount();i++){
            Preference p = root.getPreference(i);
            // Only groups are removed; plain preferences at root level stay. p.getKey() is
            // dereferenced here, so each root group needs a key.
            if ( (p instanceof PreferenceGroup) && !(p.getKey().equals("category_sync_cloud")) ){
                list.add(p.getKey());
            }
        }
        for(String s: list){
            root.removePreference((PreferenceCategory)findPreference(s));
        }
    }


    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so these animations replace the default closing transition.
        overridePendingTransition(R.anim.activity_default_open_exit, R.anim.activity_default_close_exit);
    }

    /**
     * Cloud setting activated item list is changed by the authentication result,
     * so the cloud preferences are refilled here on every resume
     */

    @Override
    protected void onResume() {
        // The category is absent when it was removed earlier, by cloud pruning or the no-cloud
        // branch below; then nothing is rebuilt.
        PreferenceGroup pg = (PreferenceGroup) findPreference("category_sync_cloud");
        if ( pg == null){
            super.onResume();
            return;
        }
        // Clearing first stops the checkboxes and the add entry from duplicating across resumes.
        pg.removeAll();
        boolean isCloudSuooprted,isloged;
        // Without cloud support, the cloud group and both Wi-Fi-only entries leave the screen. pg
        // is still filled below but is not shown, and later resumes return early at the null
        // check.
        if ( !MusicMainActivity.mIsSupportCloudService){
            Preference streamingWifi;
            Preference downloadWifi;
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            streamingWifi = (Preference)findPreference("stream_wifi_only_pg");
            downloadWifi = (Preference)findPreference("download_wifi_only_pg");
            preferenceScreen.removePreference(pg);
            preferenceScreen.removePreference(streamingWifi);
            preferenceScreen.removePreference(downloadWifi);
        }
	
        // showAccountNotify stays true only if no account checkbox is added. isloged starts true
        // and is cleared by any supported cloud lacking a login, by Google Drive support, or by an
        // empty or missing cloud list.
        boolean showAccountNotify = true;
        isloged = true;  //user had logined all available cloud
    	//if the cloud is supported and loged in
    	//we install a checkbox preference to the activity
    	isCloudSuooprted = CfsUtils.getSupportedCloud ( this , "com.teltario.service.authentication.bd");
    	// Each cloud follows one pattern. If its auth type is supported and it has a logged-in
    	// account, a checkbox keyed by its sync preference shows the first account name. If it is
    	// supported but not logged in, isloged is cleared so the add entry appears.
    	List<String> accountlist = CfsUtils.getLogedInAccount(this, "com.teltario.account.baidupcs");
    	//there is only one baidu cloud we support so now we get the first  is ok 
    	if ( (accountlist.size() >0) && isCloudSuooprted){
            CheckBoxPreference cbp = new CheckBoxPreference(this);
            cbp.setKey("syncBaidu");
            // A key with no stored value shows as unchecked.
            cbp.setDefaultValue(false);
		    cbp.setTitle(R.string.baidu);
            cbp.setSummary(accountlist.get(0));
            cbp.setIcon(R.drawable.asus_drawer_settings_baidu);
    		pg.addPreference(cbp);
            showAccountNotify = false;
    	}else {
            if ( isCloudSuooprted){
                isloged = false;
            }
        }

    	isCloudSuooprted = CfsUtils.getSupportedCloud ( this, "com.teltario.asusservice.aws" );
    	accountlist = CfsUtils.getLogedInAccount(this, "com.teltario.account.asusservice");
    	//there is only one amazon cloud we support so now we get the first  is ok 
    	if ( (accountlist.size() >0) && isCloudSuooprted){
            CheckBoxPreference cbp = new CheckBoxPreference(this);
            cbp.setKey("syncAWS");
            cbp.setDefaultValue(false);
		    cbp.setTitle(R.string.aws);
            cbp.setSummary(accountlist.get(0));
            cbp.setIcon(R.drawable.asus_drawer_settings_asusstorage);
    		pg.addPreference(cbp);
            showAccountNotify = false;

    	}else if ( isCloudSuooprted) {
            isloged = false;
        }

    	isCloudSuooprted = CfsUtils.getSupportedCloud ( this, "com.teltario.service.authentication.dbx" );
    	accountlist = CfsUtils.getLogedInAccount(this,"com.dropbox.android.account");
    	//there is only one dropbox cloud we support so now we get the first  is ok 
    	if ( (accountlist.size() >0) && isCloudSuooprted){
            CheckBoxPreference cbp = new CheckBoxPreference(this);
            cbp.setKey("syncDropbox");
            cbp.setDefaultValue(false);
		    cbp.setTitle(R.string.drop_box);
            cbp.setSummary(accountlist.get(0));
            cbp.setIcon(R.drawable.asus_drawer_settings_dropbox);
    		pg.addPreference(cbp);
            showAccountNotify = false;

    	}else if ( isCloudSuooprted) {
            isloged = false;
        }

    	isCloudSuooprted = CfsUtils.getSupportedCloud ( this , "com.teltario.service.authentication.sd");
    	accountlist = CfsUtils.getLogedInAccount(this, "com.teltario.account.skydriver");
    	//there is only one skydrive cloud we support so now we get the first  is ok 
    	if ( (accountlist.size() >0) && isCloudSuooprted){
            CheckBoxPreference cbp = new CheckBoxPreference(this);
            cbp.setKey("syncSkydrive");
            cbp.setDefaultValue(false);
		    cbp.setTitle(R.string.sky_drive);
            cbp.setSummary(accountlist.get(0));
            cbp.setIcon(R.drawable.asus_drawer_settings_skydrive);
    		pg.addPreference(cbp);
            showAccountNotify = false;

    	}else if ( isCloudSuooprted) {
            isloged = false;
        }

    	// Google Drive gets one checkbox per account, keyed "syncGoogledrive_" plus the account
    	// name; for example, account "acct1" gives key "syncGoogledrive_acct1".
    	isCloudSuooprted = CfsUtils.getSupportedCloud ( this , "oauth2: https://www.googleapis.com/auth/drive");
    	accountlist = CfsUtils.getLogedInAccount(this, "com.google");
    	//google cloud drive can cross account , so get all the google drive is ok
    	if ( (accountlist.size() >0) && isCloudSuooprted){
            showAccountNotify = false;
            for(int i = 0 ; i < accountlist.size() ; i++){
                CheckBoxPreference cbp = new CheckBoxPreference(this);
                cbp.setKey("syncGoogledrive_"+ accountlist.get(i));
                cbp.setDefaultValue(false);
			    cbp.setTitle(R.string.google_drive);
                cbp.setSummary(accountlist.get(i));
                cbp.setIcon(R.drawable.asus_drawer_settings_googledrive);
    		    pg.addPreference(cbp);
            }
    	}
    	//more google accounts can always be added
    	if ( CfsUtils.getSupportedCloud ( this, "oauth2: https://www.googleapis.com/auth/drive")){
            isloged = false;
        }

    	// A missing or empty result from the available-clouds provider also forces the add entry;
    	// the cursor is used only for its count and is closed right after.
    	Uri uri = Uri.parse("content://com.teltario.service.account.clouds/available");
    	Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
    	if ( cursor == null || cursor.getCount() == 0){
            isloged = false;
        }
    	if ( cursor != null ){
            cursor.close();
    	}

        // The add entry is appended after the account checkboxes, so it is always the last item in
        // the group.
        if (!isloged){
            //the user had not loged in all the cloud account storages,
            //so offer "Add a new cloud account"
            Preference pf = new Preference(this);
            pf.setLayoutResource(R.layout.preference);
            pf.setKey("add_cloud");
            pf.setTitle(R.string.add_cloud_service);
            // The hint summary appears only when no account checkbox was added above.
            if(showAccountNotify){
                pf.setSummary(R.string.listen_music_by_adding_cloud_service);
            }
		    pf.setIcon(R.drawable.asus_drawer_settings_add);
            pg.addPreference(pf);
            pf.setOnPreferenceClickListener (new Preference.OnPreferenceClickListener(){			
    		    @Override
    		    public boolean onPreferenceClick(Preference preference) {
                    // When the network check fails it shows its own retry dialog instead, so the
                    // cloud dialog opens only with a connection.
                    if (checkNetWorkAbility()) {
                        showAddCloudMusicDialog();
                    }
    			    return false;
    		    }

		    });
		}
        super.onResume();
    }

    /**
     * Returns the system status_bar_height dimension only for display 0 or when no display is
     * reported; other displays and a missing resource give 0.
     */
    private int getStatusBarHeight() {
        Display display = this.getWindowManager().getDefaultDisplay();
        int screenHeight = 0;
        if (display == null || display.getDisplayId() == 0) {
            Resources resources = this.getResources();
            int resourceId = resources
                    .getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                screenHeight = resources.getDimensionPixelSize(resourceId);
            }
        }
        return screenHeight;
    }

    private int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        // Resolves the theme's actionBarSize attribute to its dimension resource and converts it
        // to pixels, so it relies on the attribute pointing at a resource id.
        getBaseContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);
        return actionBarHeight;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The Up button calls finish, so the custom exit animation applies here as well.
            case android.R.id.home:
                this.finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Check whether network use is permitted and a connection is available;
     * if not connected, show a dialog offering to retry
     */
    private boolean checkNetWorkAbility() {
        boolean hasNetWork = false;
        // When checkCTANetworkPermission returns false, no dialog appears and false is returned.
        if (MusicUtils.checkCTANetworkPermission(this)) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                hasNetWork = true;
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.no_connection);
                builder.setMessage(R.string.need_to_connect_network);
                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        });
                // Retry re-runs the check, so each failure shows a fresh dialog until a connection
                // exists or the user cancels.
                builder.setPositiveButton(R.string.retry,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                if (checkNetWorkAbility()) {
                                    showAddCloudMusicDialog();
                                }
                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }

        return hasNetWork;
    }

    /**
     * Show msg dialog when user want to bind cloud storage services,
     * listing the supported clouds that are not logged in yet.
     */

    private void showAddCloudMusicDialog() {
        ListView cloudList = new ListView(this);

        // Codes 0 and 4 (logged as APK not found or server not supported) and 3 (client not
        // supported) only log; every other code shows the dialog.
        int code = CfsUtils.checkAZCSVersion(this);
        if (code == 0 || code == 4){
            Log.d(TAG,"ACS APK_NOT_FOUND or SERVER_NOT_SUPPORT");
        }else if (code == 3){
            Log.d(TAG,"ACS CLIENT_NOT_SUPPORT");
        }else{

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(cloudList);
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            // The dialog is shown before the list is filled; the adapter set below populates the
            // ListView that is already visible.
            final AlertDialog dialog = builder.create();
            dialog.setTitle(R.string.add_account);
            dialog.show();

            final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> type ;
            // Each cloud is offered only when it is supported and has no logged-in account; Google
            // Drive is offered whenever it is supported, matching the rule in onResume.
            if ( CfsUtils.getLogedInAccount( this , "com.teltario.account.baidupcs").size() == 0
                    && CfsUtils.getSupportedCloud ( this,"com.teltario.service.authentication.bd")){
                type = new HashMap<String, String>();
                type.put("cloud_type", getResources().getString(R.string.baidu));
                list.add(type);
            }
            if ( CfsUtils.getLogedInAccount( this , "com.teltario.account.asusservice").size() == 0
                    && CfsUtils.getSupportedCloud ( this, "com.teltario.asusservice.aws" )){
                type = new HashMap<String, String>();
                type.put("cloud_type", getResources().getString(R.string.aws));
                list.add(type);
            }
            if ( CfsUtils.getLogedInAccount( this , "com.dropbox.android.account").size() == 0
                    && CfsUtils.getSupportedCloud( this,"com.teltario.service.authentication.dbx")) {
                type = new HashMap<String, String>();
                type.put("cloud_type", getResources().getString(R.string.drop_box));
                list.add(type);
            }
            if ( CfsUtils.getLogedInAccount( this , "com.teltario.account.skydriver").size() == 0
                    && CfsUtils.getSupportedCloud( this,"com.teltario.service.authentication.sd")){
                type = new HashMap<String, String>();
                type.put("cloud_type", getResources().getString(R.string.sky_drive));
                list.add(type);
            }
            if ( CfsUtils.getSupportedCloud( this,"oauth2: https://www.googleapis.com/auth/drive")){
                type = new HashMap<String, String>();
                type.put("cloud_type", getResources().getString(R.string.google_drive));
                list.add(type);
            }
            // Rows show the localized "cloud_type" title; the click handler maps a row back to its
            // cloud by comparing against the same strings.
            SimpleAdapter adapter = new SimpleAdapter(this,list,android.R.layout.simple_list_item_1, new String[]{"cloud_type"},new int[]{android.R.id.text1});

            cloudList.setAdapter(adapter);
            cloudList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    String accountType = null;
                    String authTokenType = null;
                    String prfKey = null;
                    String selection = (String) list.get(position).get("cloud_type");
                    if (selection.equals(getResources().getString(R.string.aws))) {
                        accountType = "com.teltario.account.asusservice";
                        authTokenType = "com.teltario.asusservice.aws";
                        prfKey = "syncAWS";
                    } else if (selection.equals(getResources().getString(R.string.drop_box))) {
                        accountType = "com.dropbox.android.account";
                        authTokenType = "com.teltario.service.authentication.dbx";
                        prfKey = "syncDropbox";
                    } else if (selection.equals(getResources().getString(R.string.sky_drive))) {
                        accountType = "com.teltario.account.skydriver";
                        authTokenType = "com.teltario.service.authentication.sd";
                        prfKey = "syncSkydrive";
                    } else if (selection.equals(getResources().getString(R.string.baidu))) {
                        accountType = "com.teltario.account.baidupcs";
                        authTokenType = "com.teltario.service.authentication.bd";
                        prfKey = "syncBaidu";
                    }else if (selection.equals(getResources().getString(R.string.google_drive))) {
                        accountType = "com.google";
                        authTokenType = "oauth2: https://www.googleapis.com/auth/drive";

                        if (accountType != null && authTokenType != null) {
                        AccountTypeToLoging = accountType;
                        AuthTokenTypeToLoging = authTokenType;
                        CfsUtils.doBindService(MusicSettingsActivity.this, new Messenger(new ClientHandler()));
                        dialog.dismiss();
                        return;
                        }
                    }

                    // The sync preference is set before login. For clouds other than Google Drive,
                    // login starts only if that account type still has no logged-in account.
                    MusicUtils.setBooleanPref(MusicSettingsActivity.this, prfKey, true);
                    if (accountType != null && authTokenType != null && CfsUtils.getLogedInAccount( MusicSettingsActivity.this , accountType).size() == 0) {
                        AccountTypeToLoging = accountType;
                        AuthTokenTypeToLoging = authTokenType;
                        CfsUtils.doBindService(MusicSettingsActivity.this,new Messenger(new ClientHandler()));
                    }
                    dialog.dismiss();
                }
            });

        }
    }

    /**
     * The class loader must be set before getParcelable so the Bundle can rebuild ResponseModel;
     * the result is null when the "responsemodel" entry is missing.
     */
    private ResponseModel getResponseModel(Message msg){
        Bundle data = msg.getData();
        data.setClassLoader(ResponseModel.class.getClassLoader());
        ResponseModel model = (ResponseModel) data.getParcelable("responsemodel");
        return model;
    }

    /**
     * Created on the UI thread inside the dialog callbacks, so service replies are handled on that
     * thread.
     */
    private class ClientHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            // service linked: send the pending login request
            if (msg.what == 109) {
                if (AccountTypeToLoging != null && AuthTokenTypeToLoging != null) {
                    CfsUtils.sendCommand(AccountTypeToLoging,AuthTokenTypeToLoging,new Messenger(new ClientHandler()), 10006);
                }
                return;
            }

            // Messages without a ResponseModel are dropped, including codes that would otherwise
            // reach the default branch.
            ResponseModel responseModel = getResponseModel(msg);
            if (responseModel != null) {
                switch (msg.what) {
                    // login result
                    case 20006:
                    {
                        // Whatever the outcome, the service is unbound and the pending login
                        // cleared; only resultCode 1 for the "com.google" type stores the
                        // per-account sync flag.
                        CfsUtils.doUnBindService(MusicSettingsActivity.this);
                        AccountTypeToLoging = null;
                        AuthTokenTypeToLoging = null;

                        if (responseModel.resultCode == 1) {
                            if(responseModel.accountType.equals("com.google")){
                                String prfKey = "syncGoogledrive_" + responseModel.accountName;
                                MusicUtils.setBooleanPref(MusicSettingsActivity.this, prfKey, true);
                            }
                        }
                    }
                    break;
                    default:
                    super.handleMessage(msg);
                }
            }
        }
    }

    @Override
    protected void onDestroy(){
        // Both unbind calls run even when no binding was made in this activity.
        MusicUtils.unbindFromService(mToken);
        CfsUtils.doUnBindService(MusicSettingsActivity.this);
        super.onDestroy();
    }
}
