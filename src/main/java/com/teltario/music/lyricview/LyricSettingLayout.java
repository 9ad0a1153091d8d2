/*
 * Panel of buttons that changes lyric font size and color in the hosting LyricsBrowserActivity and
 * toggles the desk lyric preference. After inflation, init must be called to wire every button to
 * onClick. show toggles the panel with a slide animation, and dismiss slides it out only when it
 * is visible. Every action goes through mContext, so the panel has to live inside that activity.
 */
package com.teltario.music.lyricview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.teltario.music.R;
import com.teltario.music.ui.LyricsBrowserActivity;
import com.teltario.music.utils.PreferenceUtils;

public class LyricSettingLayout extends LinearLayout implements
        View.OnClickListener {
    private static final String TAG = "LyricSettingLayout";
    public static final String TAG_FONT = "tag_font";
    public static final String TAG_COLOR = "tag_color";
    /**
     * Assigned only by the two-argument constructor used in layout inflation.
     */
    private LyricsBrowserActivity mContext;

    public LyricSettingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Casts the context, so inflating this panel outside a LyricsBrowserActivity throws
     * ClassCastException.
     */
    public LyricSettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = (LyricsBrowserActivity) context;
    }

    public LyricSettingLayout(Context context) {
        super(context);
    }

    public void init() {
        // Each id must exist among this layout's children, since a null result from findViewById
        // would fail at setOnClickListener.
        final int[] idArray = {R.id.lyric_font_zoom_in, R.id.lyric_font_zoom_out,
                R.id.lyric_color_default, R.id.lyric_color_1, R.id.lyric_color_2,
                R.id.lyric_color_3, R.id.lyric_color_4, R.id.lyric_color_5,
                R.id.lyric_background};
        for (int id : idArray) {
            Button btn = (Button) findViewById(id);
            btn.setOnClickListener(this);
        }
    }

    /**
     * Toggles the panel: a hidden one becomes visible and slides in from the right. A visible one
     * slides out to the right and is set GONE only when the animation ends, so it stays on screen
     * during the slide.
     */
    public void show() {
        if (!isShown()) {
            setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.makeInAnimation(mContext, false);
            startAnimation(anim);
        } else {
            Animation anim = AnimationUtils.makeOutAnimation(mContext, true);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(View.GONE);
                }
            });
            startAnimation(anim);
        }
    }

    /**
     * Does nothing when the panel is already hidden, unlike show, which would slide it in.
     */
    public void dismiss() {
        if (isShown()) {
            Animation anim = AnimationUtils.makeOutAnimation(mContext, true);
            anim.reset();
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(View.GONE);
                }
            });
            startAnimation(anim);
        }
    }

    @Override
    public void onClick(View v) {
        float size;
        switch (v.getId()) {
            // The size steps by 1 from the activity's current value; no bounds are checked here.
            case R.id.lyric_font_zoom_in:
                size = mContext.getLyricSize();
                mContext.setLyricsSize(size+1);
                break;

            case R.id.lyric_font_zoom_out:
                size = mContext.getLyricSize();
                mContext.setLyricsSize(size-1);
                break;

            // Each color button passes a fixed ARGB value to the activity.
            case R.id.lyric_color_1:
                mContext.setLyricsColor(Color.MAGENTA);
                break;

            case R.id.lyric_color_2:
                mContext.setLyricsColor(0xFFFFA500);
                break;

            case R.id.lyric_color_3:
                mContext.setLyricsColor(Color.GREEN);
                break;

            case R.id.lyric_color_4:
                mContext.setLyricsColor(0xFF0080FF);
                break;

            case R.id.lyric_color_5:
                mContext.setLyricsColor(0xFF893BD0);
                break;

            case R.id.lyric_color_default:
                mContext.setLyricsColor(Color.BLACK);
                break;

            // Flips the stored desk-lyric flag and reports the new state with a short toast.
            case R.id.lyric_background:
                PreferenceUtils preference = PreferenceUtils.getInstance(mContext);
                if (!preference.isEnableDeskLyric()) {
                    preference.setDeskLyricEnable(true);
                    Toast.makeText(mContext, "Enable desk lyric!", Toast.LENGTH_SHORT).show();
                } else {
                    preference.setDeskLyricEnable(false);
                    Toast.makeText(mContext, "Disable desk lyric!", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
