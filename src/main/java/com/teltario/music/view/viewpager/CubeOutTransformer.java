/*
 * Turns each page about a vertical axis through its mid-height by 90 degrees per unit of position,
 * hinged at the right edge for negative positions, otherwise the left; -0.5 gives -45 degrees.
 */
package com.teltario.music.view.viewpager;

import android.view.View;

public class CubeOutTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        view.setPivotX( position < 0f ? view.getWidth() : 0f );
        view.setPivotY(  view.getHeight() * 0.5f );
        view.setRotationY( 90f * position );
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }

}
