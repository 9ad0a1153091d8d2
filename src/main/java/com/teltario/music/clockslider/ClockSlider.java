/*
 * Shows a sleep-timer dialog once the playback service is bound, so the user can pick a duration
 * on an arc slider in five-minute steps and then start, stop or restart the service's timer.
 * Binding in onCreate leads to onServiceConnected, which registers a receiver for countdown and
 * stop broadcasts and then builds the dialog. The receiver updates the remaining time, and the
 * slider too until the user touches it. The slider, checkbox and button listeners share the
 * reStart and shouldUpdateSeekView flags. The play-till-the-end choice is kept in the package's
 * shared preferences, and a dismissal or a stop broadcast finishes the activity.
 */
package com.teltario.music.clockslider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.music.IMediaPlaybackService;
import com.teltario.music.MusicUtils;
import com.teltario.music.R;
import com.teltario.music.SharedPreferencesCompat;

public class ClockSlider extends Activity {
    AlertDialog mDialog;
    private MusicUtils.ServiceToken mToken;
    private IMediaPlaybackService mService = null;
    public static final String SLEEP_TIMER_PLAY_TILL_THE_END = "sleep_timer_play_till_the_end";
    /**
     * Minutes per slider step; slider progress times this gives the minutes shown, and times 60
     * more gives the seconds passed to startTimer.
     */
    private final int TIMER_GAP = 5; // 5 min
    /**
     * Set when the user changes the slider or the checkbox, so that the next button click stops
     * the current timer before it starts a new one.
     */
    boolean reStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // The dialog is not built here; it waits for onServiceConnected, because it reads the
        // timer state from the service.
        mToken = MusicUtils.bindToService(this, osc);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is registered only after the service connects, so it may never have been
        // registered; the exception from unregistering it in that case is ignored.
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        MusicUtils.unbindFromService(mToken);
    }

    private ServiceConnection osc = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName classname, IBinder obj) {
            mService = IMediaPlaybackService.Stub.asInterface(obj);
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("com.teltario.ACTION_TIMER_COUNTDOWN");
            iFilter.addAction("com.teltario.ACTION_TIMER_STOP");
            // Registered just before the dialog is built, on the same main thread, so the
            // receiver, which reads mDialog, only runs once mDialog is set.
            registerReceiver(mReceiver, iFilter);
            showReminderDialog();
        }

        @Override
        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String time = null;
            TextView timer_title = (TextView) mDialog.findViewById(R.id.timer_title);
            if (action.equals("com.teltario.ACTION_TIMER_COUNTDOWN")) {
                time = intent.getStringExtra("time");
                timer_title.setVisibility(View.VISIBLE);
                timer_title.setText(time);
                SeekArc seekBarArc = (SeekArc) mDialog.findViewById(R.id.seekArc);
                // Turned off once the user starts dragging the arc, so countdown ticks no longer
                // overwrite the value the user chose.
                if (shouldUpdateSeekView) {
                    try {
                        // Converts remaining seconds to slider steps plus one: 1500 s gives
                        // 1500/60 = 25 minutes, then 25/5 = 5, plus 1 = step 6, which is shown as
                        // 30.
                        int progress = (mService.getTimerCount() / 60 / TIMER_GAP) + 1;
                        seekBarArc.setProgress(progress);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else if (action.equals("com.teltario.ACTION_TIMER_STOP")) {
                // The timer was stopped elsewhere, so the activity closes; onDestroy then
                // dismisses the dialog and unbinds.
                finish();
            }

        }
    };

    /**
     * Stays true until the user first touches the arc; the countdown receiver reads it.
     */
    boolean shouldUpdateSeekView = true;

    public void showReminderDialog() {
        LayoutInflater li = LayoutInflater.from(this);
        View seekView = li.inflate(R.layout.clockslider, null);

        TextView timerTitle = (TextView) seekView.findViewById(R.id.timer_title);
        final TextView seekProgressTextView = (TextView) seekView.findViewById(R.id.seekArcProgress);
        final Button timerButton = (Button) seekView.findViewById(R.id.timer_button);
        final CheckBox checkBox = (CheckBox) seekView.findViewById(R.id.sleep_timer_play_till_the_end);
        boolean isTimerOn = false;

        final SeekArc seekBarArc = (SeekArc) seekView.findViewById(R.id.seekArc);

        // Seeds the title and slider from the service's current timer; if a remote call fails, the
        // slider keeps its layout default and the timer counts as off.
        try {
            isTimerOn = mService.getTimerStatus();
            int time = mService.getTimerCount();
            int progress = (time / 60 / TIMER_GAP) + 1;
            timerTitle.setText(getTimeString(time));
            seekBarArc.setProgress(progress);
        } catch (RemoteException e1) {
        }
        // The label shows minutes, which is slider progress times TIMER_GAP.
        seekProgressTextView.setText(String.valueOf(seekBarArc.getProgress() * TIMER_GAP));

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) seekProgressTextView.getLayoutParams();
        lp.setMargins(0, 0, 0, -20);

        seekBarArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekArc seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekBar) {
                // Any drag marks the choice as a restart and freezes countdown updates of the arc.
                reStart = true;
                shouldUpdateSeekView = false;
            }

            @Override
            public void onProgressChanged(SeekArc seekBar, int progress, boolean fromUser) {
                try {
                    // Relabels the button only while a timer is running; with no timer, the button
                    // keeps its start label.
                    if (mService.getTimerStatus() && reStart) {
                        timerButton.setText(R.string.restart);
                    }
                } catch (RemoteException e) {
                }
                seekProgressTextView.setText(String.valueOf(progress * TIMER_GAP));
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(seekView);

        mDialog = builder.create();

        mDialog.show();

        // Any dismissal, whether from the button click or a cancel, finishes the hosting activity.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                finish();
            }
        });

        final SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        timerButton.setText(isTimerOn ? R.string.stop : R.string.start);
        timerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A restart first stops the running timer, so the status check below sees the
                    // timer as off and starts a fresh one with the new slider value and checkbox
                    // state.
                    if (reStart) {
                        mService.stopTimer();
                        reStart = false;
                    }
                    if (!mService.getTimerStatus()) {
                        SharedPreferences.Editor ed = prefs.edit();
                        ed.putBoolean(SLEEP_TIMER_PLAY_TILL_THE_END, checkBox.isChecked());
                        SharedPreferencesCompat.apply(ed);
                        // Duration in seconds: step 6 gives 6 * 5 * 60 = 1800.
                        mService.startTimer(seekBarArc.getProgress() * TIMER_GAP * 60);
                        String f = getResources().getString(R.string.sleep_timer_start_msg);
                        String timeStr = String.format(f, String.valueOf(seekBarArc.getProgress() * TIMER_GAP));
                        Toast.makeText(getApplication(), timeStr, Toast.LENGTH_SHORT).show();
                    } else {
                        // Without a pending restart, a click while a timer runs just stops it.
                        mService.stopTimer();
                    }
                    mDialog.dismiss();
                } catch (RemoteException e) {
                }
            }
        });

        // Defaults to true when nothing has been saved yet.
        boolean isPlayTillEnd = prefs.getBoolean(SLEEP_TIMER_PLAY_TILL_THE_END, true);
        checkBox.setChecked(isPlayTillEnd);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    // While a timer runs, the change is not saved here; it is only marked as a
                    // restart, and it is saved when the button starts the new timer.
                    if (mService.getTimerStatus()) {
                        timerButton.setText(R.string.restart);
                        reStart = true;
                    } else {
                        SharedPreferences.Editor ed = prefs.edit();
                        ed.putBoolean(SLEEP_TIMER_PLAY_TILL_THE_END, checkBox.isChecked());
                        SharedPreferencesCompat.apply(ed);
                    }
                } catch (RemoteException e) {
                }
            }
        });
    }

    /**
     * Formats seconds as HH:MM:SS, padding each field below ten with a zero; for example, 3725
     * gives 1 hour, 2 minutes and 5 seconds, so 01:02:05. Hours of 10 or more print in full.
     */
    private String getTimeString(int second) {
        int showTime = second;
        int hours = showTime / 3600;
        int mins = (showTime % 3600) / 60;
        int secs = (showTime % 60);
        String notifyStr = "";
        if (hours == 0) {
            notifyStr += "00:";
        } else if (hours > 0 && hours < 10) {
            notifyStr += "0" + Integer.toString(hours) + ":";
        } else {
            notifyStr += Integer.toString(hours) + ":";
        }
        if (mins == 0) {
            notifyStr += "00:";
        } else if (mins > 0 && mins < 10) {
            notifyStr += "0" + Integer.toString(mins) + ":";
        } else {
            notifyStr += Integer.toString(mins) + ":";
        }
        if (secs == 0) {
            notifyStr += "00";
        } else if (secs > 0 && secs < 10) {
            notifyStr += "0" + Integer.toString(secs);
        } else {
            notifyStr += Integer.toString(secs);
        }
        return notifyStr;
    }
}
