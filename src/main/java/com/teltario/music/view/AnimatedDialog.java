/*
 * Shows a view as a bottom banner over an activity's content frame and takes it away again. show()
 * adds the view to android.R.id.content, starts the optional show animation and, for a positive
 * duration, posts cancelRunnable on the view. cancel() drops that pending post and then either
 * removes the view at once or runs the hide animation, whose end listener removes it. The hiding
 * flag is shared by show(), cancel() and that listener: it marks a hide in progress, so show() can
 * cut the hide short and the listener then does nothing.
 */
package com.teltario.music.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * A banner shown inside an activity: show() puts the view at the bottom of the activity's content
 * with the show animation, and after the duration (or on cancel) it leaves with the hide
 * animation and is removed.
 */
public class AnimatedDialog {
    private final Activity activity;
    private final View view;
    private Animation showAnimation;
    private Animation hideAnimation;
    private long duration;
    /**
     * True from the start of a hide animation until its end listener or a later show() clears it;
     * while it is true the view is still attached.
     */
    private boolean hiding;
    /**
     * Posted on the view by show() and removed by cancel(), so holding one instance lets cancel()
     * withdraw exactly the pending auto-dismiss.
     */
    private final Runnable cancelRunnable = new Runnable() {
        @Override
        public void run() {
            cancel();
        }
    };

    public AnimatedDialog(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    public void setShowAnimation(Animation animation) {
        showAnimation = animation;
    }

    public void setHideAnimation(Animation animation) {
        hideAnimation = animation;
    }

    /** Time in ms the banner stays before it cancels itself; 0 keeps it until cancel(). */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    /**
     * A view still playing its hide animation is attached, so it counts as showing.
     */
    private boolean isShowing() {
        return view.getParent() != null;
    }

    public void show() {
        // This cuts a hide short: clearing the flag makes the pending end listener return early,
        // and detaching the view lets the code below add it again with a fresh show animation
        // instead of returning at isShowing().
        if (hiding) {
            hiding = false;
            view.clearAnimation();
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        if (isShowing()) {
            return;
        }
        // The view is added with FrameLayout params, full width and its own height, pinned to the
        // bottom of the content frame.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (showAnimation != null) {
            view.startAnimation(showAnimation);
        }
        if (duration > 0) {
            view.postDelayed(cancelRunnable, duration);
        }
    }

    public void cancel() {
        if (!isShowing()) {
            return;
        }
        // Removing the pending auto-dismiss keeps a manual cancel from being followed later by a
        // second cancel().
        view.removeCallbacks(cancelRunnable);
        if (hideAnimation == null) {
            ((ViewGroup) view.getParent()).removeView(view);
            return;
        }
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Returns early when show() cleared the flag during the animation, so a banner
                // that was shown again is not removed.
                if (!hiding) {
                    return;
                }
                hiding = false;
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            }
        });
        hiding = true;
        view.startAnimation(hideAnimation);
    }
}
