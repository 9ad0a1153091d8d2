/*
 * Shows the rows of a cloud-storage Cursor as either folders or audio files, and in pick mode as
 * checkable tracks. The Cursor comes in through the constructor or changeCursor. getItem turns the
 * row at a position into a FolderItem or FileItem, and pick and play build TrackSource objects
 * from those items. bindView wires each row to playback, a popup menu or a checkbox. Picked tracks
 * live in the shared MusicUtils.SourceListMap, keyed by the cloud UID as a string. The adapter
 * keeps the host CloudContentActivity's misPickAll flag and select-all checkbox in step with that
 * map. getItem, pick and checkSelectAllItem all move the shared cursor, so code that reads the
 * current row must run after any such call has put it back.
 */
package com.teltario.music.cfs;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltario.music.CloudContentActivity;
import com.teltario.music.MusicUtils;
import com.teltario.music.R;
import com.teltario.music.cfs.dataprovider.FileItem;
import com.teltario.music.cfs.dataprovider.FolderItem;
import com.teltario.music.db.DBHelper;
import com.teltario.music.download.DownloadUtils;
import com.teltario.music.source.TrackSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One of three row layouts is used, chosen by the pick-mode and folder flags fixed at
 * construction; the host activity is cast to CloudContentActivity wherever the cloud type, account
 * token or pick-all state is needed.
 */
public class CloudContentAdapter extends CursorAdapter implements CfsUtils.CloudTypes,
DownloadUtils.DownloadPaths,MusicUtils.Defs { 
    /**
     * When true, rows carry only _id and name; when false, rows also carry cloud, media and URI
     * columns read by getItem.
     */
    public boolean mIsFolder = true;
   	int mPose=-1;
    /**
     * Decoded once in the constructor and set as the icon background of every ViewHolder this
     * adapter creates.
     */
    private final BitmapDrawable mDefaultAlbumIcon;
    public PopupMenu popupMenu;
    /**
     * Row position of the last row whose options popup was opened, so the activity's menu handling
     * can find the row.
     */
    public int mSelectposition;
    Activity mActivity;
    /**
     * Public field that hides the superclass cursor; the constructor and changeCursor keep both
     * pointing at the same object, and getItem, pick and checkSelectAllItem move its position.
     */
    public Cursor mCursor;
    /**
     * In pick mode rows show checkboxes that edit SourceListMap instead of starting playback or
     * offering the options popup.
     */
    private boolean mPickMode;
    private int mTouchSlop;
    /**
     * Static, so the 500 ms tap debounce in play is shared by every adapter instance, not kept per
     * list.
     */
    private static long mLastClickTime =0;
    private PointF mInit;
    /**
     * True while no options popup is open; it is cleared when a popup is requested and set again
     * by that popup's dismiss listener, so repeated taps don't stack popups.
     */
    public boolean mPopupMenuCheck = true;
    
    /**
     * The default icon depends on isFolder: folder lists and file lists each decode their own
     * drawable resource.
     */
    public CloudContentAdapter(Activity ctx, Cursor c, boolean isFolder, boolean isPickMode) {
        super(ctx, c);
        mActivity = ctx;
        mCursor = c;
        mIsFolder = isFolder;
        mPickMode = isPickMode;
        mTouchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();
        Resources r = ctx.getResources();
        Bitmap b;
        if (isFolder)
        	b = BitmapFactory.decodeResource(r, R.drawable.asus_music_icon_l_s);
        else
        	b = BitmapFactory.decodeResource(r, R.drawable.asus_music_icon_m);	
        mDefaultAlbumIcon = new BitmapDrawable(ctx.getResources(), b);
    }

    public void setActivity(Activity a) {
        mActivity = a;
    }

    public boolean isFolder() {
        return mIsFolder;
    }
    
    /**
     * In pick mode, recomputes the activity's misPickAll flag before the cursor is handed to
     * super. The flag ends true only if every row's cloud UID is already in SourceListMap. A null
     * or empty cursor gives false. For three rows where only the first two are picked, the scan
     * stops at the third row and the flag is false.
     */
    @Override
    public void changeCursor(Cursor cursor) {
        
        // Assigned first so that getCount and getItem already see the new cursor during the scan
        // and any later binding.
        mCursor = cursor;
        if (mPickMode)
        {
        	((CloudContentActivity)mActivity).misPickAll = true;
        	if (cursor != null && cursor.getCount() > 0)
        	{
	        	cursor.moveToFirst();
	        	// A do-while is used because the count check above guarantees there is at least
	        	// one row to read.
	        	do {
	        		TrackSource trackSource = MusicUtils.getTrackSourceForCursor(cursor);
	        		if (!MusicUtils.SourceListMap.containsKey(String.valueOf(trackSource.getCloudUid())))
	        		{
	        			((CloudContentActivity)mActivity).misPickAll = false;
	        			// The first unpicked row settles the answer, so the scan stops there.
	        			break;
	        		}
	        		cursor.moveToNext();
				} 
	        while (!cursor.isAfterLast());
        	}
        	else
        		((CloudContentActivity)mActivity).misPickAll = false;
        }
        // CursorAdapter.changeCursor closes the previous cursor and notifies the list that the
        // data changed.
        super.changeCursor(cursor);		
    }

    @Override
    public int getCount() {
        // With no cursor the list reports zero rows.
        return mCursor == null ? 0 : mCursor.getCount();
    }

    /**
     * Moves mCursor to position and copies the row into a FolderItem, or in file mode into a
     * FileItem, which fits the same variable and is cast back to FileItem by callers.
     */
    @Override
    public Object getItem(int position) {
        mCursor.moveToPosition(position);
        FolderItem localfolder;
        if (mIsFolder) {
            localfolder = new FolderItem();
            localfolder.setID(mCursor.getInt(mCursor.getColumnIndex("_id")));
            localfolder.setName(mCursor.getString(mCursor.getColumnIndex("name")));
        } else {
            FileItem localfile = new FileItem();
            localfolder = localfile;
            localfile.setID(mCursor.getInt(mCursor.getColumnIndex("_id")));
            localfile.setCloudUID(mCursor.getString(mCursor.getColumnIndex("cloud_id")));
            localfile.setName(mCursor.getString(mCursor.getColumnIndex("name")));
            localfile.setFolderID(mCursor.getInt(mCursor.getColumnIndex("folder_id")));
            localfile.setMimeType(mCursor.getInt(mCursor.getColumnIndex("mimetype")));
            localfile.setThumbnailUri(mCursor.getString(mCursor.getColumnIndex("thumbnail_uri")));
            localfile.setDuration(mCursor.getInt(mCursor.getColumnIndex("duration")));
            String stUri = mCursor.getString(mCursor.getColumnIndex("rawfile_uri"));
            // The cloud type comes from the host activity, not from the row.
            int clounType =((CloudContentActivity)mActivity).getClounType();
            mCursor.getString(mCursor.getColumnIndex("cloud_id"));
            // For cloud type 2 the raw URI is read again from the row that CfsUtils.getOneFile
            // returns for this cloud id, and it replaces the list cursor's value when that query
            // returns a cursor.
            if (clounType == 2)
            {
            	Cursor fileCursor = CfsUtils.getOneFile(mActivity, mCursor.getString(mCursor.getColumnIndex("cloud_id")));
            	if (fileCursor != null)
            	{
             		  fileCursor.moveToFirst();	
                	  stUri = fileCursor.getString(fileCursor.getColumnIndex("rawfile_uri"));
                	  fileCursor.close();
                }
            }
            // A missing URI becomes an empty string so the builder and the token suffix below
            // still work.
            if (stUri == null) stUri = "";
            StringBuilder uri = new StringBuilder(stUri);            
            // The cloud type is stored as a string; the options popup later parses it back with
            // Integer.parseInt.
            localfile.setCloudID(String.valueOf(clounType));
            if (clounType==2)
            	uri.append("&access_token="+((CloudContentActivity)mActivity).getAccountToken());
            localfile.setRawFileUri(uri.toString());
            localfile.setArtist(mCursor.getString(mCursor.getColumnIndex("artist")));
            localfile.setAlbum(mCursor.getString(mCursor.getColumnIndex("album")));            
        }
        return localfolder;
    }

    /**
     * Both modes return the _id column; without a cursor the id is -1.
     */
    @Override
    public long getItemId(int position) {
    	long folderid;
        if (mCursor == null) {
            folderid = -1;
        }else {
	        mCursor.moveToPosition(position);
	        if (mIsFolder) {
	            folderid = mCursor.getInt(mCursor.getColumnIndex("_id"));
	        } else {
	            folderid = mCursor.getInt(mCursor.getColumnIndex("_id"));
	        }
	    }
	    return folderid;
    }

    /**
     * Pick mode takes priority over folder mode when choosing the layout. The ViewHolder caches
     * child lookups in the view's tag for reuse.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
    	View view;    
        if (mPickMode) {
            view = LayoutInflater.from(context).inflate(R.layout.track_list_item_picker, null);
        }else if (mIsFolder) {
        	view = LayoutInflater.from(context).inflate(R.layout.track_list_item,null); 
        } else {
        	view = LayoutInflater.from(context).inflate(R.layout.track_list_item_simple_combo, null);
        } 
        ViewHolder viewholder = new ViewHolder(view);
        view.setTag(viewholder);       
        return view;
    }

    /**
     * Folder rows get a name and a file count. File rows get title, artist, playback-state widgets
     * and either the options popup or the pick checkbox. Listeners capture the row position and
     * the TrackSource made at bind time.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {       
    	if (view!=null && cursor!=null){
    		final ViewHolder viewholder = (ViewHolder) view.getTag();
    		final int position = cursor.getPosition();  	
    		View album_content = viewholder.album_content_area;
    		if (mIsFolder) {
        		viewholder.line1.setText(cursor.getString(cursor.getColumnIndex("name")));  		
        		int id = cursor.getInt(cursor.getColumnIndex("_id"));
        		// Each folder bind runs its own query for that folder's files and uses only the
        		// row count.
        		Cursor files = CfsUtils.getAllFilesbyID(mActivity,id);
        		if (files!=null){
        			int numsongs = files.getCount();
                	String f = MusicUtils.makeAlbumsLabel(context, 0, numsongs, true);
                	viewholder.line2.setText(f);
                	files.close();	
                }       		        		
        	} else {
        		
    			// Built from the same row through getItem; pick returns null when the item has no
    			// raw URI.
    			final TrackSource pickSource = pick(position);
    			
    			// Views are recycled, so the album content area is shown and registered with the
    			// activity for row 0 only and hidden on every other row. Row 0 also rechecks the
    			// select-all state.
    			if (cursor.getPosition() == 0){    				    				
    					((CloudContentActivity)mActivity).setAlbumContentView(view);
    					album_content.setVisibility(View.VISIBLE);    				    				
    					checkSelectAllItem(position);
    			}else{
    					album_content.setVisibility(View.GONE);
	    		} 					 
        		viewholder.line1.setText(cursor.getString(cursor.getColumnIndex("name")));
        		String artis = cursor.getString(cursor.getColumnIndex("artist"));
        		// A null or whitespace-only artist shows the unknown-artist string.
        		if (artis == null || artis.trim().length() == 0){    				    				
        			viewholder.line2.setText(mActivity.getString(R.string.unknown_artist_name));
        		}else{
        			viewholder.line2.setText(artis);
                }
        		
        		// check if song is keeped on device        		
        		FileItem item = (FileItem) getItem(position);
        		int clounType =((CloudContentActivity)mActivity).getClounType();
        		String pinPath = null;
        		String fileName = item.getName();
                // Maps cloud types 2 to 7 to a subdirectory for kept-on-device copies; other types
                // leave pinPath null, and getExternalFilesDir(null) then yields the app's base
                // external files directory.
                switch (clounType) {
                	case 2:
                		pinPath = "/AsusMusic/googleDrive";
                		break;
                	case 3:
                		pinPath = "/AsusMusic/dropBox";
                		break;
                	case 4:
                		pinPath = "/AsusMusic/OneDrive";
                		break;
                	case 5:
                		pinPath = "/AsusMusic/AWS";
                		break;
                	case 6:
                		pinPath = "/AsusMusic/HomeCloud";
                		break;
                	case 7:
                		pinPath = "/AsusMusic/Baidu";
                		break;
                }
                File file = new File(mActivity.getExternalFilesDir(pinPath), fileName);
                if (file.exists()) 
                {
                	pinPath = file.getAbsolutePath();
                }
            	try
            	{
            		// The URI is rebuilt the same way as in getItem, including the type 2 token
            		// suffix, because the queue table is matched by that URI.
            		String path = cursor.getString(cursor.getColumnIndex("rawfile_uri"));
                    if (clounType == 2)
                    	path = path +"&access_token="+((CloudContentActivity)mActivity).getAccountToken();
            		// Playback state is shown only while the music service is bound.
            		if (MusicUtils.sService != null)
            		{
	        			boolean isplaying = false;
	            		boolean isinitialized = false; 
	            		long duration = -1;
	            		// Only the row of the currently playing track queries the service. Once a
	            		// positive duration is known, it is written to every queue row with this
	            		// URI.
	            		if (MusicUtils.isNowPlayingTrackSource(pickSource))
	            		{              			
	            			try
		        			{	
		        				isplaying = MusicUtils.sService.isPlaying();
		        				isinitialized = MusicUtils.sService.isPlayerInitialized();
		        				if (isinitialized) 
		        				{
		        					duration = MusicUtils.sService.duration();
		        				}
		        				if (duration > 0)
		        				{
		        					DBHelper dbh =  new DBHelper(mActivity);
		        					SQLiteDatabase db = dbh.getWritableDatabase();	        					
		        					if ((db != null) && db.isOpen()) {
		        						db.execSQL("update queue set duration = ? where uri = ?",
		        								new Object[] { String.valueOf(duration), path });
		        						db.close();
		        					}
		        				}
		        			}catch (RemoteException ex) {
		        			}
		        				        			
		        			// Playing but not initialized shows the buffering spinner, playing and
		        			// initialized shows the options, neither shows the spinner, and paused
		        			// but initialized shows the options.
		        			if ((isplaying == true) && (isinitialized == false))
		        			{        					
		        				viewholder.BufferingProgess.setVisibility(View.VISIBLE);
		        				viewholder.song_options_layout.setVisibility(View.GONE);
	        				}
		        			else if ((isplaying == true) && (isinitialized == true))
		        			{	
		        				viewholder.BufferingProgess.setVisibility(View.GONE);
		        				viewholder.song_options_layout.setVisibility(View.VISIBLE);
	            			}
		        			else if ((isplaying==false) && (isinitialized==false))
		        			{
		        				viewholder.BufferingProgess.setVisibility(View.VISIBLE);
		        				viewholder.song_options_layout.setVisibility(View.GONE);
		        			}
		        			else
		        			{
		        				viewholder.BufferingProgess.setVisibility(View.GONE);
		        				viewholder.song_options_layout.setVisibility(View.VISIBLE);
		        			}
		        			MusicUtils.addAnimation(mActivity, viewholder.play_indicator1, viewholder.play_indicator2, viewholder.play_indicator3,
	    							isplaying);
	            		}
	            		else
	            		{  
	            			// Rows that aren't playing hide the spinner and stop the indicator
	            			// animation; the options layout exists only outside pick mode.
	            			viewholder.BufferingProgess.setVisibility(View.GONE);
	            			if (!mPickMode)
	            				viewholder.song_options_layout.setVisibility(View.VISIBLE);
	            			MusicUtils.clearAnimation(viewholder.play_indicator1, viewholder.play_indicator2, viewholder.play_indicator3);
	            		}
            		}
            		
            		// Whenever the spinner shows, the options and all three play indicators are
            		// hidden so the spinner is shown alone.
            		if (viewholder.BufferingProgess.getVisibility()== View.VISIBLE)
            		{  
            			MusicUtils.clearAnimation(viewholder.play_indicator1, viewholder.play_indicator2, viewholder.play_indicator3);
            			viewholder.song_options_layout.setVisibility(View.GONE);
            			viewholder.play_indicator1.setVisibility(View.GONE);
        				viewholder.play_indicator2.setVisibility(View.GONE);
        				viewholder.play_indicator3.setVisibility(View.GONE);
            		}
            	} catch (Exception ex) {
            		
            	}
            	if (!mPickMode){
            		View song_options = viewholder.song_options_layout;
            		ImageView option_button = (ImageView) song_options.findViewById(R.id.option_button);
            		// The button is made non-clickable so taps on it reach the options container's
            		// listener below.
            		option_button.setClickable(false);
        			song_options.setOnClickListener(new View.OnClickListener(){
        				@Override
        				public void onClick(View view) {
        					// The popup offers add to queue (id 12), an add-to-playlist submenu
        					// (id 4), and either keep on device (30) or remove (31) and share
        					// (32). The choice is forwarded to the activity's
        					// onContextItemSelected.
        					mSelectposition = position;
        		            popupMenu = new PopupMenu(mActivity, view);        		        
        		            Menu menu = popupMenu.getMenu();
        		            menu.add(0, 12, 0, R.string.add_to_queue);	    
        		            menu.addSubMenu(0, 4, 0, R.string.add_to_playlist);
        		            // check if song is keeped on device
        		            if (pickSource.getCloudId()!=null)
        		            {
	        		            // The cloud type string stored by getItem is parsed back here; a
	        		            // value of -1 skips the keep, remove and share entries.
	        		            int clounType = Integer.parseInt(pickSource.getCloudId());
		        		        if(clounType!=-1)
		        		        {
		        		            FileItem item =(FileItem) getItem(position);
		        		            if(item!=null){
		        		            	String pinPath = null;
		        		            	String fileName = item.getName();
		        		                switch (clounType) {
		        		                	case 2:
		        		                		pinPath = "/AsusMusic/googleDrive";
		        		                		break;
		        		                	case 3:
		        		                		pinPath = "/AsusMusic/dropBox";
		        		                		break;
		        		                	case 4:
		        		                		pinPath = "/AsusMusic/OneDrive";
		        		                		break;
		        		                	case 5:
		        		                		pinPath = "/AsusMusic/AWS";
		        		                		break;
		        		                	case 6:
		        		                		pinPath = "/AsusMusic/HomeCloud";
		        		                		break;
		        		                	case 7:
		        		                    	pinPath = "/AsusMusic/Baidu";
		        		                    	break;
		        		                 }
		        		                // The kept copy is looked up under the public external
		        		                // storage directory with the same subpath; if it exists,
		        		                // remove and share are offered, otherwise keep.
		        		                File file = new File(Environment.
		        		                		getExternalStoragePublicDirectory(pinPath), fileName);
		        		                if (file.exists()) {
		        		                	menu.add(0, 31, 0, R.string.remove_from_device);
		        		                	menu.add(0, 32, 0, R.string.share);
		        		                }else{
		        		                	menu.add(0, 30,0, R.string.keep_on_device);
		        		                }		        		               		
		        		            }
		        		        }
        		            }
        		            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				                @Override
				                public boolean onMenuItemClick(MenuItem item) {            
				                	return mActivity.onContextItemSelected(item);
				                }
                            });
                            popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener(){
                            	@Override
                            	public void onDismiss(PopupMenu menu) {
                            		mPopupMenuCheck = true;
                            	}
                            });
        		            // A popup is shown only when none is open; the flag is cleared either
        		            // way and is set true again by the dismiss listener.
        		            if (mPopupMenuCheck){
        		            popupMenu.show();
        		            }
        		            mPopupMenuCheck = false;
        				}
        			});
        		}    		
        		    		
        		// The checkbox state comes from SourceListMap membership, because a recycled view
        		// may still carry another row's state.
        		if (mPickMode){
        		if (MusicUtils.SourceListMap.containsKey(String.valueOf(pickSource.getCloudUid()))) {
        			viewholder.chekboxBox.setChecked(true);
        		} else {
        			viewholder.chekboxBox.setChecked(false);
        		}        		
        		// The CheckBox has already toggled itself when this runs. The track is added to or
        		// removed from SourceListMap, the options menu is refreshed and the title shows
        		// the new count through pick_title. Checking rescans for select-all; unchecking
        		// clears the select-all checkbox and misPickAll directly.
        		viewholder.chekboxBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {						
						boolean isChecked = ((CheckBox) v).isChecked();
						if (isChecked)
						{							
							MusicUtils.SourceListMap.put(String.valueOf(pickSource.getCloudUid()), pickSource);
							mActivity.invalidateOptionsMenu();
							String selectedNum = String.format(mActivity.getResources().getString(R.string.pick_title), MusicUtils.SourceListMap.size());
							mActivity.setTitle(selectedNum);							
			        		checkSelectAllItem(position);	                       
						}
						else
						{
							MusicUtils.SourceListMap.remove(String.valueOf(pickSource.getCloudUid()));
							mActivity.invalidateOptionsMenu();
							String selectedNum = String.format(mActivity.getResources().getString(R.string.pick_title), MusicUtils.SourceListMap.size());
							mActivity.setTitle(selectedNum);
							((CloudContentActivity)mActivity).getplayallTextView().setText(R.string.select_all);
    	    				((CloudContentActivity)mActivity).getCheckall().setChecked(false);	
    	    				((CloudContentActivity)mActivity).misPickAll = false;
    	    				
						}
					}	        			
        		});
        		}
                // Outside pick mode a row tap starts debounced playback. In pick mode the tap
                // toggles the checkbox by hand, with the same map, title and select-all updates as
                // the checkbox listener.
                viewholder.list_item_area.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (!mPickMode){													
							play(position);    				
						}else{								
			        		boolean isChecked = viewholder.chekboxBox.isChecked();
							if (!isChecked)
							{
	 							MusicUtils.SourceListMap.put(String.valueOf(pickSource.getCloudUid()), pickSource);
				        		mActivity.invalidateOptionsMenu();
				        		String selectedNum = String.format(mActivity.getResources().getString(R.string.pick_title), MusicUtils.SourceListMap.size());
				        		mActivity.setTitle(selectedNum);
				        		viewholder.chekboxBox.setChecked(true);
				        		checkSelectAllItem(position);			        		
							}							
							else
							{
								MusicUtils.SourceListMap.remove(String.valueOf(pickSource.getCloudUid()));
								mActivity.invalidateOptionsMenu();
								String selectedNum = String.format(mActivity.getResources().getString(R.string.pick_title), MusicUtils.SourceListMap.size());
			        			mActivity.setTitle(selectedNum);
			        			viewholder.chekboxBox.setChecked(false);
								((CloudContentActivity)mActivity).getplayallTextView().setText(R.string.select_all);
								((CloudContentActivity)mActivity).getCheckall().setChecked(false);
								((CloudContentActivity)mActivity).misPickAll = false;								
							}							
						}						
					}    				
        		});        		
        	}  		
    		
    	}
    }
    /**
     * Ignores taps that come less than 500 ms after the last accepted one. For example, with an
     * accepted tap at 1000 ms, a tap at 1300 ms is dropped and one at 1600 ms plays. Otherwise it
     * builds a TrackSource for every row with a raw URI and passes the list and the tapped
     * position to MusicUtils.playAll.
     */
    private void play(int pos) {
        final long now = System.currentTimeMillis();
        if (now - mLastClickTime >= 500)
        {
        	mLastClickTime = System.currentTimeMillis();
        	List<TrackSource> NetWorkSourceList =  new ArrayList<TrackSource>();    	
        	for(int i=0;i< mCursor.getCount();i++){
        		FileItem item =(FileItem) getItem(i);
        		if (item.getRawFileUri() != null){ 
        			TrackSource nws = new TrackSource(String.valueOf(item.getID()));                          
                	nws.setTitle(item.getName());
                	nws.setAlbum(item.getAlbum() == null ? "" : item.getAlbum());
                	nws.setArtist(item.getArtist() == null ? "" : item.getArtist());
                	nws.setUri(item.getRawFileUri());
                	nws.setThumbnailUri(item.getThumbnailUri());
                	nws.setDuration(item.getDuration());
                	nws.setCloudId(item.getCloudID());
                	nws.setCloudUid(item.getCloudUID());
                	NetWorkSourceList.add(nws);
         		}        		
        	}	
        	MusicUtils.playAll(mActivity, NetWorkSourceList,pos);
        }    	
    }
    
    /**
     * Copies one row's item into a TrackSource with the same fields play uses, and returns null
     * when the item's raw URI is null.
     */
    public TrackSource pick(int pos) {
    	TrackSource nws = null;
    	FileItem item =(FileItem) getItem(pos);
        if(item.getRawFileUri() != null){
     		nws = new TrackSource(String.valueOf(item.getID()));                          
        	nws.setTitle(item.getName());
        	nws.setAlbum(item.getAlbum() == null ? "" : item.getAlbum());
        	nws.setArtist(item.getArtist() == null ? "" : item.getArtist());
        	nws.setUri(item.getRawFileUri());   
        	nws.setCloudId(item.getCloudID());
        	nws.setCloudUid(item.getCloudUID());
        	nws.setThumbnailUri(item.getThumbnailUri());
        	nws.setDuration(item.getDuration());
     	}
        return nws;
    }
    public Object onRetainNonConfigurationInstance() {
        return null;
    }	

    /**
     * Walks every row from the first and stops at the first track missing from SourceListMap. It
     * only ever sets select-all to true; clearing it is left to the checkbox and row listeners.
     * For two rows that are both picked, the loop ends with checkall true and the activity's
     * checkbox is checked.
     */
    public void checkSelectAllItem(int position) {
		mCursor.moveToFirst();
		boolean checkall = false;
		do {
			TrackSource  track = pick(mCursor.getPosition());
			if (!MusicUtils.SourceListMap.containsKey(String.valueOf(track.getCloudUid()))) {
    			checkall = false;
    			break;
    			} else {
    			checkall = true;   					
			}
			mCursor.moveToNext();
		}
    	while (!mCursor.isAfterLast());
		if (checkall) {
			((CloudContentActivity)mActivity).getCheckall().setChecked(true);
			((CloudContentActivity)mActivity).misPickAll = true;
   		}
		// Puts the cursor back on the caller's row, because bindView goes on reading the current
		// row after this call.
		mCursor.moveToPosition(position);
	}
    /**
     * Caches a row's child views. The checkbox and the play-all text are looked up only in pick
     * mode, and the content area and options layout only outside it, so the others stay null.
     */
    class ViewHolder
    {
    	View track_list_content_area;    	
    	CharArrayBuffer buffer1;
    	char[] buffer2;
		ImageView icon;
		TextView line1;
		TextView line2;
		TextView duration;					
		ImageView play_indicator1;
		ImageView play_indicator2;
		ImageView play_indicator3;
		ProgressBar BufferingProgess;
		CheckBox chekboxBox;
		TextView playallTextView;
		View album_content_area;
		View list_item_area;
		View song_options_layout;

		
		public ViewHolder(View v)
		{
			icon =  (ImageView) v.findViewById(R.id.icon);
			// Every row starts with the adapter's shared default icon as its background.
			icon.setBackgroundDrawable(mDefaultAlbumIcon);
			line1 = (TextView) v.findViewById(R.id.line1);
			line2 = (TextView) v.findViewById(R.id.line2);
			duration = (TextView) v.findViewById(R.id.duration);					
			play_indicator1 = (ImageView) v.findViewById(R.id.play_indicator1);
			play_indicator2 = (ImageView) v.findViewById(R.id.play_indicator2);
			play_indicator3 = (ImageView) v.findViewById(R.id.play_indicator3);
	        BufferingProgess =  (ProgressBar) v.findViewById(R.id.BufferingProgess);
	        if (mPickMode){
	        	chekboxBox = (CheckBox) v.findViewById(R.id.go_go);
	        	playallTextView = (TextView) v.findViewById(R.id.play_all_listitem);

            } else{
            	// Outside pick mode the duration text is always hidden.
            	duration = (TextView) v.findViewById(R.id.duration);
            	duration.setVisibility(View.GONE);
            	track_list_content_area = v.findViewById(R.id.track_list_content_area);
            }							   	
	    	buffer1 = new CharArrayBuffer(100);
	    	buffer2 = new char[200];
	    	album_content_area = v.findViewById(R.id.album_content_area);	
	    	list_item_area = v.findViewById(R.id.list_item_touch_area);
	    	if (!mPickMode)	    
                    song_options_layout = v.findViewById(R.id.song_options_layout);		
            
		}
	}
}
