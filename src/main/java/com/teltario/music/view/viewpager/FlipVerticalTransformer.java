package com.teltario.music.view.viewpager;

import android.view.View;

public class FlipVerticalTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        // One page offset flips 180 degrees about the horizontal axis, e.g. position 0.25 gives
        // -45.
        final float rotation = -180f * position;

        // Hide the page once it has turned past its edge
        view.setAlpha( rotation > 90f || rotation < -90f ? 0 : 1 );
        view.setPivotX( view.getWidth() * 0.5f );
        view.setPivotY( view.getHeight() * 0.5f );
        view.setRotationX( rotation );
    }

}
