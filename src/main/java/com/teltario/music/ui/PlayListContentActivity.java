/*
 * Hosts the playlist screen in base_content_container. onCreate places a PlayListContentFragment
 * at once, and onContentCreated swaps in a PermissionFragment. onPermissionGranted puts a fresh
 * PlayListContentFragment back, and each swap replaces whatever the container holds.
 */
package com.teltario.music.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.teltario.music.R;
import com.teltario.music.ui.fragments.PermissionFragment;
import com.teltario.music.ui.fragments.PlayListContentFragment;

public class PlayListContentActivity extends BaseActivity{
    
    @Override
    protected final void onContentCreated() {
        PermissionFragment contentFragment = new PermissionFragment();
        
        FragmentTransaction fragManager = getSupportFragmentManager().beginTransaction();
        // Transition 0 means no animation. commitAllowingStateLoss lets the commit go through even
        // after state was saved, at the cost of the change not being restored.
        fragManager.setTransition(0);
        fragManager.replace(R.id.base_content_container, contentFragment, "fragment_permission_denied")
                .commitAllowingStateLoss();
    }

    @Override
    protected final void onPermissionGranted() {
        PlayListContentFragment contentFragment = new PlayListContentFragment();
        
        FragmentTransaction fragManager = getSupportFragmentManager()
                .beginTransaction();
        fragManager.replace(R.id.base_content_container, contentFragment);
        fragManager.setTransition(0);
        fragManager.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(-1);
        
        PlayListContentFragment contentFragment = new PlayListContentFragment();

        FragmentTransaction fragManager = this.getSupportFragmentManager().beginTransaction();
        fragManager.replace(R.id.base_content_container, contentFragment);       
        fragManager.setTransition(0);
        fragManager.commit();
    }
}
