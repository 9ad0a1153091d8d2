/*
 * Records music usage events to Google Analytics through one static tracker, and keeps two running
 * tallies in the GA shared preferences between sends. init must run first: it stores the context
 * and creates the tracker only when analytics are enabled. While the tracker is null,
 * isTrackingEnabled returns false and every recorder and sender does nothing. recordListening adds
 * up listening time and collects the ids of tracks played long enough; sendListeningTime and
 * sendEmotionRanking later read, clear and report those tallies.
 */
package com.teltario.music.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.teltario.music.model.source.TrackSource;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Analytics
{
	/**
	 * Null until init succeeds with analytics enabled; every send path checks it, either directly
	 * or through isTrackingEnabled.
	 */
	private static Tracker tracker;
	/**
	 * Set by init and shared with PlaylistTrackingTask, which queries the database with it.
	 */
	static Context context;

	public static synchronized void recordListening(final long startTime, TrackSource source)
    {
        if (isTrackingEnabled("MusicTracking", "ListenMusic"))
            if (startTime > 0L && System.currentTimeMillis() - startTime > 0L)
            {
                SharedPreferences sp = context.getSharedPreferences("GA", 0x0);
                Editor editor = sp.edit();

                long duration = sp.getLong("ListeningTime", 0L);
                long listenDuration = System.currentTimeMillis() - startTime;
                duration += listenDuration;
                editor.putLong("ListeningTime", duration);

                if (source != null && isTrackingEnabled("MusicEmotionTracking", ""))
                {
                    // A listen counts once it runs past a third of the track duration: with a
                    // duration of 180000, a listen of 70000 passes, since 70000 > 60000.
                    if (listenDuration > source.duration / 3L)
                    {
                        // Ids are kept as one comma-separated string, one entry per qualifying
                        // listen, so that repeats can be counted later.
                        String audioIds = sp.getString("Emotion", "");
                        if (audioIds.equals(""))
                        {
                        	editor.putString("Emotion", String.valueOf(source.audioId));
                        }
                        else
                        {
                        	audioIds += "," + String.valueOf(source.audioId);
                        	editor.putString("Emotion", audioIds);
                        }
                    }
                }
                // One commit stores the added time and any appended id together.
                editor.commit();
            }
    }

	/**
	 * Works like sendEvent but also sets the numeric event value, which callers use for counts.
	 */
	private static void sendEventWithValue(String category, String action, String label, long value)
	{
		try
        {
			boolean enable = isTrackingEnabled(category, action);
        	if(tracker != null && enable)
         	{
        		// Build and send an Event.
        		tracker.send(new HitBuilders.EventBuilder()
			            .setCategory(category)
			            .setAction(action)
			            .setLabel(label)
			            .setValue(value)
			            .build());

        		Log.d("GoogleAnalytics", "category : "+category+", action : "+action+", label : "+label+", value : "+value);
         	}
        }
        catch(Exception e)
        {
        	// ignored
        }
	}

	public static void trackHiddenFolders(Set<String> folders)
    {
        if(folders.size() > 0 && isTrackingEnabled("FolderManagerTracking", "HideFolder"))
        {
            Iterator i = folders.iterator();
            StringBuilder sb = new StringBuilder();
            String s;
            // A comma follows each folder, the last one included, so the trailing comma is cut
            // below; the size check above guarantees there is one.
            for(; i.hasNext(); sb.append(","))
            {
                s = (String)i.next();
                sb.append(s);
            }

            // For folders a and b the builder holds a,b, with a trailing comma at index 3, and
            // deleting from there leaves a,b.
            int lastDivide = sb.lastIndexOf(",");
            sb.delete(lastDivide, sb.length());
            
            sendEventWithValue("FolderManagerTracking", "HideFolder", sb.toString(), folders.size());
        }
    }
	
	public static void trackColorTheme(boolean isDarkBackground, int colorIndex)
    {
        if(isTrackingEnabled("ColorThemeTracking", ""))
        {
            String colorTheme;
            // A small index and its hundredfold form map to the same name; any other value gets
            // the default name.
            switch(colorIndex)
            {
            case 1:
            case 100:
            	colorTheme = "RED";
                break;

            case 2:
            case 200:
            	colorTheme = "ORANGE";
                break;

            case 3:
            case 300:
            	colorTheme = "PURPLE";
                break;

            case 4:
            case 400:
            	colorTheme = "NAVY";
                break;

            case 5:
            case 500:
            	colorTheme = "BLUE";
                break;

            case 6:
            case 600:
            	colorTheme = "SKY";
                break;

            case 7:
            case 700:
            	colorTheme = "SEAGREEN";
                break;

            case 8:
            case 800:
            	colorTheme = "CYAN";
                break;

            default:
            	colorTheme = "RIGIN_GREEN";
                break;
            }

            String label;
            if(isDarkBackground)
            	label = "SetDarkBackground";
            else
            	label = "SetLightBackground";

            // The background choice becomes the action and the colour name the label, so
            // isTrackingEnabled is decided by the category switch alone.
            sendEvent("ColorThemeTracking", label, colorTheme);
        }
    }

	/**
	 * Maps a numeric cloud type string to the source name used as the PlayMusic label. A null
	 * string also throws NumberFormatException and is reported as Local, as is any unlisted
	 * number.
	 */
	private static String getSourceName(String cloudType)
	{
		String source;
		int sourceType = -1;
		try
        {
        	sourceType = Integer.valueOf(cloudType);
        }
        catch(NumberFormatException e1)
        {
        	// non-numeric types are reported as local
        }
        switch(sourceType)
        {
        case 1:
            source = "WifiDirect";
            break;
        case 2:
            source = "GoogleDrive";
            break;
        case 3:
            source = "Dropbox";
            break;
        case 4:
            source = "SkyDrive";
            break;
        case 5:
            source = "AsusWebStorage";
            break;
        case 6:
        	source = "HomeCloud";
            break;
        case 7:
        	source = "Baidu";
            break;
        case 100:
            source = "Dlna";
            break;
        default:
            source = "Local";
            break;
        }
		return source;
	}

	 /**
	  * Maps an editor field index to its name and sends it as the label; an index with no mapping,
	  * such as 2, sends nothing.
	  */
	 public static void trackAutoCorrection(int field)
	 {
		 if(isTrackingEnabled("EditorTracking", "AutoCorrection"))
         {
			 String fieldName;
             switch(field)
             {
             case 0:
             	fieldName = "Title";
              break;

             case 1:
             	fieldName = "Album";
              break;

             case 3: 
             	fieldName = "Artist";
              break;

             case 4:
             	fieldName = "Geners";
              break;

             case 5: 
             	fieldName = "Composer";
              break;

             case 6:
             	fieldName = "Lyrics";
             break;

             case 0x10000:
             	fieldName = "All";
             break;

             default: 
             	fieldName = "";
             break;
             }

             if(fieldName.length() > 0)
            	 sendEvent("EditorTracking", "AutoCorrection", fieldName);
         }
	 }

	/**
	 * Sends a category, action and label event when the tracker exists and isTrackingEnabled
	 * allows it; any failure while building or sending is swallowed.
	 */
	public static void sendEvent(String category, String action, String label)
    {
        try
        {
        	boolean enable=isTrackingEnabled(category, action);
        	if(tracker != null && enable)
         	{
        		// Build and send an Event.
        		tracker.send(new HitBuilders.EventBuilder()
			            .setCategory(category)
			            .setAction(action)
			            .setLabel(label)
			            .build());

        		Log.d("GoogleAnalytics", "category : "+category+", action : "+action+", label : "+label);
         	}
        }
        catch(Exception e)
        {
        	// ignored
        }
    }

	/**
	 * Classifying the playlist needs a database query, so each call runs it on a new thread.
	 */
	public static synchronized void trackPlayList(long[] ids)
    {
        if(isTrackingEnabled("MusicTracking", "PlayList"))
        {
        	Thread thread = new Thread(new PlaylistTrackingTask(ids));
            thread.start();
        }
    }

	public static void trackEvent(String category, String action)
    {
        sendEvent(category, action, "");
    }

	/**
	 * Starts from whether the tracker exists and analytics are enabled for the context, and only
	 * then applies the per-switch config; if a config call throws, the value set before the throw
	 * is returned.
	 */
	private static boolean isTrackingEnabled(String category, String action)
    {
        boolean enable = true;
        if(tracker == null)
            enable = false;
        else
        	enable = GoogleAnalyticsConfig.isAnalyticsEnabled(context);
        
        if(enable)
        {
        try{
        	// the action switch applies first, a matching category switch overrides it
        	if(action.equals("AutoCorrection"))
            {
            	enable = GoogleAnalyticsConfig.isAutoCorrectionEnabled();
            }
            else if(action.equals("EditInfo"))
            {
            	enable = GoogleAnalyticsConfig.isEditInfoEnabled();
            }
            else if(action.equals("EditAlbumArt"))
            {
            	enable = GoogleAnalyticsConfig.isEditAlbumArtEnabled();
            }
            else if(action.equals("EditLyrics"))
            {
            	enable = GoogleAnalyticsConfig.isEditLyricsEnabled();
            }
            else if(action.equals("LookLyrics"))
            {
            	enable = GoogleAnalyticsConfig.isLookLyricsEnabled();
            }
            else if(action.equals("SearchFromInternet"))
            {
            	enable = GoogleAnalyticsConfig.isSearchFromInternetEnabled();
            }
            else if(action.equals("PlayMusic"))
            {
            	enable = GoogleAnalyticsConfig.isPlayMusicEnabled();
            }
            else if(action.equals("PlayList"))
            {
            	enable = GoogleAnalyticsConfig.isPlayListEnabled();
            }
            else if(action.equals("ListenMusic"))
            {
            	enable = GoogleAnalyticsConfig.isListenMusicEnabled();
            }
            else if(action.equals("SetRingtone"))
            {
            	enable = GoogleAnalyticsConfig.isSetRingtoneEnabled();
            }
            else if(action.equals("StartEqualizer"))
            {
            	enable = GoogleAnalyticsConfig.isStartEqualizerEnabled();
            }
            else if(action.equals("StartAudioWizardEqualizer"))
            {
            	enable = GoogleAnalyticsConfig.isStartAudioWizardEnabled();
            }
            
            // An empty action, as the emotion and colour checks pass, matches none of the action
            // branches, so this category switch alone decides.
            if(category.equals("MusicEmotionTracking"))
            {
            	enable = GoogleAnalyticsConfig.isMusicEmotionTrackingEnabled();  
            }
            else if(category.equals("FolderManagerTracking"))
            {
            	enable = GoogleAnalyticsConfig.isFolderManagerTrackingEnabled();
            }
            else if(category.equals("ColorThemeTracking"))
            {
            	enable = GoogleAnalyticsConfig.isColorThemeTrackingEnabled();
            }
            else if(category.equals("BannerTracking"))
            {
            	enable = GoogleAnalyticsConfig.isBannerTrackingEnabled();
            }
        }
        catch(Exception e)
        {
        	// ignored
        }
        }
        
        return enable;
    }

	public static synchronized void sendEmotionRanking()
    {
        try
        {
        	// The stored ids are read and removed before the enabled check, so a disabled run
        	// still clears them.
        	SharedPreferences sp = context.getSharedPreferences("GA", 0);
            String audioIds = sp.getString("Emotion", "");

            Editor editor = sp.edit();
            editor.remove("Emotion");
            editor.commit();

            if(isTrackingEnabled("MusicEmotionTracking", ""))
            {
                // An empty store splits into one empty id counted once, which stays below the
                // threshold, so nothing is sent.
                String ids[] = audioIds.split(",");
                if(ids.length > 0)
                {
                	 // Counts each id: for 7,3,7 the map holds 7 to 2 and 3 to 1.
                	 HashMap map = new HashMap();
                     for(int i = 0; i < ids.length; i++)
                     {
                         String id = ids[i];
                         int count = 1;
                         if(map.get(id) != null)
                         {
                             int preCount = ((Integer)map.get(id)).intValue();
                             count += preCount;
                         }
                         map.put(id, Integer.valueOf(count));
                     }

                     List mapList = new LinkedList(map.entrySet());
                     Collections.sort(mapList, new EmotionComparator());

                     // The first entry after sorting with EmotionComparator is reported, and only
                     // when its count is above 3.
                     java.util.Map.Entry emotionItem = (java.util.Map.Entry)mapList.iterator().next();
                     int emotionCount = ((Integer)emotionItem.getValue()).intValue();
                     if(emotionCount > 3)
                     {
                    	sendEventWithValue("MusicEmotionTracking", "RankMusic", "", emotionCount);
                     }
                }
            }
        }
	    catch(Exception e)
	    {
	    	// ignored
	    }
    }

	public static synchronized void sendListeningTime()
    {
        try
        {
        	SharedPreferences sp = context.getSharedPreferences("GA", 0);
            // As with the emotion ids, the time is cleared before the check, so it is never resent
            // or carried over.
            long duration = sp.getLong("ListeningTime", 0L);

            Editor editor = sp.edit();
            editor.remove("ListeningTime");
            editor.commit();

            if(tracker != null && isTrackingEnabled("MusicTracking", "ListenMusic"))
            {
                if(duration > 0L)
                {
                    HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
                    builder.setCategory("MusicTracking");
                    builder.setAction("ListenMusic");
                    // Stored milliseconds are sent as whole seconds in custom metric 1, so 125500
                    // becomes 125.
                    builder.setCustomMetric(1, duration/1000L);
                    tracker.send(builder.build());
                    
                	Log.d("GoogleAnalytics", "sendListenMusicEvent : "+ duration/1000L );
                }
            }
        }
        catch(Exception e)
        {
        	// ignored
        }
    }

	
	/**
	 * A null source throws inside the try and is swallowed, so no event is sent.
	 */
	public static synchronized void trackPlayMusic(TrackSource source)
    {
        try
        {
            if(tracker != null && isTrackingEnabled("MusicTracking", "PlayMusic"))
            {
            	String sourceName = getSourceName(source.cloudType);
            	// The lowercased extension goes into custom dimension 1 and the source name into
            	// the label.
            	String musicFormat = AudioFormats.getExtension(source.displayName).toLowerCase();
            	tracker.send(new HitBuilders.EventBuilder()
			            .setCategory("MusicTracking")
			            .setAction("PlayMusic")
			            .setLabel(sourceName)
			            .setCustomDimension(1, musicFormat)
			            .build());
            	Log.d("GoogleAnalytics", "sendPlayMusicEvent : "+ sourceName +", musicFormat : "+musicFormat);
            }
        }
        catch(Exception e)
        {
        	// ignored
        }
    }

	/**
	 * The context is stored even when analytics are disabled, so the preference-based methods can
	 * still reach it; the tracker is created only when analytics are enabled.
	 */
	public static void init(Context context)
    {
        try
        {
        	Analytics.context = context;
        	if(GoogleAnalyticsConfig.isAnalyticsEnabled(context))
            {
        		// Get the Google Analytics singleton.
        		tracker = GoogleAnalytics.getInstance(context).newTracker(GoogleAnalyticsConfig.getPropertyId());
            	tracker.setSampleRate(GoogleAnalyticsConfig.getSampleRate());
            	tracker.enableExceptionReporting(true);
                tracker.enableAutoActivityTracking(true);
                Log.d("GoogleAnalytics", "GoogleAnalytics init");

            }
        }
        catch(Exception e)
        {
        	// ignored
        }
    }

}
