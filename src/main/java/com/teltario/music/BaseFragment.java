/*
 * Base for fragments that carry a pick-mode flag and reach their host activity through the
 * Communicator interface held in mCommunicator.
 */
package com.teltario.music;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.teltario.music.drawer.ListElement;

import java.util.ArrayList;

public class BaseFragment extends Fragment {

    protected boolean isPickMode = false;

    public void setPickMode(boolean pickMode) {
        this.isPickMode = pickMode;
    }

    /**
     * Operations a fragment can ask of its host: action-bar navigation and titles, drawer list
     * contents, selection and closing, the progress indicator, and pick-mode feedback.
     */
    public interface Communicator {
        public void setListNavigationCallbacks(ActionBarSpinnerAdapter adapter,
                ActionBar.OnNavigationListener listener);

        public ArrayList<ListElement> getDrawerList();

        public void upDateDrawerList(ArrayList<ListElement> list);

        public boolean isOnDlnaPage();

        public void setDlnaActionBar(boolean isDlna);

        public void setPlaylistActionBar(boolean isPlaylist);

        public void setDrawerIndicatorEnabled(boolean enable);

        public void upDateTitle(CharSequence title);

        public void setProgressBar(boolean bSet);
        public void setDrawerViewSelected(String device);
        public void selectItem(int position);
        public void updateMode(int mode);
        public void closeDrawer();
        public void PickItemfeedBackResult();
    }

    /**
     * Never assigned in this class; onAttach here only delegates to super.
     */
    protected Communicator mCommunicator;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
