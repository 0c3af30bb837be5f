package com.soltetor.camera.view.viewpager;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page change where the page leaving to the right fades and shrinks in place while the next one
 * slides over it; the page moving left slides as usual.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            // Off screen on either side.
            page.setAlpha(0f);
        } else if (position <= 0) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            page.setAlpha(1 - position);
            // Cancels the slide so the page stays where it is while it shrinks.
            page.setTranslationX(page.getWidth() * -position);
            // Position 0.5 gives alpha 0.5 and scale 0.875; at position 1 the scale reaches 0.75.
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
