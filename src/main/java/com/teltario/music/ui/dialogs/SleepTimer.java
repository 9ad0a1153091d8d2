/*
 * Binds to the playback service and, once TimerServiceConnection has set timerService, builds a
 * dialog with the sleep timer's remaining time, an arc slider in steps of TIMER_GAP minutes, a
 * start/stop button and a play-till-end box. The helper listeners and TimerReceiver all share this
 * activity's fields: timerService, dialog, timerDirty and followCountdown. updateTimerState reads
 * timerService with no null check, so it must only run after the binding is up. onDestroy undoes
 * the receiver, the dialog and the binding, in that order.
 */
package com.teltario.music.ui.dialogs;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.music.IMediaPlaybackService;
import com.teltario.music.R;
import com.teltario.music.util.ContextWrapperHolder;
import com.teltario.music.util.PreferenceStore;
import com.teltario.music.util.TrackActions;
import com.teltario.music.view.clockslider.SeekArc;

public class SleepTimer extends ThemedDialogActivity {
    AlertDialog dialog;
    IMediaPlaybackService timerService;
    private ContextWrapperHolder token;
    private static final int TIMER_GAP = 5; // 5 min
    /** Set once the arc is moved by hand; the next start then stops the running timer first. */
    boolean timerDirty = false;
    /** Read by the countdown receiver and cleared once the user touches the arc. */
    boolean followCountdown = true;
    BroadcastReceiver timerReceiver = new TimerReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is not shown here because it needs timerService. The connection shows it.
        token = TrackActions.bindToService(this, new TimerServiceConnection(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws when the receiver is not registered; any exception is
            // ignored so the rest of the teardown still runs.
            unregisterReceiver(timerReceiver);
        } catch (Exception e) {
        }
        // The dialog is dismissed before the activity goes away, and the field is cleared so
        // nothing later reuses a dismissed dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        // The token from bindToService in onCreate is the one handle that releases the binding.
        TrackActions.unbindFromService(token);
    }

    /** Builds and shows the dialog for the timer's current state. */
    void updateTimerState() {
        View seekView = LayoutInflater.from(this).inflate(R.layout.sleep_timer, null);

        TextView timerTitle = (TextView) seekView.findViewById(R.id.sleep_text);
        TextView seekProgressTextView = (TextView) seekView.findViewById(R.id.sleep_timer_minutes);
        Button timerButton = (Button) seekView.findViewById(R.id.sleep_timer_button);
        CheckBox checkBox = (CheckBox) seekView.findViewById(R.id.sleep_timer_play_till_end);
        boolean isTimerOn = false;

        SeekArc seekBarArc = (SeekArc) seekView.findViewById(R.id.sleep_timer_slider);

        try {
            isTimerOn = timerService.isSleepTimerRunning();
            int time = timerService.getSleepTimerRemaining();
            // Rounds the remaining time up to the next step and always adds one, e.g. 1230 s is 20
            // min, 20 / 5 = 4, plus 1 is step 5 (25 min); 1200 s also gives step 5, and 0 s gives
            // step 1.
            int progress = (time / 60 / TIMER_GAP) + 1;
            timerTitle.setText(getTimeString(time));
            seekBarArc.setProgress(progress);
        } catch (RemoteException e1) {
        }
        // Reads the arc back rather than using the computed step, so the label matches the arc
        // even when the service call failed and the arc kept its layout value.
        seekProgressTextView.setText(String.valueOf(seekBarArc.getProgress() * TIMER_GAP));

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) seekProgressTextView.getLayoutParams();
        lp.setMargins(0, 0, 0, -20);

        seekBarArc.setListener(new TimerSeekListener(this, timerButton, seekProgressTextView));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(seekView);

        dialog = builder.create();

        dialog.show();

        dialog.setOnDismissListener(new TimerDismissListener(this));

        timerButton.setText(isTimerOn ? R.string.sleep_timer_stop : R.string.sleep_timer_start);
        timerButton.setOnClickListener(new TimerStartListener(this, checkBox, this, seekBarArc));

        checkBox.setChecked(PreferenceStore.getInstance(this).isSleepTimerPlayTillEnd());
        checkBox.setOnCheckedChangeListener(new TimerCheckListener(this, timerButton, checkBox, this));
    }

    /**
     * Formats seconds as zero-padded HH:MM:SS with hours not capped, e.g. 3725 gives 1 h, 2 min, 5
     * s, so "01:02:05".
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
