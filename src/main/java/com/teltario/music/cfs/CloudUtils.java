/*
 * Connects the music app to an external cloud storage service and to the cloud accounts logged in
 * on the device. The account helpers build settings checkboxes, drawer entries and account maps,
 * and they read the same sync preference keys, so a checkbox ticked in settings decides what the
 * drawer and the account list show. The path helpers map numeric cloud type strings to download
 * folders under external storage. All requests share one static service binding: doBindCFS holds
 * or queues requests until onServiceConnected replays them, and each CFSHandler must be registered
 * with addCFSHandler before its reply arrives. A handler may chain further commands (token
 * refresh, then URI refresh, then download), and the binding is released once the last registered
 * handler finishes.
 */
package com.teltario.music.cfs;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.teltario.music.R;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.provider.DBHelper;
import com.teltario.music.ui.MusicSettingsActivity;
import com.teltario.music.utils.DataUtils;
import com.teltario.music.utils.MusicUtils;
import com.teltario.music.utils.PreferenceUtils;
import com.teltario.music.utils.StringUtils;
import com.teltario.music.view.drawer.DrawerItem;
import com.teltario.music.view.drawer.DrawerItemAdd;
import com.teltario.music.view.drawer.DrawerMenuSection;
import com.teltario.service.cloudstorage.dataprovider.model.RequestModel;
import com.teltario.service.cloudstorage.dataprovider.model.ResponseModel;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The helper class to deal with the cloud storage service
 */
public class CloudUtils {
   /**
    * Log tag used by every log call in this class and its nested handlers.
    */
   private static final String TAG      = "AsusCloud";

   /**
    * Relative to the external storage root; getCloudDownloadFolderAbs prepends that root, and
    * getCloudDownloadFolder returns this folder itself for any cloud type it does not recognise.
    */
   private static final String ROOT_DL_PATH = "/AsusMusic";

   public static final String AZS_PACKAGE_NAME = "com.teltario.server.azs";

   /**
    * Handler message codes exposed to callers; the ones below count up from MSG_SHOW_TEXT, so
    * MSG_FINISH_LOAD_VIDEO is 102, MSG_FINISH_GET_DEVICE is 105 and MSG_FINISH_GET_URI is 108.
    */
   public static final int CFS_SERVICE_CONNECTED = 109;
   public static final int MSG_FINISH_LOAD_IMG = 100;
   public static final int MSG_SHOW_TEXT = 101;
   public static final int MSG_FINISH_LOAD_VIDEO = MSG_SHOW_TEXT + 1;
   public static final int MSG_FINISH_LOAD_AUDIO = MSG_SHOW_TEXT + 2;
   public static final int MSG_FINISH_IS_LOGIN = MSG_SHOW_TEXT + 3;
   public static final int MSG_FINISH_GET_DEVICE = MSG_SHOW_TEXT + 4;
   public static final int MSG_FINISH_LOAD_IMG_BY_FILEID = MSG_SHOW_TEXT + 5;
   public static final int MSG_FINISH_LOAD_IMG_BY_FOLDER = MSG_SHOW_TEXT + 6;
   public static final int MSG_FINISH_GET_URI= MSG_SHOW_TEXT + 7;

   /**
    * Keys of the request Bundle: createCloudArgsBundle writes them, doSendCommand and the
    * CFSHandler constructor read them back, so a key renamed here must match on both sides.
    */
   public static final String KEY_CFS_COMMAND = "command";
   public static final String KEY_CFS_ACCOUNT = "account";
   public static final String KEY_CFS_CLOUD_TYPE = "cloud_type";
   public static final String KEY_CFS_CLOUD_ID = "cloud_id";
   public static final String KEY_CFS_CLOUD_FILE_IDS = "cloud_file_ids";
   public static final String KEY_CFS_FILE_NAME = "file_name";
   public static final String KEY_CFS_DEVICE_ID = "device_id";
   public static final String KEY_CFS_PACKAGE_NAME = "package_name";
   public static final String KEY_CFS_DOWNLOAD_PATH = "download_path";
   /**
    * Set only by downloadCloudFile; a handler built with it true follows a successful URI refresh
    * with a 10015 download request.
    */
   public static final String KEY_CFS_IS_DOWNLOAD = "is_download";

   // Cloud ids of the sources being downloaded
   public static Set<String> mDownloadingSources = new HashSet<String>();

   // download directories
   public interface DownloadPaths{
      /**
       * Each folder is ROOT_DL_PATH plus one sub-folder and is still relative; for example
       * DL_PATH_DROPBOX_STORAGE becomes <external root> + ROOT_DL_PATH + "/DropBox" once
       * getCloudDownloadFolderAbs adds the root.
       */
      String DL_PATH_GOOGLE_DRIVE_STORAGE = ROOT_DL_PATH + "/GoogleDrive";
      String DL_PATH_DROPBOX_STORAGE = ROOT_DL_PATH + "/DropBox";
      String DL_PATH_SKYDRIVE_STORAGE = ROOT_DL_PATH + "/OneDrive";
      String DL_PATH_ASUSWEBSTORAGE_STORAGE = ROOT_DL_PATH + "/AWS";
      String DL_PATH_HOMECLOUD_STORAGE = ROOT_DL_PATH + "/HomeCloud";
      String DL_PATH_BAIDU = ROOT_DL_PATH + "/Baidu";
      
      
      /** Downloads for DLNA. */
      String DL_PATH_DLNA = ROOT_DL_PATH + "/DLNA";
   }
   
   /** To communicate with cloud storage service module*/
   private static Messenger mCloudService;
   /**
    * Live handlers keyed by hashCode. Being in this map is what lets a reply be processed, because
    * handleMessage finishes and drops any handler that is missing from it; once the map becomes
    * empty, the service is unbound.
    */
   private static HashMap<Integer, Handler > mCFSHandlers = new HashMap<Integer, Handler>();
   /**
    * Single connection object shared by every bind call; besides the ServiceConnection callbacks,
    * it stores the first request made while unbound and queues any later ones.
    */
   private static CFSConnection mCFSConnection = new CFSConnection();

   /**
    * Check and add cloud accounts for library setting menu
    * @param context the context
    * @param pg the PreferenceGroup to add entry item
    */
   public static void addCloudAccountPreferenceItems(Context context, PreferenceGroup pg, Preference.OnPreferenceClickListener addCloudPreferenceClickListener){
       // Stays true only while no checkbox has been added; it decides whether the "add cloud"
       // entry gets the explanatory summary.
       boolean showAccountNotify = true;
       // Cleared whenever a supported cloud has no logged-in account or the cloud provider query
       // returns nothing; while it stays true, the "add cloud" entry is not added.
       boolean allCloudLogedIn = true;
       // Support for Google Drive is detected by its OAuth scope string, while its accounts are
       // the ones of type "com.google".
       boolean isCloudSuooprted = CfsUtils.getSupportedCloud(context,"oauth2: https://www.googleapis.com/auth/drive");//google drive
       List<String> accountlist = CfsUtils.getLogedInAccount(context,"com.google");// ANY account is loged in
       // One checkbox per Google account, each keyed "syncGoogledrive_" plus the account, so
       // accounts a and b give keys "syncGoogledrive_a" and "syncGoogledrive_b";
       // addCloudDrawerItems and getCloudAccountList read exactly these keys.
       if(accountlist.size() > 0 && isCloudSuooprted )
       {
           showAccountNotify = false;
           for(int i=0;i<accountlist.size();i++)
           {
               CheckBoxPreference cbp = new CheckBoxPreference(context);
               cbp.setKey("syncGoogledrive_" + accountlist.get(i));
               cbp.setDefaultValue(false);
               cbp.setTitle(R.string.google_drive);
               cbp.setSummary(accountlist.get(i)); // email of google account
               cbp.setIcon(R.drawable.asus_drawer_settings_googledrive);
               pg.addPreference(cbp);
           }
       }
       // Unlike the other clouds, Drive clears the flag whenever it is supported, even when
       // accounts exist, so a supported Drive always leads to the "add cloud" entry.
       if (CfsUtils.getSupportedCloud(context,"oauth2: https://www.googleapis.com/auth/drive"))//google
       {
           allCloudLogedIn = false;
       }
       
       // The remaining clouds share one pattern: when supported and logged in, a single checkbox
       // is added for the first account only, under a fixed key (syncBaidu, syncAWS, syncDropbox,
       // syncSkydrive); when supported but not logged in, the flag is cleared.
       isCloudSuooprted = CfsUtils.getSupportedCloud(context,"com.teltario.service.authentication.bd");//Baidu
       accountlist = CfsUtils.getLogedInAccount(context,"com.teltario.account.baidupcs");// ANY account is logged in
       if(accountlist.size() > 0 && isCloudSuooprted )
       {
           CheckBoxPreference cbp = new CheckBoxPreference(context);
           cbp.setKey("syncBaidu");
           cbp.setDefaultValue(false);
           cbp.setTitle(R.string.baidu);
           cbp.setSummary(accountlist.get(0));
           cbp.setIcon(R.drawable.asus_drawer_settings_baidu);
           pg.addPreference(cbp);
           showAccountNotify = false;
       }
       else if(isCloudSuooprted)
       {
           // A supported cloud without an account is one the user could still add; an unsupported
           // one changes nothing.
           allCloudLogedIn = false;
       }
       
       isCloudSuooprted = CfsUtils.getSupportedCloud(context,"com.teltario.asusservice.aws");//AWS
       accountlist = CfsUtils.getLogedInAccount(context,"com.teltario.account.asusservice");// ANY account is loged in
       if(accountlist.size() > 0 && isCloudSuooprted )
       {
           CheckBoxPreference cbp = new CheckBoxPreference(context);
           cbp.setKey("syncAWS");
           cbp.setDefaultValue(false);
           cbp.setTitle(R.string.aws);
           cbp.setSummary(accountlist.get(0));
           cbp.setIcon(R.drawable.asus_drawer_settings_asusstorage);
           pg.addPreference(cbp);
           showAccountNotify = false;
       }
       else if(isCloudSuooprted)
       {
           allCloudLogedIn = false;
       }
       
       isCloudSuooprted = CfsUtils.getSupportedCloud(context,"com.teltario.service.authentication.dbx");//DropBox
       accountlist = CfsUtils.getLogedInAccount(context,"com.dropbox.android.account");// ANY account is loged in
       if(accountlist.size() > 0 && isCloudSuooprted )
       {
           CheckBoxPreference cbp = new CheckBoxPreference(context);
           cbp.setKey("syncDropbox");
           cbp.setDefaultValue(false);
           cbp.setTitle(R.string.drop_box);
           cbp.setSummary(accountlist.get(0));
           cbp.setIcon(R.drawable.asus_drawer_settings_dropbox);
           pg.addPreference(cbp);
           showAccountNotify = false;
       }
       else if(isCloudSuooprted)
       {
           allCloudLogedIn = false;
       }
       
       isCloudSuooprted = CfsUtils.getSupportedCloud(context,"com.teltario.service.authentication.sd");//SkyDrive
       accountlist = CfsUtils.getLogedInAccount(context,"com.teltario.account.skydriver");// ANY account is loged in
       if(accountlist.size() > 0 && isCloudSuooprted )
       {
           CheckBoxPreference cbp = new CheckBoxPreference(context);
           cbp.setKey("syncSkydrive");
           cbp.setDefaultValue(false);
           cbp.setTitle(R.string.sky_drive);
           cbp.setSummary(accountlist.get(0));
           cbp.setIcon(R.drawable.asus_drawer_settings_skydrive);
           pg.addPreference(cbp);
           showAccountNotify = false;
       }
       else if(isCloudSuooprted)
       {
           allCloudLogedIn = false;
       }

       // query available cloud to decide the existence of cloud service
       Uri uri = Uri.parse("content://com.teltario.service.account.clouds/available");
       // A null or empty cursor from the account provider is treated like an account missing, so
       // the "add cloud" entry is offered.
       Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
       if (cursor == null || cursor.getCount() == 0)
       {
           allCloudLogedIn = false;
       }
       // The entry's click behaviour comes entirely from the listener passed in by the caller.
       if(!allCloudLogedIn)
       {
           Preference pf = new Preference(context);
           pf.setLayoutResource(R.layout.preference);
           pf.setKey("add_cloud");
           pf.setTitle(R.string.add_cloud_service);
           // With at least one cloud checkbox shown, the entry gets no summary; with none, it
           // explains why a cloud should be added.
           if(showAccountNotify)
           {
               pf.setSummary(R.string.listen_music_by_adding_cloud_service);
           }
           pf.setIcon(R.drawable.asus_drawer_settings_add);
           pg.addPreference(pf);
           pf.setOnPreferenceClickListener(addCloudPreferenceClickListener);
       }
       
       // The cursor is only counted, never read, and is closed here after the decision has been
       // made.
       if (cursor != null){
           cursor.close();
       }
   }
   
   /**
    * Add Cloud Items for drawer nav menu
    * @param context
    * @param items
    */
   public static void addCloudDrawerItems(final Context context, ArrayList<DrawerItem> items,DrawerMenuSection parent)
   {
       // Same meaning as in addCloudAccountPreferenceItems; it decides whether the trailing
       // DrawerItemAdd is appended.
       boolean allCloudLogedIn = true;
      // Drive items are created only for accounts whose "syncGoogledrive_" checkbox is ticked, so
      // a logged-in but unticked account gets no drawer entry.
      if (CfsUtils.getLogedInAccount(context, "com.google").size() > 0
              && CfsUtils.getSupportedCloud(context,
                      "oauth2: https://www.googleapis.com/auth/drive")) {// google
          List<String> list = CfsUtils.getLogedInAccount(context,
                  "com.google");
          List<DrawerItem> googleDriveItems = new ArrayList<DrawerItem>();
          for (int i = 0; i < list.size(); i++) {
              if (PreferenceUtils.getInstance(context).isCloudSync(
                      "syncGoogledrive_" + list.get(i))) {
                  // Each cloud uses its own fixed item id: 450 here, and 410, 401, 402 and 403 for
                  // the other clouds below.
                  DrawerItem item = DrawerItem.create(450,
                          context.getString(R.string.google_drive),
                          R.drawable.asus_music_drawer_cloud_googledrive,parent);
                  item.setAccount(list.get(i)); // email of google account
                  googleDriveItems.add(item);
              }
          }
          
          // If there are more than one Drive accounts setup, show the account on each item.
          if (googleDriveItems.size() > 1){
              // With two ticked Drive accounts both items display their account, so they can be
              // told apart; a single item hides it.
              for (DrawerItem item : googleDriveItems){
                  item.setShowAccount();
              }
          }
          items.addAll(googleDriveItems);
      }
       // Mirrors the settings method: a supported Drive always clears the flag.
       if (CfsUtils.getSupportedCloud(context,"oauth2: https://www.googleapis.com/auth/drive"))//google
       {
           allCloudLogedIn = false;
       }
       
       // The other clouds need an account, a ticked sync checkbox and service support; only the
       // first logged-in account is used, matching the single checkbox created in settings.
       if(CfsUtils.getLogedInAccount(context,"com.teltario.account.baidupcs").size() > 0 
               && PreferenceUtils.getInstance(context).isCloudSync("syncBaidu")
               && CfsUtils.getSupportedCloud(context,"com.teltario.service.authentication.bd"))//Baidu
       {
           DrawerItem item = DrawerItem.create(
                   410,
                   context.getString(R.string.baidu),
                   R.drawable.asus_music_drawer_cloud_baidu,parent);
           item.setAccount(CfsUtils.getLogedInAccount(context,"com.teltario.account.baidupcs").get(0));// just get the first account
           items.add(item);
       }
       else if(CfsUtils.getSupportedCloud(context,"com.teltario.service.authentication.bd"))
       {
           // Support without a ticked, logged-in account clears the flag, so an account that
           // exists but is not synced still leads to the add item.
           allCloudLogedIn = false;
       }
       
       if(CfsUtils.getLogedInAccount(context,"com.teltario.account.asusservice").size() > 0 
               && PreferenceUtils.getInstance(context).isCloudSync("syncAWS") 
               && CfsUtils.getSupportedCloud(context,"com.teltario.asusservice.aws"))//AWS
       {
           DrawerItem item = DrawerItem.create(
                   401,
                   context.getString(R.string.aws),
                   R.drawable.asus_music_drawer_cloud_asusstorage,parent);
           item.setAccount(CfsUtils.getLogedInAccount(context,"com.teltario.account.asusservice").get(0));/*just get the first logined account for AWS*/
           items.add(item);
       }
       else if(CfsUtils.getSupportedCloud(context,"com.teltario.asusservice.aws"))
       {
           allCloudLogedIn = false;
       }
       
       if(CfsUtils.getLogedInAccount(context,"com.dropbox.android.account").size() > 0  
               && PreferenceUtils.getInstance(context).isCloudSync("syncDropbox")
               && CfsUtils.getSupportedCloud(context,"com.teltario.service.authentication.dbx"))//Dropbox
       {
           DrawerItem item = DrawerItem.create(
                   402,
                   context.getString(R.string.drop_box),
                   R.drawable.asus_music_drawer_cloud_dropbox,parent);
           item.setAccount(CfsUtils.getLogedInAccount(context,"com.dropbox.android.account").get(0));// just get the first account
           items.add(item);
       }
       else if(CfsUtils.getSupportedCloud(context,"com.teltario.service.authentication.dbx"))
       {
           allCloudLogedIn = false;
       }
       
       if(CfsUtils.getLogedInAccount(context,"com.teltario.account.skydriver").size() > 0
               && PreferenceUtils.getInstance(context).isCloudSync("syncSkydrive")
               && CfsUtils.getSupportedCloud(context,"com.teltario.service.authentication.sd"))//SkyDrive
       {
           DrawerItem item = DrawerItem.create(
                   403,
                   context.getString(R.string.sky_drive),
                   R.drawable.asus_music_drawer_cloud_skydrive, parent);
           item.setAccount(CfsUtils.getLogedInAccount(context,"com.teltario.account.skydriver").get(0));// just get the first account
           items.add(item);
       }
       else if(CfsUtils.getSupportedCloud(context,"com.teltario.service.authentication.sd"))
       {
           allCloudLogedIn = false;
       }

       // query available cloud to decide the existence of cloud service
       Uri uri = Uri.parse("content://com.teltario.service.account.clouds/available");
       // The same provider query as in settings; no rows means the add item is shown.
       Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
       if (cursor == null || cursor.getCount() == 0)
       {
           allCloudLogedIn = false;
       }

       // Closed before the listener is built, since only the row count was needed.
       if (cursor != null){
           cursor.close();
       }

       // The add item opens the settings screen restricted to the cloud section through the
       // "isCloudOnly" extra.
       if (!allCloudLogedIn) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            MusicSettingsActivity.class);
                    intent.putExtra("isCloudOnly", true);
                    context.startActivity(intent);
                }
            };
            DrawerItemAdd addItem = DrawerItemAdd.create(context, listener,parent);
            items.add(addItem);
        }
   }
   
   /**
    * Return the data of all the logged in cloud accounts in a HashMap List
    */
   public static List<HashMap<String, String>> getCloudAccountList(Context context){
       // Each map holds cloud_type, cloud_name, account and account_name, and the list keeps the
       // order in which the clouds are checked below.
       List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    // loop all cloud account
    if(CfsUtils.getLogedInAccount(context,"com.google").size() > 0  
            && CfsUtils.getSupportedCloud(context,"oauth2: https://www.googleapis.com/auth/drive"))//Google
    {
        // The account list is fetched again on each pass and for each index; every account yields
        // a map, but only accounts with a ticked sync checkbox are added.
        for (int i = 0; i < CfsUtils.getLogedInAccount(context, "com.google").size(); i++) {
            HashMap<String, String> map = null;
            map = new HashMap<String, String>();
            String accountStr = CfsUtils.getLogedInAccount(context,
                    "com.google").get(i);
            String accountName = StringUtils.getCloudAccountStr(accountStr);
            // Type "2" is the same code that getCloudDownloadFolder maps to the Drive folder, and
            // that refreshUri and downloadCloudFile send through the token check.
            map.put("cloud_type", String
                    .valueOf(2));
            map.put("cloud_name", context.getResources().getString(
                    R.string.google_drive));
            map.put("account", accountStr);
            map.put("account_name", accountName);
            if (PreferenceUtils.getInstance(context).isCloudSync(
                    "syncGoogledrive_" + accountStr)) {
                list.add(map);
            }
        }
    }

    // HomeCloud, Just one HomeCloud Now
    if(CfsUtils.getLogedInAccount(context,"com.teltario.account.asusservice").size() > 0
            && CfsUtils.getSupportedCloud(context,"com.teltario.asusservice.aae"))//HomeCloud
    {
        // Add 'Home Cloud' group on UI
        HashMap<String, String> hcmap = new HashMap<String, String>();
        // The HomeCloud entry (type "6") uses the same account type as the AWS entry but its own
        // support check, and it has no sync checkbox, so a supported, logged-in HomeCloud is
        // always listed.
        String accountStr = CfsUtils.getLogedInAccount(context,"com.teltario.account.asusservice").get(0);
        String accountName = StringUtils.getCloudAccountStr(accountStr);
        hcmap.put("cloud_type", String.valueOf(6));
        hcmap.put("cloud_name",
                context.getResources().getString(R.string.home_box));
        hcmap.put("account", accountStr);
        hcmap.put("account_name", accountName);
        list.add(hcmap);
    }

    // BaiDu, Just one BaiDu Now	  
	if(CfsUtils.getLogedInAccount(context,"com.teltario.account.baidupcs").size() > 0
	        && PreferenceUtils.getInstance(context).isCloudSync("syncBaidu")
	        && CfsUtils.getSupportedCloud(context,"com.teltario.service.authentication.bd"))//BaiDu
	{	
		HashMap<String, String> map = null;		
    	map = new HashMap<String, String>();
    	String accountStr = CfsUtils.getLogedInAccount(context,"com.teltario.account.baidupcs").get(0);
    	String accountName = StringUtils.getCloudAccountStr(accountStr);
    	// Types 7, 5, 3 and 4 are used for the remaining clouds, matching the download folders
    	// chosen in getCloudDownloadFolder.
    	map.put("cloud_type", String.valueOf(7));
    	map.put("cloud_name",context.getResources().getString(R.string.baidu));
    	map.put("account", accountStr );
    	map.put("account_name", accountName );	
    	list.add(map);
	}

	// Asus Web Strorage, Just one AWS Now	  
	if(CfsUtils.getLogedInAccount(context,"com.teltario.account.asusservice").size() > 0
			&& PreferenceUtils.getInstance(context).isCloudSync("syncAWS")
			&& CfsUtils.getSupportedCloud(context,"com.teltario.asusservice.aws"))//ASWS
	{	
		HashMap<String, String> map = null;		
    	map = new HashMap<String, String>();
    	String accountStr = CfsUtils.getLogedInAccount(context,"com.teltario.account.asusservice").get(0);
    	String accountName = StringUtils.getCloudAccountStr(accountStr);
    	map.put("cloud_type", String.valueOf(5));
    	map.put("cloud_name",context.getResources().getString(R.string.aws));
    	map.put("account", accountStr );
    	map.put("account_name", accountName );	
    	list.add(map);
	}

	// Dropbox, Just one Dropbox Now	  
	if(CfsUtils.getLogedInAccount(context,"com.dropbox.android.account").size() > 0
	        && PreferenceUtils.getInstance(context).isCloudSync("syncDropbox")
	        && CfsUtils.getSupportedCloud(context,"com.teltario.service.authentication.dbx"))//Dropbox
	{	
		HashMap<String, String> map = null;		
    	map = new HashMap<String, String>();
    	String accountStr = CfsUtils.getLogedInAccount(context,"com.dropbox.android.account").get(0);
    	String accountName = StringUtils.getCloudAccountStr(accountStr);
    	map.put("cloud_type", String.valueOf(3));
    	map.put("cloud_name",context.getResources().getString(R.string.drop_box));
    	map.put("account", accountStr );
    	map.put("account_name", accountName );	
    	list.add(map);
	}

	// SkyDriver, Just one SkyDriver Now	  
	if(CfsUtils.getLogedInAccount(context,"com.teltario.account.skydriver").size() > 0
	        && PreferenceUtils.getInstance(context).isCloudSync("syncSkydrive")
	        && CfsUtils.getSupportedCloud(context,"com.teltario.service.authentication.sd"))//SkyDriver
	{	
		HashMap<String, String> map = null;		
    	map = new HashMap<String, String>();
    	String accountStr = CfsUtils.getLogedInAccount(context,"com.teltario.account.skydriver").get(0);
    	String accountName = StringUtils.getCloudAccountStr(accountStr);
    	map.put("cloud_type", String.valueOf(4));
    	map.put("cloud_name",context.getResources().getString(R.string.sky_drive));
    	map.put("account", accountStr );
    	map.put("account_name", accountName );	
    	list.add(map);
	}
	      
	// An empty list is returned when no supported cloud has a qualifying account.
	return list;
}

  /**
   * Test whether the cloud type is DLNA
   * @param cloudType
   *        the cloud type
   * @return true if it is a DLNA source
   */
   public static boolean isDLNASource(String cloudType){
      // A null type is false without parsing; a non-numeric string makes Integer.parseInt throw
      // NumberFormatException, and only "100" (the DL_PATH_DLNA folder case) is true.
      return cloudType != null && Integer.parseInt(cloudType) == 100;
   }
   
   /** 
    * Check if the cloud track is downloaded
    * @param source
    *        the track source to check
    * @return true if it is downloaded 
    */
   public static boolean isCloudSourceDownloaded(TrackSource source) {
      // A null source counts as not downloaded; otherwise the answer is whether a file exists at
      // the computed path.
      if (source != null){
         return getCloudDownloadedFilePath(source) != null;
      }
      return false;
   }
   
   /** 
    * Get the downloaded cloud file's absolute path
    * @param source
    *        the source to check
    * @return the absolute path of downloaded file, or null if file not downloaded
    */
	public static String getCloudDownloadedFilePath(TrackSource source) {
	    String path = null;
	    // A source without a cloud type yields null, so local tracks are reported as not
	    // downloaded.
	    if (source != null && source.mCloudType != null){
	        String cloudId = source.mCloudId;
	        String cloudType = source.mCloudType;
	        // DLNA uses display name
            String fileName = isDLNASource(cloudType)? source.mDisplayName 
                : source.mDisplayName;
            
            // Delegates to the overload, which checks the cloud id, the file name and whether the
            // file exists.
            path = getCloudDownloadedFilePath(cloudId, cloudType, fileName);
	    }
	    return path;
	}
	
	/**
	 * Returns the absolute path only when both the cloud id and the file name are non-empty and a
	 * file of that name exists in the type's download folder; otherwise it returns null.
	 */
	public static String getCloudDownloadedFilePath(final String cloudId, final String cloudType, final String fileName) {
	    String filePath = null;
	    
	    // If for cloud source, check if the file is downloaded
	    if (!TextUtils.isEmpty(cloudId) && !TextUtils.isEmpty(fileName)){
	        // The folder depends only on the cloud type, so two clouds sharing a type and a file
	        // name resolve to the same file.
	        String folder = getCloudDownloadFolderAbs(cloudType);
            File file = new File(folder, fileName);
            if (file != null && file.exists()){
                filePath = file.getAbsolutePath();
            }
	    }
	    return filePath;
	}
	
   /** 
    * Get the path to download file with given name.
    * @param fileName
    *          theDisplay name of cloud source file
    * @return the configured path for downloaded file
    */
   @Deprecated
   public static String getCloudDownloadPath(Context context, String cloudType, String fileName){
      // Builds the path without checking the disk, so it is returned even when nothing has been
      // downloaded.
      String downloadDir = getCloudDownloadFolderAbs(cloudType);
      File file = new File(downloadDir, fileName);
      return file.getAbsolutePath();
   }
   
   /**
    * Get the absolute path to the root download folder of the specified cloud type
    * 
    * @param cloudType
    *          the cloud type
    * @return the root full path of the cloud download folder
    */
   public static String getCloudDownloadFolderAbs(final String cloudType) {
       // For example, type "3" gives the external storage root followed by
       // DownloadPaths.DL_PATH_DROPBOX_STORAGE.
       String folderPath = getCloudDownloadFolder(cloudType);
       String root = Environment.getExternalStorageDirectory().getAbsolutePath();
       String absFolder = root + folderPath;
       return absFolder;
   }
   
   /**
    * Get the download folder of the specified cloud type.
    * This is the relative path of the cloud type's download folder,
    * without the root path of external storage.
    * 
    * @param cloudType
    *          the cloud type
    * @return the folder path of the cloud download folder
    */
	public static String getCloudDownloadFolder(final String cloudType) {
		String folder = null;
		// An empty or null type returns null; a non-empty type that is not a number makes parseInt
		// throw NumberFormatException.
		if (TextUtils.isEmpty(cloudType)) {
			return folder;
		} else {
			// Numeric codes map to the DownloadPaths folders; an unknown number such as "9" falls
			// to the default and uses ROOT_DL_PATH itself.
			int cloudTypeInt = Integer.parseInt(cloudType);
			switch (cloudTypeInt) {
			case 7:
				folder = DownloadPaths.DL_PATH_BAIDU;
				break;
			case 3:
				folder = DownloadPaths.DL_PATH_DROPBOX_STORAGE;
				break;
			case 2:
				folder = DownloadPaths.DL_PATH_GOOGLE_DRIVE_STORAGE;
				break;
			case 5:
				folder = DownloadPaths.DL_PATH_ASUSWEBSTORAGE_STORAGE;
				break;
			case 4:
				folder = DownloadPaths.DL_PATH_SKYDRIVE_STORAGE;
				break;
			case 6:
				folder = DownloadPaths.DL_PATH_HOMECLOUD_STORAGE;
				break;
			case 100:
				folder = DownloadPaths.DL_PATH_DLNA;
				break;
			default:
				folder = ROOT_DL_PATH;
				break;
			}	
		}
		return folder;
	}
   
/**
    * Bind to the cloud storage service, or send the command directly if already bound.
    * @param ctx
    * 	 the context
    * @param messenger
    * 	 the messenger used to get response from CFS
    * @param command
    * 	 the command of this request
    * @param args
    * 	 the args for the request
    */
    public static void doBindCFS(Context ctx, Messenger messenger, int command, Bundle args) {
    	// While binding, the first request is held on the connection and later ones are queued
    	// behind it. All of them are sent once onServiceConnected runs.
    	if (mCloudService == null){
    		// While unbound, the first request is stored in the connection's fields; every later
    		// call before the connection comes up is wrapped in a Message and queued, and
    		// onServiceConnected sends the stored one first and then the queue in order.
    		if (mCFSConnection.mBundle != null && mCFSConnection.mCommand > 0) {
    			// The command, reply messenger and arguments are packed into a pooled Message, so
    			// the replay can read them back through what, replyTo and peekData.
    			Message pending = Message.obtain(null, command);
    			pending.replyTo = messenger;
    			pending.setData(args);
    			mCFSConnection.mQueued.add(pending);
    		} else {
		    // mCommand must be positive for the stored request to be replayed, and doUnBindCFS
		    // resets it to -1.
		    mCFSConnection.mMessenger = messenger;
    		mCFSConnection.mCommand = command;
    		mCFSConnection.mBundle = args;
    		}
    		// The installed service version decides the target package: 1 or 2 binds
    		// AZS_PACKAGE_NAME, 5 binds the other package, and any other value binds nothing,
    		// leaving the request stored until a later bind succeeds.
    		int azcsv = CfsUtils.checkAZCSVersion(ctx);
            
    		if (azcsv == 2 || azcsv == 1) {
    			Intent suit = new Intent();
    			suit.setClassName(AZS_PACKAGE_NAME,
    					"com.teltario.service.cloudstorage.CloudStorageService");
    			// Binding through the application context ties the connection to the process
    			// rather than to the calling component, which is why doUnBindCFS also unbinds
    			// through getApplicationContext.
    			ctx.getApplicationContext().bindService(suit, mCFSConnection,
    					Context.BIND_AUTO_CREATE);
                
            }else if(azcsv == 5){
                Intent suit = new Intent();
                suit.setClassName("com.teltario.service.cloudstorage",
                        "com.teltario.service.cloudstorage.CloudStorageService");
                ctx.getApplicationContext().bindService(suit, mCFSConnection,
                        Context.BIND_AUTO_CREATE);
            }

	    } else if (args != null) {
	    	// Once bound, requests are sent immediately; a request with null args is dropped here,
	    	// because doSendCommand reads every parameter from the bundle.
	    	doSendCommand(messenger, command, args);
	    }
    }
	
	/**
 	 * Do unbind from cloud service
 	 * @param ctx the context
 	 */
 	public static void doUnBindCFS (Context ctx) {
 		try {
 		    // mCloudService is set only in onServiceConnected, so unbindService runs only after a
 		    // connection has actually been made.
 		    if(null != mCloudService && null != ctx){
                ctx.getApplicationContext().unbindService(mCFSConnection);
            }
 		    // Resetting the messenger and the stored request makes the next doBindCFS start a
 		    // fresh bind instead of sending to a released service.
 		    mCloudService = null;
 		    
 		    mCFSConnection.mMessenger = null;
			mCFSConnection.mCommand = -1;
			mCFSConnection.mBundle = null;
			// Queued requests are discarded together with the stored one.
			mCFSConnection.mQueued.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
 		
 	}
 	
 	/**
 	 * Send a command to the cloud storage service
 	 * @param messenger the messenger used to get response from CFS
 	 * @param command the command, identified by Message.what
 	 * @param args the args for the request
 	 */
 	public static void doSendCommand(Messenger messenger, int command, Bundle args) {
 		
 		// args must not be null, since every value comes from it; both callers in this class pass
 		// only non-null bundles.
 		String account = args.getString(KEY_CFS_ACCOUNT);
		String cloudType = args.getString(KEY_CFS_CLOUD_TYPE);
		
 	    String cloudId = args.getString(KEY_CFS_CLOUD_ID);
 		// The file ids become RequestModel.fileIdList; the file name and cloud id read here are
 		// not forwarded to the service.
 		ArrayList<Integer> cloudFileIds = args.getIntegerArrayList(KEY_CFS_CLOUD_FILE_IDS);
 		String filename = args.getString(KEY_CFS_FILE_NAME);
 		String deviceId = args.getString(KEY_CFS_DEVICE_ID);
 		String packageName = args.getString(KEY_CFS_PACKAGE_NAME);
 		String downloadPath = args.getString(KEY_CFS_DOWNLOAD_PATH);
 		
 		// 10015: content download
 		if (command == 10015){
 		    sendDownloadCommand(cloudType, account, deviceId, messenger, cloudFileIds, packageName, downloadPath);
 		}else{
 		    sendCommand(cloudType, account, deviceId, messenger, cloudFileIds, command);
 		}
		
		// The command is logged even when sendCommand returns early because the service is not
		// connected.
		Log.v(TAG, "Cloud service(" + cloudType + ") send command: " + command);
		
 		
 	}
 	
 	/**
 	 * Keeps the request made before the service connected; the public fields are written by
 	 * doBindCFS and cleared by doUnBindCFS.
 	 */
 	private static class CFSConnection implements ServiceConnection {
 		public Messenger mMessenger;
 		public int mCommand = -1;
 		public Bundle mBundle;
 		private final ArrayList<Message> mQueued = new ArrayList<Message>();
 		@Override
 	    public void onServiceConnected(ComponentName className, 
 	    		  IBinder service) { 
 	    	
 	    		// mCloudService is assigned before any replay, because both send methods return
 	    		// early while it is null.
 	    		mCloudService = new Messenger(service); 
 	    		// The stored request is not cleared after replay; because mCloudService is now
 	    		// non-null, doBindCFS no longer reads these fields.
 	    		if (mBundle != null && mCommand > 0){
 	    			doSendCommand(mMessenger, mCommand, mBundle);
 	    		}
 	    		// The queue is copied and emptied before sending, so it is already empty when the
 	    		// replay starts and each queued request is sent only once.
 	    		ArrayList<Message> queued = new ArrayList<Message>(mQueued);
 	    		mQueued.clear();
 	    		for (Message pending : queued) {
 	    			// A queued message without data is skipped, since doSendCommand needs the
 	    			// argument bundle.
 	    			if (pending.peekData() != null) {
 	    				doSendCommand(pending.replyTo, pending.what, pending.peekData());
 	    			}
 	    		}
 	    } 
 	 
 		@Override
 	    public void onServiceDisconnected(ComponentName className) { 
 	    	// Only the stored request is dropped; mCloudService keeps the old messenger until
 	    	// doUnBindCFS runs, so sends after a disconnect go to it and report failure through
 	    	// notifySendFailed.
 	    	mBundle = null;
 	    	mMessenger = null;
 	    } 
 	}; 
 	
 	/**
 	 * Send a command message to CFS to request data
 	 * @param cloudType the cloud type
 	 * @param account the account name
 	 * @param deviceId the device id
 	 * @param messenger the message to receive responses
 	 * @param cloudIds a list of cloud file id request for data
 	 * @param what the type of the request
 	 */
 	public static void sendCommand(String cloudType, String account, String deviceId, Messenger messenger, ArrayList<Integer> cloudIds, int what) {
 		// Callers must go through doBindCFS, which defers the call until the service is connected;
 		// calling this directly while unbound logs an error and sends nothing.
 		if (mCloudService == null) {
 			Log.e(TAG, "Called sendCommand before bind to CFS");
 			return;
 		}
 		
 		// The command code travels as Message.what, and the service replies to msg.replyTo.
 		Message msg = Message.obtain(null, what);
 		try {
 		    Bundle bundle = new Bundle();
 		    
 		    // A non-numeric cloud type throws NumberFormatException here, outside the
 		    // RemoteException handling; the numeric type selects the account type and token type
 		    // that the service needs.
 		    int cloudTypeInt = Integer.parseInt(cloudType);
 			String accountType = CfsUtils.getAccountTypeById(cloudTypeInt);
			String authTokenType = CfsUtils.getAuthTokenTypeById(cloudTypeInt);
 			
 		    RequestModel requestModel = new RequestModel();
            requestModel.accountType = accountType;
            requestModel.authTokenType = authTokenType;
            requestModel.deviceID = deviceId;
            requestModel.accountName = account;
            requestModel.fileIdList = cloudIds;
            // The service reads the request under the key "requestdmodel", so the spelling must
            // match.
            bundle.putParcelable("requestdmodel", requestModel);
			
			msg.replyTo = messenger;
			msg.setData(bundle);
			// A RemoteException reports an error to the handler behind the messenger and finishes
			// it, so it does not stay registered waiting for a reply.
			mCloudService.send(msg);

		} catch (RemoteException e) {
			e.printStackTrace();
			notifySendFailed(messenger);
		}
 	}
 	
 	/**
     * Send a download command message to CFS to request data
     * 
     * @param cloudType
     *          the cloud type
     * @param account
     *          the account name
     * @param deviceId
     *          the device id
     * @param messenger
     *          the message to receive responses
     * @param cloudIds
     *          a list of cloud file id to download
     * @param packageName
     *          the name of the package who triggers the download
     * @param downloadPath
     *          the download folder
     */
     public static void sendDownloadCommand(String cloudType, String account, String deviceId, Messenger messenger,
             ArrayList<Integer> cloudIds, String packageName, String downloadPath) {
         if (mCloudService == null) {
             Log.e(TAG, "Called sendCommand before bind to CFS");
             return;
         }
         
         // The download always uses command 10015, whatever code the caller passed to
         // doSendCommand.
         Message msg = Message.obtain(null, 10015);
         try {
             Bundle bundle = new Bundle();
             
            int cloudTypeInt = Integer.parseInt(cloudType);
            String accountType = CfsUtils.getAccountTypeById(cloudTypeInt);
            String authTokenType = CfsUtils.getAuthTokenTypeById(cloudTypeInt);
             
             RequestModel requestModel = new RequestModel();
            requestModel.accountType = accountType;
            requestModel.authTokenType = authTokenType;
            requestModel.deviceID = deviceId;
            requestModel.accountName = account;
            requestModel.fileIdList = cloudIds;
            // Package name and download path are the only fields this request adds to those built
            // in sendCommand.
            requestModel.packageName = packageName;
            requestModel.downloadPath = downloadPath;
            bundle.putParcelable("requestdmodel", requestModel);
            
            msg.replyTo = messenger;
            msg.setData(bundle);
            mCloudService.send(msg);

        } catch (RemoteException e) {
            e.printStackTrace();
            notifySendFailed(messenger);
        }
     }
 	
    /**
     * Report a failed send to the registered handler that owns the given messenger, so its
     * listener gets an error and the handler is released.
     */
    private static void notifySendFailed(Messenger messenger) {
        // The handler map is iterated over a copy because finish() removes entries from
        // mCFSHandlers during the loop.
        for (Handler h : new ArrayList<Handler>(mCFSHandlers.values())) {
            // Two Messengers are equal when they point to the same Handler, so this finds the
            // handler that created the failed request's reply messenger.
            if (h instanceof CFSHandler && new Messenger(h).equals(messenger)) {
                CFSHandler handler = (CFSHandler) h;
                // Error code -1 with a null text is the same shape of error that handleMessage
                // reports when no HomeCloud or no URI is found.
                if (handler.mRespListener != null)
                    handler.mRespListener.onResponseError(null, -1);
                // Finishing also unbinds the service when this was the last registered handler.
                handler.finish();
            }
        }
    }

    /**
     * Add a handler for the CFS callback
     * @param handler
     *        the handler to register
     */
    public static void addCFSHandler(CFSHandler handler){
    	// Keyed by hashCode, which finish() uses to remove it; registering the same handler again
    	// just replaces its own entry.
    	mCFSHandlers.put(handler.hashCode(), handler); 	
    }
    
    /**
     * Replies carry a ResponseModel under "responsemodel"; the class loader must be set before
     * getParcelable, or the Parcelable could not be rebuilt, and a missing entry gives null.
     */
    public static ResponseModel getResponseModel(Message msg) {
			Bundle bundle = msg.getData();
			bundle.setClassLoader(ResponseModel.class.getClassLoader());
			ResponseModel model = bundle.getParcelable("responsemodel");
			return model;
    }
 	
    /**
     * Refresh cloud URI
     * 
     * @param context
     *        the context
     * @param args
     *        the arguments to the request
     * @param listener
     * 			  the CFS response listener
     * @return the CFSHandler instance
     */
    public static CFSHandler refreshUri(final Context context, final Bundle args, OnCFSResponseListener listener) {
        // args must contain a cloud type, since equals is called on it below.
        String cloudType = args.getString(KEY_CFS_CLOUD_TYPE);
        String account = args.getString(KEY_CFS_ACCOUNT);
        
        // A handler built from these args has no download flag unless the caller put
        // KEY_CFS_IS_DOWNLOAD in them.
        final CFSHandler handler = new CFSHandler(context, args);
        handler.setOnCFSResponseListener(listener);
        final Messenger messenger = new Messenger(handler);
        
        // 10014: content URI refresh, 10018: Google token refresh, 10007: is login
        if(cloudType.equals(String.valueOf(2))){  
            checkTokenExpired(context, account, 
                    new TokenCheckerAsyncTask.OnTokenCheckedListener() {
                @Override
                public void onTokenChecked(boolean tokenAvailable) {
                    if (tokenAvailable) {
                        CloudUtils.addCFSHandler(handler);
                        CloudUtils.doBindCFS(context, messenger, 10014, args);
                    }else{
                        CloudUtils.addCFSHandler(handler);
                        CloudUtils.doBindCFS(context, messenger, 10018, args);
                    }
                }
            });
        }else if(cloudType.equals(String.valueOf(6))){
            CloudUtils.addCFSHandler(handler);
            CloudUtils.doBindCFS(context, messenger, 10007, args);
        }else{
            CloudUtils.addCFSHandler(handler);
            CloudUtils.doBindCFS(context, messenger, 10014, args);
        }
        
        // return handler, just for canceling
        return handler;
    }
    
    /**
     * Download cloud file
     * 
     * @param context
     *        the context
     * @param source
     *        the track source to download
     */
    public static void downloadCloudFile(final Context context, TrackSource source) {
        // A single-file request; the package name is taken from the app label string resource.
        Bundle args = createCloudArgsBundle(source.mAccount, source.mCloudType,
                source.mCloudId, source.mCloudFileId, source.mDisplayName, context.getString(R.string.musicbrowserlabel));
        
        // The device id was stored by a CFSHandler when a 20007 reply reported a HomeCloud device
        // for this account.
        String deviceId = PreferenceUtils.getInstance(context).getHomeCloudDeviceId(source.mAccount);
        Log.i(TAG, "Download Cloud file [" + source.mDisplayName + "], deviceId = " + deviceId);
        args.putString(KEY_CFS_DEVICE_ID, deviceId);
        
        // The given track source is new, need to insert into database first
        List<TrackSource> newSources = new ArrayList<TrackSource>();
        newSources.add(source);
        // The track is inserted before the request is sent; the handler later looks it up by file
        // name to update it after the download.
        DBHelper.getInstance(context).insertTracks(newSources);
        
        downloadCloudFile(context, args);
    }
    
    /**
     * Request content from cloud server
     * @param context
     *          the context
     * @param args
     *          the arguments to the request.
     *          MUST include at least KEY_CFS_ACCOUNT, KEY_CFS_CLOUD_TYPE,
     *        KEY_CFS_CLOUD_ID, KEY_CFS_PACKAGE_NAME, and KEY_CFS_DOWNLOAD_PATH
     */
    public static void downloadCloudFile(final Context context, final Bundle args) {
        // The cloud id doubles as the in-flight key, so two requests for the same file are refused
        // until the first one ends.
        final String cloudId = args.getString(KEY_CFS_CLOUD_ID);
        
        // The id is removed on a 20015 reply or in the error callback below; until then, repeated
        // taps only show the toast.
        if (mDownloadingSources.contains(cloudId)){
            Log.w(TAG, "The Cloud source is downloading...");
            Toast.makeText(context, R.string.download_still_downloading_message, Toast.LENGTH_SHORT).show();
            return;
        }else{
            mDownloadingSources.add(cloudId);
        }
        // The flag is written into the caller's bundle, so the handler constructed next sees it.
        args.putBoolean(KEY_CFS_IS_DOWNLOAD, true);
        
        final CFSHandler handler = new CFSHandler(context, args);
        final Messenger messenger = new Messenger(handler);
        // Only the error paths matter to the download; they remove the cloud id so the file can be
        // requested again.
        handler.setOnCFSResponseListener(new OnCFSResponseListener() {
            @Override
            public void onResponseError(String resultText, int errorCode) {
                String filename = args.getString(KEY_CFS_FILE_NAME);
                String msg = "CFS download " + filename
                        + " error, [result] " + resultText
                        + " [message] " + errorCode;
                Log.e(TAG, msg);
                mDownloadingSources.remove(cloudId);
            }
            
            @Override
            public void onUriResponsed(String cloudId, String uri) {
            }
            
            @Override
            public void onHomeCloudUnavailable(int status) {
                String msg = "CFS download HomeCloud file, HomeCloud is unavailable...";
                Log.w(TAG, msg);
                // An unavailable HomeCloud is turned into an error with code -10, so the in-flight
                // id is cleared there as well.
                onResponseError(msg, -10);
            }
            
            @Override
            public void onHomeCloudStatusUpdated(String deviceId, String deviceName, int status) {
            }
            
			@Override
			public void onAccountLogedIn(String account, String accountType) {
			}
			
			@Override
			public void onCloudContentUpdated() {
			}

			@Override
			public void onCloudLoadingComplete() {
			}
        });
        
        String cloudType = args.getString(KEY_CFS_CLOUD_TYPE);
        String account = args.getString(KEY_CFS_ACCOUNT);
        
        // Same token logic as refreshUri, but without the type-6 branch: every non-Drive type
        // starts directly with 10014.
        if(cloudType.equals(String.valueOf(2))){  
            checkTokenExpired(context, account, new TokenCheckerAsyncTask.OnTokenCheckedListener() {
                @Override
                public void onTokenChecked(boolean tokenAvailable) {
                    if (tokenAvailable) {
                        CloudUtils.addCFSHandler(handler);
                        CloudUtils.doBindCFS(context, messenger, 10014, args);
                    }else{
                        CloudUtils.addCFSHandler(handler);
                        CloudUtils.doBindCFS(context, messenger, 10018, args);
                    }
                }
            });
        }else{
            CloudUtils.addCFSHandler(handler);
            CloudUtils.doBindCFS(context, messenger, 10014, args);
        }
        
    }
    
    /**
     * Create arguments bundle for cloud related requests.
     * @param account
     *          the account name
     * @param cloudType
     *          the cloud type
     * @param cloudId
     *          the cloud id
     * @param fileId
     *          the cloud file id
     * @param fileName
     *          the download file name
     * @param appName
     *          the name of the  package who triggers the download, such as MusicBrowser
     * @return
     *          the created Bundle object
     */
    public static Bundle createCloudArgsBundle(final String account, final String cloudType,
            final String cloudId, final int fileId, final String fileName, final String appName) {
        // The list always holds exactly one file id.
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(fileId);
        
        Bundle args = new Bundle();
        args.putString(KEY_CFS_ACCOUNT, account);
        args.putString(KEY_CFS_CLOUD_ID, cloudId);
        args.putString(KEY_CFS_CLOUD_TYPE, cloudType);
        args.putIntegerArrayList(CloudUtils.KEY_CFS_CLOUD_FILE_IDS, list);
        args.putString(CloudUtils.KEY_CFS_FILE_NAME, fileName);
        args.putString(KEY_CFS_PACKAGE_NAME, appName);
        // The download path is derived from the cloud type, so it matches the folder that
        // getCloudDownloadedFilePath later searches.
        args.putString(KEY_CFS_DOWNLOAD_PATH, getCloudDownloadFolderAbs(cloudType));
        
        return args;
    }
    
    /**
     * Check token expired
     * 
     * @param context the context
     * @param account account name
     * @param listener the listener to be called after this check
     */
    public static void checkTokenExpired(final Context context,	final String account,
            final TokenCheckerAsyncTask.OnTokenCheckedListener listener) {
        // The token saved by the 20018 reply handling is validated online; onTokenChecked is
        // delivered on the main thread once the HTTP check completes.
        String token = PreferenceUtils.getInstance(context).getGoogleToken(account);
        TokenCheckerAsyncTask tokenChecker = new TokenCheckerAsyncTask(listener);
        tokenChecker.execute(token);
    }
    

	/**
	 * Callbacks are invoked only from CFSHandler and CFSContentRetrieveHandler; which ones fire
	 * depends on the reply code, so implementations can leave unused ones empty.
	 */
	public interface OnCFSResponseListener {
		public void onUriResponsed(String cloudId, String uri);
		public void onHomeCloudUnavailable(int status);
		public void onHomeCloudStatusUpdated(String deviceId, String deviceName, int status);
		public void onResponseError(String resultText, int errorCode);
		public void onCloudContentUpdated();
		public void onAccountLogedIn(String account, String accountType);
		public void onCloudLoadingComplete();
	}
    
    /**
     * Handler class to handle the cloud storage service's callback
     */
    public static class CFSHandler extends Handler {
        /**
         * Read once from KEY_CFS_IS_DOWNLOAD; it decides whether a 20014 reply is followed by a
         * 10015 download.
         */
        private boolean mIsDownload = false;
        protected String mCloudType;
        protected String mCloudId;
        protected String mFileName;
        protected String mAccount;
        protected Context mContext;
        private String mDeviceId;
        protected Bundle mBundle;
        protected OnCFSResponseListener mRespListener;
        /**
         * The same args bundle is kept and reused for every chained request, so fields written
         * into it later, such as the device id, travel with the next command.
         */
        public CFSHandler (Context context, Bundle args) {
            mContext = context;
            mBundle = args;
            mCloudType = args.getString(KEY_CFS_CLOUD_TYPE);
            mCloudId = args.getString(KEY_CFS_CLOUD_ID);
            mFileName = args.getString(KEY_CFS_FILE_NAME);
            mAccount = args.getString(KEY_CFS_ACCOUNT);
            mIsDownload = args.getBoolean(KEY_CFS_IS_DOWNLOAD, false);
            mBundle = args;
        } 
        
        @Override
        public void handleMessage(Message msg) {
            // Base Handler.handleMessage does nothing for a plain Handler; the work below depends
            // on the reply code in msg.what.
            super.handleMessage(msg);
            
            /*DBG*/Log.d(TAG, "[CFSHandler] handleMessage " + msg.what);
            
            // A handler removed from the map, by finish() or by notifySendFailed, ignores late
            // replies and cleans up instead.
            if (!mCFSHandlers.containsValue(this)) {
                finish();
                return;
            }
            // Check if the cloud file is already removed from DB
            if (mCloudId != null && mContext != null 
                    && !CfsUtils.isCloudFileExist(mContext, mCloudId)){
                // If the cloud file has gone from the provider, no listener callback is made and
                // the handler just finishes.
                finish();
                return;
            }
            
            ResponseModel responseModel = getResponseModel(msg);
            
            // A reply without a ResponseModel ends the request silently, with no listener call.
            if(responseModel==null) {
            	finish();
            	return;
            }
            
            // Result codes -1 and 803 are both routed to onResponseError with the text and ErrMsg,
            // and the handler then finishes.
            if (responseModel.resultCode == -1
			        || responseModel.resultCode == 803) {
                Log.v(TAG, "Error code : "
                		+ responseModel.resultText + " " + responseModel.ErrMsg); 
                /*DBG*/Log.d(TAG, "Request args: " + mAccount + ", " + mCloudType + ", " + mCloudId);
                
                if (mRespListener != null)
                    mRespListener.onResponseError(
                            responseModel.resultText, responseModel.ErrMsg);
                
                finish();
                return;
            }
            
            switch (msg.what) {
            // Only the first device in the reply is used; the id, name and state lists are read at
            // the same index.
            case 20007: // HomeCloud device status
                String homecloud_account = responseModel.accountName;
                List<String> homecloud_name = responseModel.deviceNameList;
                List<String> homecloud_id = responseModel.deviceIDList;
                List<Integer> homecloud_status = responseModel.deviceStateList;
                
                if (homecloud_name != null && homecloud_name.size() > 0) {
                    String deviceId = homecloud_id.get(0);
                    String deviceName = homecloud_name.get(0);   
                    mDeviceId = deviceId;
                    // Writing the device id into mBundle makes the chained 10014, and any 10015
                    // after it, carry this device.
                    mBundle.putString(KEY_CFS_DEVICE_ID, deviceId);
                    int status = homecloud_status.get(0);
                    
                    // The device id saved here is what downloadCloudFile(Context, TrackSource)
                    // later reads for this account.
                    PreferenceUtils.getInstance(mContext).setHomeCloudDeviceId(homecloud_account, deviceId);
                    PreferenceUtils.getInstance(mContext).setHomeCloudStatus(status);
                    
                    // States 1 and 2 send 10014 and return without finishing, so the handler stays
                    // registered for that reply; 0 and 4 notify the listener and fall through to
                    // finish; any other state just finishes.
                    switch(status){
                    
                    case 1:
                    case 2: {
                        // Valid HomeCloud, ready for access
                        Messenger messenger = new Messenger(this);
                        CloudUtils.doBindCFS(mContext, messenger, 10014, mBundle);
                        return;
                    }
                    case 0:
                    case 4:{
                        //notify user the HomeCloud is not available
                        if (mRespListener != null)
                            mRespListener.onHomeCloudUnavailable(status);
                    }
                    }
                } else {
                    // A reply listing no devices is reported as error -1 with no text.
                    Log.e(TAG, "No HomeCloud available for account: " + mAccount);
                    
                    if (mRespListener != null)
                        mRespListener.onResponseError(null, -1);
                }
                break;
            
            // The service's reply carries no URI itself; the refreshed URI is read from the
            // "rawfile_uri" column of the file's row via CfsUtils.getOneFile.
            case 20014: // content URI refreshed
                if (mCloudId != null) {
                    String uri = null;
                    // Without a context the cursor cannot be queried, so the handler finishes with
                    // no callback.
                    if(mContext ==null)
                        break;
                    Cursor c = CfsUtils.getOneFile(mContext, mCloudId);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            uri = c.getString(c.getColumnIndex("rawfile_uri"));
                        }
                        c.close();
                    }
                    
                    // With an empty URI the listener gets an error, and the handler finishes below.
                    if (TextUtils.isEmpty(uri)) {
                        Log.e(TAG, "[Error] Get empty URI from CFS");
                        if (mRespListener != null)
                            mRespListener.onResponseError(null, -1);
                        
                    } else {
                        if (mRespListener != null)
                            mRespListener.onUriResponsed(mCloudId, uri);
                        
                        // Request for download
                        if (mIsDownload){
                            Messenger messenger = new Messenger(this);
                            CloudUtils.doBindCFS(mContext, messenger,
                                    10015, mBundle);
                            return;
                        }
                    }
                }
                
                break;
            
            // Clears the in-flight id first, so the same file can be requested again even if the
            // track update below finds nothing.
            case 20015: { // Download by CFS finished
                Log.v(TAG, "Download [" + mFileName + "] via CFS finished");
                mDownloadingSources.remove(mCloudId);
                
                // The whole folder for this cloud type is scanned, not only the new file.
                String path = getCloudDownloadFolderAbs(mCloudType);
                // Ask media store to scan the new downloaded path
                DataUtils.scanFolderMedia(mContext, path);
                
                // wait a while to let MediaStore scan the downloaded file,
                // then update the track source info
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The track is looked up by file name; if none is found, nothing is
                        // updated, but the handler still finishes.
                        TrackSource source = MusicUtils.getTrackSourceByName(
                                mContext, mFileName);
                        if(source!=null) {
                        		long audio_id = source.mAudioId;
                        		String name = source.mDisplayName;
                            int displayCount = MusicUtils.updateCloudTrackSourceInfo(mContext, mCloudId, source);
                            Log.i(TAG, "Update " + displayCount + " downloaded track: " + audio_id + " - " + name);
                        }
                       finish();
                    }
                }, 2500);
                 
                // Returning here skips the finish() at the end of handleMessage; finishing now
                // would clear mContext and mFileName before the delayed runnable uses them.
                return;
            }
            
			// An empty token is reported as error -1; otherwise it is saved for the account and
			// the original request is retried as 10014, and the handler stays registered.
			case 20018: { // Google token refreshed
				String tokenStr = responseModel.token;
				if (TextUtils.isEmpty(tokenStr)) {
					Log.e(TAG, "[Error] Get null token from CFS");
					if (mRespListener != null)
						mRespListener.onResponseError(null, -1);
				} else {
					PreferenceUtils.getInstance(mContext).setGoogleToken(
							mAccount, tokenStr);
					Messenger messenger = new Messenger(this);
					CloudUtils.doBindCFS(mContext, messenger,
							10014, mBundle);
					return;
				}
			}
				
				break;
            default:
                Log.d(TAG, "Un-handled response");
                break;
            }
            // Every reply path that did not return to wait for a chained reply ends the request
            // here.
            finish();
        }
        
        /**
         * Set the OnCFSResponseListener to be called when CFS responds
         * @param listener the listener to be called
         */
        public void setOnCFSResponseListener(OnCFSResponseListener listener) {
            // Can be set any time before a reply arrives; finish() clears it.
            mRespListener = listener;
        }
        
        /**
         * Finish the CFS handler
         */
        public void finish() {
            // Clears pending messages on this handler only; the delayed runnable posted in the
            // 20015 case is on a separate Handler and is not affected.
            removeCallbacksAndMessages(null);
            mCFSHandlers.remove(this.hashCode());
            // With two handlers registered, finishing one leaves one in the map and keeps the
            // binding; finishing the second empties the map and unbinds.
            if (mCFSHandlers.size() <= 0) {
                doUnBindCFS(mContext);
            }
            // The fields are cleared after unbinding because doUnBindCFS still needs mContext.
            mBundle = null;
            mContext = null;
            mRespListener = null;
        }
    }
    
   /**
    * Response Handler to handle the cloud storage service response for current content view
    * 
    */
   public static class CFSContentRetrieveHandler extends CFSHandler {
      
      /**
       * Handles content listing, login and HomeCloud status replies for a view and reports them to
       * the listener instead of chaining commands.
       */
      public CFSContentRetrieveHandler(Context context, Bundle bunle) {
          super(context, bunle);
      }
      
      @Override
      public void handleMessage(Message msg) {
          
          // Same cancellation rule as the base class: a handler missing from the map is finished
          // and ignores the reply.
          if(!mCFSHandlers.containsValue(this)) {
              Log.v(TAG, "Get response from CFS but handler is canceled.");
              finish();
              return;
          }
          
         /*DBG*/Log.d(TAG, "[CFSContentRetrieveHandler] handleMessage " + msg.what);
         ResponseModel responseModel = getResponseModel(msg);
         // A null response only logs and returns, leaving the handler registered for further
         // replies.
         if (responseModel == null) {
            Log.w(TAG, "Get null response from CFS...");
            return;
         } else if (responseModel.resultCode != 803 && responseModel.resultCode != -1) {
        	    Bundle bundle = msg.getData();
            switch (msg.what) {
            // 20001 and 20002 need no callback but still reach the finish below.
            case 20001:
               break;
            case 20002:
            	break;
            // Code 1 means loading is complete and the handler finishes afterwards; any other
            // result only reports updated content, and the handler stays registered for later
            // 20003 replies.
            case 20003: { // content catalog refreshed
            	if(mRespListener != null){
            		if (responseModel.resultCode == 1){
						mRespListener.onCloudContentUpdated();
						mRespListener.onCloudLoadingComplete();
						break;
            		}
            		else
            			mRespListener.onCloudContentUpdated();
            	}
            	break;
            }
            	
            // The login state is read from the raw bundle under "accountIsLoginKey" and shown in a
            // dialog, which needs mContext to be able to display one.
            case 20005:{ // is login
                boolean isLogIn = bundle.getBoolean("accountIsLoginKey");
            	new AlertDialog.Builder(mContext)
            	.setTitle("Is login?").setMessage(" " + isLogIn)
            	.create().show();
            	break;
            }
            // The listener receives this handler's cloud type as its second argument, not the
            // account type from the reply.
            case 20006:{ // account login notification
               String account = responseModel.accountName;
               String accountType = responseModel.accountType;
               String cloudType = mCloudType;
               
				if (mRespListener != null) {
					mRespListener.onAccountLogedIn(account, cloudType);
					// For type 6 the handler returns without finishing, staying registered for the
					// next reply; with no listener set, it always reaches the finish below.
					if (Integer.valueOf(cloudType) == 6) {
						return;
					}
				}
				break;
				}
				
            // Unlike the base class, a usable device is reported to the listener with its id, name
            // and state instead of being followed by a 10014 request.
            case 20007: { // HomeCloud status
               String homecloud_account = responseModel.accountName; 
               List<String> homecloud_name = responseModel.deviceNameList;
               List<String> homecloud_id = responseModel.deviceIDList;
               List<Integer> homecloud_status = responseModel.deviceStateList;
               
                if (homecloud_name != null && homecloud_name.size() > 0) {
                    String deviceId = homecloud_id.get(0);
                    String deviceName = homecloud_name.get(0);
                    int status = homecloud_status.get(0);
                    
                	PreferenceUtils.getInstance(mContext).setHomeCloudDeviceId(homecloud_account, deviceId);
                	PreferenceUtils.getInstance(mContext).setHomeCloudStatus(status);
                	
                	// With no devices, the listener receives null id and name and state -1.
                	if (mRespListener != null)
                		mRespListener.onHomeCloudStatusUpdated(deviceId, deviceName, status);
                	break;
                } 
                
                // No HomeCloud available
                if (mRespListener != null)
                	mRespListener.onHomeCloudStatusUpdated(null, null, -1);
                
                Log.w(TAG, "No HomeCloud available for account: " + mAccount);
            }
               break;
            // Any other code is handled by the base class handling, which applies its own checks
            // and its own finish or chaining.
            default:
               super.handleMessage(msg);
               break;
            }
            
            // Only a 20003 reply that is not complete keeps the handler registered; every other
            // dispatched code ends it.
            if(msg.what == 20003){
            	if(responseModel.resultCode == 1)
            		finish();
            }else{
            	finish();
            }
            
         } else {
        	 // Error replies are only logged, and the handler stays registered.
        	 Log.v(TAG, "[Bad response model] Error code : " + responseModel.resultText + " " + responseModel.ErrMsg);
         }
      }
      
      /**
       * Unlike the base version, this keeps mContext, mBundle and mRespListener, so the handler
       * object can still reach its listener after it has been deregistered.
       */
      @Override
      public void finish() {
          removeCallbacksAndMessages(null);
          mCFSHandlers.remove(this.hashCode());
          if (mCFSHandlers.size() <= 0) {
              doUnBindCFS(mContext);
          }
      }
   }
   
   /**
    * Runs the token lookup off the main thread and reports the result on it through
    * OnTokenCheckedListener.
    */
   public static class TokenCheckerAsyncTask extends AsyncTask<String, Integer, Boolean> {
	
	   /**
	    * Always set through the constructor; onPostExecute calls it without a null check.
	    */
	   private OnTokenCheckedListener mListener;
	   
	   public TokenCheckerAsyncTask(OnTokenCheckedListener listener) {
		   mListener = listener;
	   }
	   
		@Override
		protected Boolean doInBackground(String... params) {
			//`true` indicating the current token is available and `false` the other way around
			HttpURLConnection conn = null;
			try{
				// The token is appended to the query as is; a null token becomes the text "null".
				String token = params[0];
				URL url = new URL("https://www.googleapis.com/oauth2/v1/tokeninfo?access_token="+token);
				conn = (HttpURLConnection) url.openConnection();
				// getResponseCode opens the connection and performs the request, so network
				// failures surface here as IOException.
				int serverCode = conn.getResponseCode();
				// Only 400 and 401 mark the token as rejected; any other status, for example 200
				// or 500, counts as available.
				if(serverCode == 400 || serverCode == 401){
					return false;
				}
			}catch (MalformedURLException e) { 
			    // the token is treated as available when the check fails
			}catch (IOException e) {
			    // the token is treated as available when the check fails
			}finally {
				// The connection is closed on every path, including the early return false.
				if (conn != null) {
					conn.disconnect();
				}
			}
			// Reached after any status other than 400 or 401, or after an exception, so a failed
			// check still reports the token as available.
			return true;
		}

	
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		
	   @Override
		protected void onPostExecute(Boolean result) {
         Log.d(TAG, "Token available = " + result);
			// Runs on the main thread, where the callers register their handler and call
			// doBindCFS.
			mListener.onTokenChecked(result);
		}

	   /**
	    * Receives true when the token was not rejected by the server.
	    */
	   public interface OnTokenCheckedListener {
		   public void onTokenChecked(boolean tokenAvailable);
	   }
   }
}
