/*
 * Supplies colours to the SDK superclass it extends: the two ints fixed at construction come back
 * unchanged from cz and cA, and getPrimaryColor reads a colour resource from the app on every
 * call.
 */
package com.teltario.music;

import android.content.Context;

import com.uservoice.uservoicesdk.b;

final class FeedbackColorConfig extends b {
	final int lightColor;
	final int darkColor;
	final FeedbackReceiver receiver;
	final Context context;

	/**
	 * The dark colour comes before the light colour in the parameter list, the reverse of the
	 * field order.
	 */
	FeedbackColorConfig(FeedbackReceiver receiver, int darkColor, int lightColor,
			Context context) {
		this.receiver = receiver;
		this.darkColor = darkColor;
		this.lightColor = lightColor;
		this.context = context;
	}

	@Override
	public final int cz() {
		return this.darkColor;
	}

	@Override
	public final int cA() {
		return this.lightColor;
	}

	@Override
	public final int getPrimaryColor() {
		return this.context.getResources().getColor(R.color.asus_common_action_bar_titlebar_color_bg_new_material);
	}
}
