/*
 * Abstract TranslateAnimation lasting 220 ms. It keeps the view the panel had when the animation
 * was built, hands that view to onSlideComplete when the slide ends, then drops both references.
 */
package com.android.carl.carllib.panel;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class SlideOutAnimation extends TranslateAnimation {
    View view;
    Panel panel;

    public SlideOutAnimation(Panel panel, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        super(fromXDelta, toXDelta, fromYDelta, toYDelta);
        this.panel = panel;
        view = panel.view;
        setDuration(220);
        setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onSlideComplete(view);
                view = null;
                SlideOutAnimation.this.panel = null;

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Called once, at the end, with the view captured in the constructor, even if the panel's view
     * has changed since.
     */
    public abstract void onSlideComplete(View view);
}
