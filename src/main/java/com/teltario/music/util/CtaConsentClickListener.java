/*
 * Wraps another dialog listener, first saving the cta_permission preference as true when the given
 * checkbox is ticked.
 */
package com.teltario.music.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckBox;

final class CtaConsentClickListener implements DialogInterface.OnClickListener {

	final DialogInterface.OnClickListener listener;
	final CheckBox checkBox;
	final Activity activity;

	CtaConsentClickListener(CheckBox checkBox,Activity activity,
			DialogInterface.OnClickListener listener) {

		this.checkBox = checkBox;
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        // A null or unticked box stores nothing. The wrapped listener still runs afterwards with
        // the same dialog and which, unless it is null.
        if (checkBox != null && checkBox.isChecked())
            PreferenceStore.getInstance(activity.getApplicationContext()).setBoolPref(
                    "cta_permission", true);
        if (this.listener != null) {
    		this.listener.onClick(dialog, which);
    	}
	}
}
