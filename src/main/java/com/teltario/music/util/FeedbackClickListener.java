/*
 * Dialog handler that calls MusicUtils.openFeedback with the held activity, then
 * n.setGAEnable(true) and n.aG with the same activity, in that order.
 */
package com.teltario.music.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.uservoice.uservoicesdk.n;

final class FeedbackClickListener implements DialogInterface.OnClickListener {

	final Activity activity;

	FeedbackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		MusicUtils.openFeedback(activity);
		n.setGAEnable(true);
		n.aG(activity);
	}
}
