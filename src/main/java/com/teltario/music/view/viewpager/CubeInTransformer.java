/*
 * Turns each page about a vertical axis by -90 degrees per unit of position (-45 at 0.5), hinged
 * at the left edge for positive positions, otherwise at the right.
 */
package com.teltario.music.view.viewpager;

import android.view.View;

public class CubeInTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        view.setPivotX( position > 0 ? 0 : view.getWidth() );
        view.setPivotY( 0 );
        view.setRotationY( -90f * position );
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }

}
