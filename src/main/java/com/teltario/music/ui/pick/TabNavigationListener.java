/*
 * Turns a choice in PickLocalActivity's action-bar list into the matching fragment: a position
 * from 0 to 5 is mapped to a tag, and only if no fragment with that tag is in the manager is a new
 * one created and put into fragment_pick_content under it. Positions 0 to 5 give album, artist,
 * songs (a PlaylistPickFragment), genre, composer and folder.
 */
package com.teltario.music.ui.pick;

import android.app.ActionBar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.teltario.music.R;
import com.teltario.music.ui.pick.browse.AlbumPickFragment;
import com.teltario.music.ui.pick.browse.ArtistPickFragment;
import com.teltario.music.ui.pick.browse.ComposerPickFragment;
import com.teltario.music.ui.pick.browse.FolderPickFragment;
import com.teltario.music.ui.pick.browse.GenrePickFragment;
import com.teltario.music.ui.pick.browse.PlaylistPickFragment;

final class TabNavigationListener implements ActionBar.OnNavigationListener {
	 final PickLocalActivity activity;

	TabNavigationListener(PickLocalActivity activity) {
	     this.activity = activity;
	 }

	 @Override
	 public final boolean onNavigationItemSelected(int itemPosition, long itemId) {

	     Fragment mFragment;
	     FragmentTransaction mFragmentTransaction;

	     // -1 means nothing to add, either because the position is outside 0 to 5 or because its
	     // fragment is already present.
	     int fragmentNum = -1;

	     // For example, position 3 with no fragment tagged fragment_gerne sets fragmentNum to 4,
	     // which creates a GenrePickFragment under that same tag.
	     switch(itemPosition) {
	         case 0:
	             // Reselecting the tab already shown finds its tag and keeps the existing fragment
	             // and its state.
	             if(this.activity.getSupportFragmentManager().findFragmentByTag("fragment_album") == null) {
	            	 fragmentNum=1;
	             }             
	             break;
	         case 1:
	             if(this.activity.getSupportFragmentManager().findFragmentByTag("fragment_artist") == null) {
	            	 fragmentNum = 2;
	             }
	             break;
	         case 2:
	             if(this.activity.getSupportFragmentManager().findFragmentByTag("fragment_songs") == null) {
	            	 fragmentNum = 3;
	             }             
	             break;
	         case 3:
	             // The tag looked up here has to be spelled exactly like the one used in the
	             // replace below, or a new fragment would be built on each selection.
	             if(this.activity.getSupportFragmentManager().findFragmentByTag("fragment_gerne") == null) {
	            	 fragmentNum = 4;
	             }  
	             break;
	         case 4:
	             if(this.activity.getSupportFragmentManager().findFragmentByTag("fragment_composer") == null) {
	            	 fragmentNum = 5;
	             }
	             break;
	         case 5:
	             if(this.activity.getSupportFragmentManager().findFragmentByTag("fragment_folder") == null) {
	            	 fragmentNum = 6;
	             }
	             break;
	         default:

	     }
	     if(fragmentNum != -1) {
	    	 // Each case replaces the container's current fragment, so only the selected tab's
	    	 // fragment stays attached there.
	    	 switch(fragmentNum){
	    	 case 1:
	    		 mFragment = new AlbumPickFragment();                	
	    		 mFragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
	    		 mFragmentTransaction.replace(R.id.fragment_pick_content, mFragment, "fragment_album");
	    		 // commit schedules the transaction rather than running it at once, so the tag
	    		 // cannot be found until the transaction has run.
	    		 mFragmentTransaction.commit();
	    		 break;
	    	 case 2:
	    		 mFragment = new ArtistPickFragment();	
	    		 mFragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
	    		 mFragmentTransaction.replace(R.id.fragment_pick_content, mFragment, "fragment_artist");
	    		 mFragmentTransaction.commit();
	    		 break; 
	    	 case 3:
	    		 mFragment = new PlaylistPickFragment();	
	    		 mFragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
	    		 mFragmentTransaction.replace(R.id.fragment_pick_content, mFragment, "fragment_songs");
	    		 mFragmentTransaction.commit();
	    		 break;	  
	    	 case 4:
	    		 mFragment = new GenrePickFragment();	
	    		 mFragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
	    		 mFragmentTransaction.replace(R.id.fragment_pick_content, mFragment, "fragment_gerne");
	    		 mFragmentTransaction.commit();
	    		 break;
	    	 case 5:
	    		 mFragment = new ComposerPickFragment();	
	    		 mFragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
	    		 mFragmentTransaction.replace(R.id.fragment_pick_content, mFragment, "fragment_composer");
	    		 mFragmentTransaction.commit();
	    		 break;
	    	 case 6:
	    		 mFragment = new FolderPickFragment();	
	    		 mFragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
	    		 mFragmentTransaction.replace(R.id.fragment_pick_content, mFragment, "fragment_folder");
	    		 mFragmentTransaction.commit();
	    		 break;	
	    	 default:
	    		 break;
	    	 }
	     }

	     // Always reports the selection as handled, including for unknown positions.
	     return true;
	 }
}
