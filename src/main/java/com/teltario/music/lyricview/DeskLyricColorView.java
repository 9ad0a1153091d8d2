/*
 * Turns taps on a color-swatch strip and two font-size buttons into calls on the owning
 * DeskLyricLayout. The click handlers don't work until initView has run: it registers this view as
 * the listener for each button and stores the layout that receives the new color or size.
 */
package com.teltario.music.lyricview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltario.music.R;

public class DeskLyricColorView extends LinearLayout implements View.OnClickListener {
    public static final String TAG = "DeskLyricColorView";

    private DeskLyricLayout mDeskLyricLayout;

    public DeskLyricColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DeskLyricColorView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public DeskLyricColorView(Context context) {
        super(context);

    }

    /**
     * Call this once, after inflation and before any click. Every id in the array must exist in
     * this view's children, or the cast-and-register loop fails on a null view.
     */
    public void initView(DeskLyricLayout deskLyricLayout) {

        final int[] idArray = {
                R.id.color_image_1,
                R.id.color_image_2, R.id.color_image_3, R.id.color_image_4,
                R.id.color_image_5, R.id.fontsize_image_small, R.id.fontsize_image_large
        };
        for (int id : idArray) {
            ((ImageView) findViewById(id)).setOnClickListener(this);
        }
        mDeskLyricLayout = deskLyricLayout;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.color_image_1:
                // Each swatch passes a fixed opaque ARGB value (alpha byte 0xff). DeskLyricLayout
                // ignores it while a no-lyrics or unsynced message is showing.
                mDeskLyricLayout.setLyricViewColor(0xffff00ff);
                break;
            case R.id.color_image_2:
                mDeskLyricLayout.setLyricViewColor(0xffffa500);
                break;
            case R.id.color_image_3:
                mDeskLyricLayout.setLyricViewColor(0xff00ff00);
                break;
            case R.id.color_image_4:
                mDeskLyricLayout.setLyricViewColor(0xff0080ff);
                break;
            case R.id.color_image_5:
                mDeskLyricLayout.setLyricViewColor(0xff893bd0);
                break;
            case R.id.fontsize_image_small:
                // false shrinks both lyric lines by one size unit and true grows them by one.
                // DeskLyricLayout applies no lower or upper bound.
                mDeskLyricLayout.setLyricViewSize(false);
                break;
            case R.id.fontsize_image_large:
                mDeskLyricLayout.setLyricViewSize(true);
                break;
            default:

                break;
        }
    }

}
