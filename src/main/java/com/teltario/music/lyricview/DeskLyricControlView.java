/*
 * Provides the control bar of the floating lyric overlay: buttons to open the app, open the color
 * picker, go to the previous or next track, pause, and turn the desk lyric off. Playback commands
 * go through setAction. It prefers the remote binder held in TrackActions.sService and falls back
 * to the local MediaPlaybackService passed in through setService. Passing Integer.MAX_VALUE to
 * setAction asks whether playback is running instead of sending a command; isPlaying here and in
 * DeskLyricController both use it. initView must run before clicks, so the controller and layout
 * references are set.
 */
package com.teltario.music.lyricview;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.teltario.music.IMediaPlaybackService;
import com.teltario.music.MediaPlaybackService;
import com.teltario.music.R;
import com.teltario.music.util.PreferenceStore;
import com.teltario.music.util.TrackActions;

public class DeskLyricControlView extends LinearLayout implements View.OnClickListener {
    public static final String TAG = "DeskLyricControlView";

    private MediaPlaybackService mService;

    private DeskLyricController mController;

    private Context mContext;

    private DeskLyricLayout mDeskLyricLayout;

    private PreferenceStore mPreferenceUtils;

    public DeskLyricControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only this constructor, the one LayoutInflater uses for XML, sets mContext and
     * mPreferenceUtils. onClick relies on both for the home and cancel buttons.
     */
    public DeskLyricControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mPreferenceUtils = PreferenceStore.getInstance(mContext);
    }

    public DeskLyricControlView(Context context) {
        super(context);
    }

    public void initView(DeskLyricController deskLyricController,
                         DeskLyricLayout deskLyricLayout) {
        final int[] idArray = {
                R.id.home_image, R.id.color_image,
                R.id.prev_image, R.id.pause_image,
                R.id.next_image, R.id.cancel_image
        };
        for (final int id : idArray) {
            ((ImageView) findViewById(id)).setOnClickListener(this);
        }
        mController = deskLyricController;
        mDeskLyricLayout = deskLyricLayout;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.home_image:
                // The overlay is removed before the app is launched. FLAG_ACTIVITY_NEW_TASK is
                // required when startActivity is called from a context that is not an Activity.
                mController.cancel();
                Intent intent = new Intent().setClassName(mContext,
                        "com.teltario.music.MusicMainActivity");
                intent.putExtra("launch_music_mode", "com.android.music.launchappbywidget");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                break;
            case R.id.color_image:
                mDeskLyricLayout.showColorView(true);
                break;
            case R.id.prev_image:
            case R.id.next_image:
                setAction(id);
                break;
            case R.id.cancel_image:
                // Cancel saves the disabled setting and shows a toast. It has no break, so it
                // falls through to the pause case, which removes the overlay and pauses if
                // something is playing.
                mPreferenceUtils.setDeskLyricEnable(false);
                Toast.makeText(mContext, "Disable desk lyric!", Toast.LENGTH_SHORT).show();
            case R.id.pause_image:
                mController.cancel();
                // The pause is sent only while playing. setAction treats the cancel id the same as
                // the pause id, so either path pauses.
                if (isPlaying()) {
                    setAction(id);
                }
                break;
            default:
                break;
        }
    }

    public void setService(MediaPlaybackService service) {
        mService = service;
    }

    /**
     * The id selects the action: prev, next, pause (pause or cancel id), or the Integer.MAX_VALUE
     * query, which returns the playing state. Every command, an unknown id, a RemoteException, or
     * having no service at all returns false.
     */
    public boolean setAction(int id) {
        IMediaPlaybackService service = TrackActions.sService;
        // The binder in TrackActions.sService is preferred; the local service set via setService is
        // the fallback.
        if (service != null) {
            try {
                if (id == R.id.prev_image) {
                    service.prev();
                } else if (id == R.id.next_image) {
                    service.next();
                } else if (id == R.id.pause_image || id == R.id.cancel_image) {
                    service.pause();
                } else if (id == Integer.MAX_VALUE) {
                    return service.isPlaying();
                }
            } catch (RemoteException ex) {
            }
        } else if (mService != null) {
            if (id == R.id.prev_image) {
                mService.prev();
            } else if (id == R.id.next_image) {
                // The local service's next takes a boolean argument and is called with true. The
                // binder's next takes no argument.
                mService.next(true);
            } else if (id == R.id.pause_image || id == R.id.cancel_image) {
                mService.pause();
            } else if (id == Integer.MAX_VALUE) {
                return mService.isPlaying();
            }
        }
        return false;
    }

    /**
     * This is a query, not a command: the sentinel id makes setAction return the service's playing
     * flag.
     */
    public boolean isPlaying() {
        return setAction(Integer.MAX_VALUE);
    }

}
